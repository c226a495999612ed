/*
 * Callback that receives the scene node a listener is bound to, together with the event.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.scene.SceneNode;

@FunctionClass(value = "onEvent", contextInvocation = true)
@SwiftClosure("onEvent")
public interface EventListener<T extends Event> {

	public void onEvent(SceneNode node, T event);
}
