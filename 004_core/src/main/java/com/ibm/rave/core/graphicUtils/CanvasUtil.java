/*
 * Singleton that sends canvas creation and rendering-context disposal to GraphicContextFactory, so
 * callers use INSTANCE.
 */
package com.ibm.rave.core.graphicUtils;

import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;

public class CanvasUtil {
    
    public static final CanvasUtil INSTANCE = new CanvasUtil();

    private CanvasUtil() {}
    
    public Canvas create(double width, double height) {
        return GraphicContextFactory.create(width, height);
    }
    
    /**
     * The context must be non-null, because the factory calls dispose on it directly.
     */
    public void disposeContext(RenderingContext context) {
        GraphicContextFactory.dispose(context);
    }

}
