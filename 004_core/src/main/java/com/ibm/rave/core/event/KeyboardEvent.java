/*
 * User-interface event that adds a key code and a which value.
 */
package com.ibm.rave.core.event;

public class KeyboardEvent extends UIEvent {

	public int keyCode;
	public int which;

	public KeyboardEvent(String type) {
		super(type);
	}

	public KeyboardEvent(String type, boolean canBubble, boolean canCancel) {
		super(type, canBubble, canCancel);
	}
}
