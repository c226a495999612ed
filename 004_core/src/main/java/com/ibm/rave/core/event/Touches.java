/*
 * Converts every touch in a list into a point relative to a container node and keeps each touch's
 * identifier. By default it uses the full touch list of the current tracked event.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.event.Mouse;
import com.ibm.rave.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.List;

public final class Touches {

	private Touches() {
	}

	public static List<TouchPoint> touches(SceneNode container) {
		// The current event must be a TouchEvent, or the cast fails.
		return touches(container, ((TouchEvent) EventTracker.INSTANCE.get()).touches);
	}

	public static List<TouchPoint> touches(SceneNode container, TouchList touches) {
		List<TouchPoint> touchList = new ArrayList<TouchPoint>();
		for (Touch touch : touches) {
			Point mousePoint = Mouse.mousePoint(container, touch);
			// The identifier is copied onto the point so callers can match positions back to
			// touches.
			TouchPoint point = new TouchPoint(mousePoint.getX(), mousePoint.getY());
			point.identifier = touch.identifier;
			touchList.add(point);
		}
		return touchList;
	}

	public static final class TouchPoint extends Point {

		public String identifier;

		public TouchPoint() {
		}

		public TouchPoint(double x, double y) {
			super(x, y);
		}
	}
}
