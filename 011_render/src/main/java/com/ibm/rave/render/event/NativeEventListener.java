package com.ibm.rave.render.event;

import com.ibm.rave.core.event.UIEvent;

/**
 * Receives the input events of the drawing surface. The platform layer turns each native event
 * into a UIEvent (a KeyboardEvent or WheelEvent where it applies) of the DOM type name, with
 * client coordinates relative to the surface, and passes it here. Hover events are derived from
 * mousemove: when the pointer leaves the surface, a mousemove outside all nodes ends the hover.
 */
public interface NativeEventListener {

	void handleEvent(UIEvent event);
}
