/*
 * Declares a factory that creates a scene node from a namespace, a name and an owner node.
 */
package com.ibm.rave.core.scene;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("create")
@SwiftClosure("create")
public interface SceneNodeFactory {
	public SceneNode create(String ns, String name, SceneNode owner);
}
