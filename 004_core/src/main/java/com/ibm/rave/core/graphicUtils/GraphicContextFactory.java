/*
 * Static helpers that build a Canvas of the given size and dispose a rendering context through its
 * own method.
 */
package com.ibm.rave.core.graphicUtils;

import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;

public class GraphicContextFactory {

    public static Canvas create(double width, double height) {
        return new Canvas(width,height);
    }
    
    public static void dispose(RenderingContext context) {
        context.dispose();
    }
}
