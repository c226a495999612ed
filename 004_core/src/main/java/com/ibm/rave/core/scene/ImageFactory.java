/*
 * Declares a single-method factory that takes a scene node and an ImageCreatedCallback.
 */
package com.ibm.rave.core.scene;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("create")
public interface ImageFactory {
	public void create(SceneNode image, ImageCreatedCallback callback);
}
