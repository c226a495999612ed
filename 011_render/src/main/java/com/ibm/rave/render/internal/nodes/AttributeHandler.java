/*
 * Callback that applies one attribute's new value to a scene node.
 */
package com.ibm.rave.render.internal.nodes;

public interface AttributeHandler {

	void handle(Object value, AbstractSceneNode node);
}
