package com.ibm.rave.render.event;

import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.KeyboardEvent;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

/**
 * Routes the input events of a renderer's surface to scene nodes. One native listener is
 * installed per event type while any node listens to that type. A pointer event goes to the
 * front-most node under the pointer (the root when none), a key event to the node last pressed
 * on. Moves between nodes also fire mouseout and mouseleave on the node left and mouseover and
 * mouseenter on the node entered. Subclasses attach the native listeners.
 */
public abstract class EventManager {

	private final AbstractRenderer renderer;
	private final OMap<String, Integer> counts = new OMap<String, Integer>();
	private final OMap<String, Object> handles = new OMap<String, Object>();
	private SceneNode hovered;
	private SceneNode focused;

	private final NativeEventListener listener = new NativeEventListener() {
		@Override
		public void handleEvent(UIEvent event) {
			dispatch(event);
		}
	};

	public EventManager(AbstractRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * @return a handle that removeNativeEventListener gets back
	 */
	protected abstract Object addNativeEventListener(String type, NativeEventListener listener);

	protected abstract void removeNativeEventListener(String type, Object handle);

	/** The hover events are derived from native mousemove events. */
	private static String nativeType(String type) {
		return "mouseover".equals(type) || "mouseout".equals(type) || "mouseenter".equals(type)
				|| "mouseleave".equals(type) ? "mousemove" : type;
	}

	/** Called each time a node gets its first listener of a type. */
	public void registerEvent(String type, SceneNode node) {
		String nativeType = nativeType(type);
		Integer count = counts.get(nativeType);
		counts.put(nativeType, count == null ? 1 : count + 1);
		if (count == null) {
			handles.put(nativeType, addNativeEventListener(nativeType, listener));
		}
	}

	/** Called each time a node loses its last listener of a type. */
	public void unregisterEvent(String type, SceneNode node) {
		String nativeType = nativeType(type);
		Integer count = counts.get(nativeType);
		if (count != null && count > 1) {
			counts.put(nativeType, count - 1);
		} else if (count != null) {
			counts.remove(nativeType);
			removeNativeEventListener(nativeType, handles.remove(nativeType));
		}
	}

	private void dispatch(UIEvent event) {
		SceneNode root = renderer.root;
		SceneNode target;
		if (event instanceof KeyboardEvent) {
			target = focused != null ? focused : root;
		} else {
			target = root.intersection(event.clientX, event.clientY);
			if (target == null) {
				target = root;
			}
			if ("mousedown".equals(event.type)) {
				focused = target;
			}
		}
		if ("mousemove".equals(event.type) && target != hovered) {
			SceneNode left = hovered;
			hovered = target;
			if (left != null) {
				fire(left, derive("mouseout", event, true, target));
				fire(left, derive("mouseleave", event, false, target));
			}
			fire(target, derive("mouseover", event, true, left));
			fire(target, derive("mouseenter", event, false, left));
		}
		event.bubbles = true;
		event.cancelable = true;
		fire(target, event);
	}

	private static UIEvent derive(String type, UIEvent source, boolean bubbles, SceneNode related) {
		UIEvent e = new UIEvent(type, bubbles, true);
		e.clientX = source.clientX;
		e.clientY = source.clientY;
		e.pageX = source.pageX;
		e.pageY = source.pageY;
		e.screenX = source.screenX;
		e.screenY = source.screenY;
		e.button = source.button;
		e.altKey = source.altKey;
		e.ctrlKey = source.ctrlKey;
		e.metaKey = source.metaKey;
		e.shiftKey = source.shiftKey;
		e.relatedTarget = related;
		e.sourceEvent = source;
		return e;
	}

	/** Dispatches with the event as the current event of EventTracker, restoring the previous one. */
	private static void fire(SceneNode target, UIEvent event) {
		event.target = target;
		EventTracker tracker = EventTracker.INSTANCE;
		BaseEvent<?> previous = tracker.get();
		tracker.set(event);
		try {
			target.dispatchEvent(event);
		} finally {
			if (previous != null) {
				tracker.set(previous);
			} else {
				tracker.unset();
			}
		}
	}
}
