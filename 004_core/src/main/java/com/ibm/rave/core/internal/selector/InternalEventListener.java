/*
 * An event listener whose handling subclasses supply in onEvent(node, event). The public _listener
 * field keeps a reference to the SelectorEventListener this listener was created for.
 */
package com.ibm.rave.core.internal.selector;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.SelectorEventListener;

@FunctionClass(value="onEvent", contextInvocation=true, force=true)
public abstract class InternalEventListener<T extends Event> implements EventListener<T> {

	/**
	 * The original selector listener this listener was created for
	 */
	public SelectorEventListener<? extends Event> _listener;

	@Override
	public abstract void onEvent(SceneNode node, T event);

}
