/*
 * Declares a single-method hook, also exposed as a Swift closure, that takes a node and an
 * extension node.
 */
package com.ibm.rave.core.scene;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("extend")
@SwiftClosure("extend")
public interface SceneNodeExtensionFactory {
	void extend(SceneNode node, SceneNode extension);
}
