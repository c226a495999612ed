/*
 * User-interface event holding the changed, target-specific and full lists of touches.
 */
package com.ibm.rave.core.event;

public class TouchEvent extends UIEvent {

	public TouchList changedTouches;
	public TouchList targetTouches;
	public TouchList touches;

	public TouchEvent(String type) {
		super(type);
	}

	public TouchEvent(String type, boolean canBubble, boolean canCancel) {
		super(type, canBubble, canCancel);
	}
}
