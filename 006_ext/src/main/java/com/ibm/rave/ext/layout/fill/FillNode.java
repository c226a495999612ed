/*
 * Data node with a width and height, which the fill layout sets and then positions.
 */
package com.ibm.rave.ext.layout.fill;

import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.ext.layout.DataNode;

@JsonObject
public class FillNode extends DataNode{
	public double width;
	public double height;
}
