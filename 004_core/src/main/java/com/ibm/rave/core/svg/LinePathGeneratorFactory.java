/*
 * Entry points for line path generators. create builds a Cartesian generator through
 * SVGLine.createLine, using the projection from Identity.create(). radial builds one whose
 * projection reads each point as a radius and an angle.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.util.Identity;
import com.ibm.rave.core.selector.ValueFunction;

@FunctionClass("create")
public final class LinePathGeneratorFactory {

    public LinePathGeneratorFactory(){}

    public LineRadial.RadialLinePathGenerator radial(){
        return LineRadial.createLine();
    }
    
    
    public LinePathGenerator create(){
        ValueFunction<Object, ArrayEx<?>> identity = Identity.<ArrayEx<?>>create();
        return SVGLine.createLine(identity);
    }

}
