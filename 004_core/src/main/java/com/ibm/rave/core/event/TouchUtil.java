/*
 * Converts the touch with a given identifier into a point relative to a scene node. It uses either
 * the current tracked event's changed touches or a supplied list.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.event.Mouse;
import com.ibm.rave.core.scene.SceneNode;

public final class TouchUtil {

	private TouchUtil() {
	}

	public static Point touchFromSource(SceneNode container, String identifier) {
		// The current event from EventTracker must be a TouchEvent, or the cast fails.
		return touch(container, ((TouchEvent) EventTracker.INSTANCE.get()).changedTouches, identifier);
	}

	public static Point touch(SceneNode container, TouchList touches, String identifier) {
		if (touches != null) {
			int i = -1;
			for (int n = touches.size(); ++i < n;) {
				Touch touch = touches.get(i);
				// The first touch with a matching identifier wins. A null list, or no match, gives
				// null.
				if (identifier.equals(touch.identifier)) {
					return Mouse.mousePoint(container, touch);
				}
			}
		}
		return null;
	}
}
