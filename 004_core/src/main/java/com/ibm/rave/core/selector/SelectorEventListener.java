/*
 * Callback shape for listeners passed to Selector.on, given the scene node, its data, its index,
 * its group index and the event object.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.scene.SceneNode;

/**
 * Generic SelectorEventListener
 */
@FunctionClass(value = "onEvent", contextInvocation = true)
@SwiftClosure("onEvent")
public interface SelectorEventListener<E extends Event> {
	void onEvent(SceneNode node, Object data, int index, int groupIndex, E event);
}
