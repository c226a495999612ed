/*
 * Runs transitions on the shared Timer. schedule defers to a timer callback that visits every
 * non-null node once and queues its start at start time plus delay. When that start fires,
 * startAndCreateTick interrupts the node's active transition, makes this id active, fires start
 * and builds the tweens; a tick then applies eased progress until it reaches 1.
 * TransitionTracker.active decides which transition owns a node: a higher value makes older ids
 * stop, and stop keeps the tracker's count in step.
 */
package com.ibm.rave.core.internal.transitions;

import com.ibm.rave.core.context.RaveOperationalMode;
import com.ibm.rave.core.ease.EasingFunction;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.Tween;

import java.util.List;

public final class Tweener {
	/**
	 * Scheduling happens from a timer event at the current time rather than in this call; the
	 * event returns true so it runs once.
	 */
	public static void schedule(final Transition transition) {
		TimerEvent timerEvent = new TimerEvent() {
			@Override
			public boolean run(double elapsed) {
				scheduleTransition(transition);
				return true;
			}
		};
		Timer.INSTANCE.addEvent(timerEvent, 0, Lang.now());
	}

	private static void scheduleTransition(Transition transition) {
		final int transitionId = transition.getId();
		final String namespace = transition.getNamespace();
		TransitionInfo info;
		int m = transition.length();
		for (int j = 0; j < m; ++j) {
			SelectorGroup group = transition.get(j);
			int n = group.size();
			for (int i = 0; i < n; i++) {
				SceneNode node = group.get(i);
				if (node != null) {
					info = TransitionUtil.getTransitionInfo(node, namespace, transitionId);
					// The scheduled flag keeps a node from being scheduled twice for the same id.
					if (!info.isScheduled()) {
						info.setScheduled();
						TransitionTracker tracker = info.getTracker();
						double infoStartTime = info.getStartTime();
						doSchedule(info, tracker, namespace, transitionId, infoStartTime);
					}
				}
			}
		}
	}
	
	private static void doSchedule(final TransitionInfo info, final TransitionTracker tracker, final String namespace, final int id, double infoStartTime) {
		final SceneNode node = info.getSceneNode();
		// A start time already stored on the info is reused; otherwise the timer's current time
		// becomes the start and is saved.
		final double startTime = infoStartTime > 0 ? infoStartTime : Timer.INSTANCE.currentTime();
		if (infoStartTime <= 0) {
			info.setStartTime(startTime);
		}
		TimerEvent timerEvent;
		Transition trans;
		// A larger active value means a later transition or an interrupt has already taken this
		// node. This id is then stopped without starting, and its transition is told the node is
		// done.
		if (tracker.active > id) {
			TransitionInfo deadTransition = tracker.get(id);
			stop(tracker, node, namespace, id);
			if (deadTransition != null) {
				trans = deadTransition.getTransition();
				if (null != trans) {
					trans.nodeTransitionComplete();
				}
			}
		} else {
			// Holds the tick once the transition has started. The first run starts it and returns
			// true (finished) if no tick came back; later runs delegate to that tick.
			final TimerEvent[] tick = new TimerEvent[1];
			timerEvent = new TimerEvent() {
				@Override
				public boolean run(double startElapsed) {
					if (tick[0] == null) {
						tick[0] = startAndCreateTick(info, tracker, namespace, id, startTime, startElapsed);
						return tick[0] == null;
					}
					return tick[0].run(startElapsed);
				}
			};
			Timer.INSTANCE.addEvent(timerEvent, 0, startTime + info.getDelay());
		}
	}

