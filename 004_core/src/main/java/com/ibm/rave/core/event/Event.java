/*
 * Scene event with DOM-style propagation and cancellation flags. The stop and prevent methods only
 * set flags, which dispatch code elsewhere must read.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.core.scene.SceneNode;

public class Event extends BaseEvent<SceneNode> {

	/**
	 * These are the values eventPhase takes.
	 */
	public static final int NONE = 0;
	public static final int CAPTURING_PHASE = 1;
	public static final int AT_TARGET = 2;
	public static final int BUBBLING_PHASE = 3;
	// DOM properties
	public boolean propagationStopped;
	public boolean immediatePropagationStopped;
	public boolean bubbles;
	public boolean cancelable;
	public boolean defaultPrevented;
	public int eventPhase;
	public Object currentTarget;
	public long timeStamp;

	public Event(String type) {
		super(type);
	}

	public Event(String type, boolean canBubble, boolean canCancel) {
		super(type);
		bubbles = canBubble;
		cancelable = canCancel;
	}

	public void preventDefault() {
		defaultPrevented = true;
	}

	public void stopImmediatePropagation() {
		immediatePropagationStopped = true;
	}

	public void stopPropagation() {
		propagationStopped = true;
	}
}
