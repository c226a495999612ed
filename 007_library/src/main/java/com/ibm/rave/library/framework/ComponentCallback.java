package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * Callback for components in the graph. Supported
 * subclasses include:
 * 
 * <ul>
 * <li>Node</li>
 * <li>Mark</li>
 * <li>XY</li>
 * <li>Slice</li>
 * </ul>
 */
@FunctionClass(value = "callback")
public interface ComponentCallback {
    
   /**
    * Per Controller.preExecuteCallback, receives the top-level Node after configuration and before
    * rendering.
    */
   public void callback(BundleComponent component);
}
