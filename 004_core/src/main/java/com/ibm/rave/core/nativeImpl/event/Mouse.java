/*
 * Turns an event's client coordinates into a point relative to a scene node's bounding client
 * rectangle. It returns null when there is no usable event or touch.
 */
package com.ibm.rave.core.nativeImpl.event;

import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Touch;
import com.ibm.rave.core.event.TouchEvent;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.scene.SceneNode;

public final class Mouse {
    
    private Mouse() {
    }
    
    public static Point mousePoint(SceneNode container) {
        BaseEvent<?> e = EventTracker.INSTANCE.eventSource();
        // TouchEvent is tested first so touch input goes through its changed-touch list; any other
        // event type yields null.
        if (e instanceof TouchEvent)
            return mousePoint(container, (TouchEvent) e);
        else if (e instanceof UIEvent)
            return mousePoint(container, (UIEvent) e);
        else
            return null;
    }

    public static Point mousePoint(SceneNode container, UIEvent e) {
        if (e != null) {
            NodeRect rect = container.getBoundingClientRect();
            // Subtracts the container's client offset: clientX 150 with rect.left 100 gives x 50,
            // and y is computed the same way.
            return new Point(e.clientX - rect.left, e.clientY - rect.top);
        }
        return null;
    }

    public static Point mousePoint(SceneNode container, Touch e) {
        if (e != null) {
            NodeRect rect = container.getBoundingClientRect();
            return new Point(e.clientX - rect.left, e.clientY - rect.top);
        }
        return null;
    }

    public static Point mousePoint(SceneNode container, TouchEvent e) {
        // Only the first changed touch is used, and an empty list gives null.
        if (e != null && e.changedTouches.size() > 0) {
            Touch t = e.changedTouches.item(0);
            NodeRect rect = container.getBoundingClientRect();
            return new Point(t.clientX - rect.left, t.clientY - rect.top);
        }
        return null;
    }
}
