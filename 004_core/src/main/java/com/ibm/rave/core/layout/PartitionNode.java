/*
 * Partition node: dx and dy are the width and height of its rectangle.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class PartitionNode extends XYNode<PartitionNode>{
    
    public double dx;
    public double dy;

}
