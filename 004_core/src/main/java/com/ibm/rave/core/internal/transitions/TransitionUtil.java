/*
 * Finds or creates the per-node transition bookkeeping. Each namespace is a node property holding
 * a TransitionTracker, which maps transition ids to TransitionInfo and counts them. interruptNS
 * ends whichever transition is active in a namespace: it drops that entry and fires its interrupt
 * event, and it removes the whole tracker once the count reaches zero.
 */
package com.ibm.rave.core.internal.transitions;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.scene.SceneNode;

public final class TransitionUtil {
	@InlineStringConstant
	private static final String TRANSITION_PROPERTY = "__transition_";
	
	public static TransitionInfo getTransitionInfo(SceneNode node, String namespace, int id) {
		TransitionTracker tracker = getTransitionTracker(node, namespace);
		TransitionInfo info = tracker.get(id);
		if (info == null) {
			// count tracks the entries added here; Tweener and interruptNS decrement it and
			// dispose of the tracker when it hits zero.
			tracker.count++;
			tracker.put(id, info = new TransitionInfo(tracker, id, node));
		}
		return info;
	}
	
	public static TransitionTracker getTransitionTracker(SceneNode node, String namespace) {
		TransitionTracker tracker = (TransitionTracker)node.getProperty(namespace);
		if (tracker == null) {
			node.setProperty(namespace, tracker = new TransitionTracker());
		}
		return tracker;
	}
	
	public static void disposeTransition(SceneNode node, String namespace) {
		node.removeProperty(namespace);
	}
	
	public static void interrupt(SceneNode node) {
		interruptNS(node, transitionNamespace(null));
	}

	public static void interruptNS(SceneNode node, String namespace) {
		TransitionTracker tracker = (TransitionTracker)node.getProperty(namespace);
		if (tracker != null) {
			TransitionInfo active = tracker.get((int)tracker.active);
			if (active != null) {
				// When this was the last entry, the whole property is removed instead of the
				// single id.
				if (--tracker.count > 0) {
					tracker.remove((int)tracker.active);
				} else {
					disposeTransition(node, namespace);
				}
				// Raising active by half moves it past the interrupted id without reaching the
				// next one. From 3 to 3.5, id 3 now passes Tweener's active > id check and is
				// stopped, and its tick ends because active != 3, while id 4 can still start.
				tracker.active += .5;
				if (active.getDispatcher() != null) {
					@SuppressWarnings("unchecked")
					Dispatcher.DispatcherEvent<SceneNode> ee = (Dispatcher.DispatcherEvent<SceneNode>)active.getDispatcher().get("interrupt");
					ee.fire(node, node.getData(), active.getIndex());
				}
			}
		}
	}
	
	/**
	 * Builds the node property key: null gives "__transition__", and a name such as "fade" gives
	 * "__transition_fade__".
	 */
	public static String transitionNamespace(String name) {
		return name == null ? "__transition__" : TRANSITION_PROPERTY + name + "__";
	}
}
