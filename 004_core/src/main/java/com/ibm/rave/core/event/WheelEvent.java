/*
 * User-interface event carrying wheel deltas along three axes plus their mode.
 */
package com.ibm.rave.core.event;

public class WheelEvent extends UIEvent {

	public double deltaX;
	public double deltaY;
	public double deltaZ;
	public int deltaMode;

	public WheelEvent(String type) {
		super(type);
	}

	public WheelEvent(String type, boolean canBubble, boolean canCancel) {
		super(type, canBubble, canCancel);
	}
}
