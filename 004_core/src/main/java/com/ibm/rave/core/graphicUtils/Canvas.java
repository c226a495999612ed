/*
 * Records a canvas width and height for later rendering.
 */
package com.ibm.rave.core.graphicUtils;

import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;

public class Canvas {
    public double width ;
    public double height ;

    public Canvas(double width, double height) {
        this.width = width;
        this.height = height;
    }
    
    /**
     * Both arguments are ignored; each call returns a new rendering context sized to this canvas's
     * current width and height.
     */
    public RenderingContext getContext(String string,Object... contextAttributes) {
        return new RenderingContext(width,height);
    }


}
