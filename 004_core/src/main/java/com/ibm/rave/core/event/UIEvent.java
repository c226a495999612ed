/*
 * Event adding pointer coordinates, modifier keys, the button and a related target node.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.core.scene.SceneNode;

public class UIEvent extends Event {

	public double pageX;
	public double pageY;
	public double clientX;
	public double clientY;
	public boolean altKey;
	public int button;
	public boolean ctrlKey;
	public boolean metaKey;
	public boolean shiftKey;
	public SceneNode relatedTarget;
	public double screenX;
	public double screenY;

	public UIEvent(String type) {
		super(type);
	}

	public UIEvent(String type, boolean canBubble, boolean canCancel) {
		super(type, canBubble, canCancel);
	}
}
