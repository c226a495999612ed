/*
 * Circle node for PackLayout: radius r plus front-chain links that are set only while siblings are
 * packed.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;

@JsonObject
public class PackNode extends XYNode<PackNode>{
    
    @SwiftWeak(false)
    public PackNode _pack_next;
    @SwiftWeak(false)
    public PackNode _pack_prev;
    public double r;

}
