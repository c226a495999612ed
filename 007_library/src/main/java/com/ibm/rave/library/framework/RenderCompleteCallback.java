package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * Callback to allow client to guarantee  operation has completed
 *
 */
@FunctionClass(value = "renderComplete")
public interface RenderCompleteCallback {
    /**
     * callback function that is executed by the renderer after rendering completes
     */
    public void renderComplete();
}