	private static TimerEvent startAndCreateTick(final TransitionInfo info, final TransitionTracker tracker, final String namespace, final int id, final double startTime, final double startElapsed) {
		Transition trans;
		final SceneNode node = info.getSceneNode();
		final int index = info.getIndex();
		final int groupIndex = info.getGroupIndex();
		if (tracker.active > id) {
			TransitionInfo deadTransition = tracker.get(id);
			stop(tracker, node, namespace, id);
			if (deadTransition != null) {
				trans = deadTransition.getTransition();
				if (null != trans) {
					trans.nodeTransitionComplete();
				}
			}
			return null;
		}
		// The transition currently active on the node, if any, is interrupted: it is removed from
		// the tracker, its interrupt listeners fire and its transition is told the node is
		// finished.
		TransitionInfo active = tracker.get((int)tracker.active);
		if (active != null) {
			tracker.count--;
			tracker.remove((int)tracker.active);
			if (active.getDispatcher() != null) {
				@SuppressWarnings("unchecked")
				Dispatcher.DispatcherEvent<SceneNode> ee = (Dispatcher.DispatcherEvent<SceneNode>)active.getDispatcher().get("interrupt");
				ee.fire(node, node.getData(), active.getIndex());
			}
			
			trans = active.getTransition();
			if (null != trans) {
				trans.nodeTransitionComplete();
			}
		}
		tracker.active = id;
		if (info.getDispatcher() != null) {
			@SuppressWarnings("unchecked")
			Dispatcher.DispatcherEvent<SceneNode> ee = (Dispatcher.DispatcherEvent<SceneNode>)info.getDispatcher().get("start");
			ee.fire(node, node.getData(), index, groupIndex);
		}
		// Tweens are built now, so each factory reads the node's values as they are at start.
		final List<Tween<SceneNode>> tweens = info.getTweens();
		final EasingFunction ease = info.getEase();
		final double duration = info.getDuration();
		TimerEvent tick = new TimerEvent() {
			@Override
			public boolean run(double elapsed) {
				// Once another id has become active, this tick ends without touching the node.
				if (tracker.active != id) {
					return true;
				}
				// in operational mode 1 transitions jump straight to their end state
				double t = RaveOperationalMode.MODE == 1 ? 1 : elapsed / duration;
				// With no easing function the raw progress is used.
				double v = ease == null ? t : ease.ease(t);
				for (Tween<SceneNode> tween : tweens) {
					tween.tween(node, v);
				}
				// Example: with duration 250, elapsed 250 gives t = 1, so the final values are
				// written, end fires and the node is released through stop.
				if (t >= 1) {
					if (info.getDispatcher() != null) {
						@SuppressWarnings("unchecked")
						Dispatcher.DispatcherEvent<SceneNode> ee = (Dispatcher.DispatcherEvent<SceneNode>)info.getDispatcher().get("end");
						ee.fire(node, node.getData(), index, groupIndex);
					}

					Transition trans = info.getTransition();
					if (null != trans) {
						trans.nodeTransitionComplete();
					}
					return stop(tracker, node, namespace, id);
				}
				return false;
			}
		};
		// Queued at startTime to apply one frame with the elapsed time measured when the start
		// event ran, then returns true so it runs once.
		TimerEvent timerEvent = new TimerEvent() {
			@Override
			public boolean run(double elapsed) {
				tick.run(startElapsed);
				return true;
			}
		};
		Timer.INSTANCE.addEvent(timerEvent, 0, startTime);
		// Operational mode 1 jumps to the end in that first frame, so no tick is kept.
		if (RaveOperationalMode.MODE == 1) {
			return null;
		}
		// If that frame already reaches the end, for example startElapsed 300 with duration 250,
		// no tick is returned and the outer event finishes; otherwise the tick keeps running on
		// later frames.
		return (startElapsed / duration < 1) ? tick : null;
	}

	/**
	 * Drops this id from the tracker, or the whole tracker property when it was the last entry. It
	 * always returns true, so a tick can return its result to end.
	 */
	private static boolean stop(TransitionTracker tracker, SceneNode node, String namespace, int id) {
		if (--tracker.count > 0) {
			tracker.remove(id);
		} else {
			TransitionUtil.disposeTransition(node, namespace);
		}
		return true;
	}
}
