/*
 * Declares a single-method callback that receives a created image object.
 */
package com.ibm.rave.core.scene;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("ready")
public interface ImageCreatedCallback {
	public void ready(Object image);
}
