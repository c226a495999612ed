/*
 * Holds one node's state for one transition id: timing (delay, duration, easing, start time), its
 * position in the selection, an optional event dispatcher and named tween factories.
 * TransitionUtil creates it and registers it in the node's TransitionTracker. Tweener later marks
 * it scheduled, fills in its start time, fires its dispatcher events and turns its factories into
 * tweens once the transition starts.
 */
package com.ibm.rave.core.internal.transitions;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.ease.Easing;
import com.ibm.rave.core.ease.EasingFunction;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.Tween;

import java.util.ArrayList;
import java.util.List;

public final class TransitionInfo {
	private final int transitionId;
	private final SceneNode node;
	private Transition _transition;
	private int index;
	private int groupIndex;
	private Dispatcher<SceneNode> event;
	private double delay = 0; //milliseconds
	private double duration = 250; //milliseconds
	private EasingFunction ease = Easing.DEFAULT;
	/**
	 * Back-reference to the tracker that holds this info, so the scheduler can reach the other
	 * transitions on the same node.
	 */
	@SwiftWeak
	private final TransitionTracker tracker;
	/**
	 * Tween factories by name; getTweens evaluates each of them for this node when the transition
	 * starts.
	 */
	private final OMap<String, ValueFunction<SceneNode, Tween<SceneNode>>> tween = new OMap<String, ValueFunction<SceneNode, Tween<SceneNode>>>();
	/**
	 * Set once by Tweener so the node is scheduled a single time for this id; nothing here clears
	 * it.
	 */
	private boolean scheduled;
	/**
	 * Start time in timer milliseconds; -1, or any value not above zero, means unset, and Tweener
	 * then takes the timer's current time and stores it here.
	 */
	private double time = -1;

	public TransitionInfo(TransitionTracker tracker, int id, SceneNode node) {
		this.tracker = tracker;
		this.transitionId = id;
		this.node = node;
	}
	
	public int getTransitionId() {
		return transitionId;
	}
	
	public void setTransition(Transition trans) {
		this._transition = trans;
	}
	
	public Transition getTransition() {
		return _transition;
	}

	public TransitionTracker getTracker() {
		return tracker;
	}

	public SceneNode getSceneNode() {
		return node;
	}
	
	/**
	 * Created lazily with start, end and interrupt event types. Code that only fires events uses
	 * getDispatcher and skips firing while it is still null, so nodes without listeners never
	 * allocate one.
	 */
	public Dispatcher<SceneNode> getOrCreateDispatcher() {
		if (event == null) {
			event = Dispatcher.create("start", "end", "interrupt");
		}
		return event;
	}
	
	public Dispatcher<SceneNode> getDispatcher() {
		return event;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}
	
	public void setDelay(double delay) {
		this.delay = delay;
	}
	
	public double getDelay() {
		return delay;
	}
	
	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public double getDuration() {
		return duration;
	}
	
	public void setEase(EasingFunction ease) {
		this.ease = ease;
	}
	
	public EasingFunction getEase() {
		return ease;
	}

	public void addTweenFactory(String key, ValueFunction<SceneNode, Tween<SceneNode>> factory) {
		tween.put(key, factory);
	}

	public void removeTweenFactory(String key) {
		tween.remove(key);
	}

	public ValueFunction<SceneNode, Tween<SceneNode>> getTweenFactory(String key) {
		return tween.get(key);
	}

	/**
	 * Evaluates every factory with this node, its data and the stored index and group index, so
	 * each can read the node's current values. Factories that return null add no tween, so the
	 * list can be shorter than the number of keys.
	 */
	@SuppressWarnings("deprecation")
	public List<Tween<SceneNode>> getTweens() {
		final SceneNode node = this.node;
		final Object data = node.getData();
		final int i = index;
		final int gi = groupIndex;
		final List<Tween<SceneNode>> tweens = new ArrayList<Tween<SceneNode>>();
		for (String key : tween.keySet()) {
			ValueFunction<SceneNode, Tween<SceneNode>> tf = tween.get(key);
			@SuppressWarnings("unchecked")
			Tween<SceneNode> t = (Tween<SceneNode>)tf.getValue(node, data, i, gi);
			if (t != null) {
				tweens.add(t);
			}
		}
		return tweens;
	}
	
	public double getStartTime() {
		return this.time;
	}
	
	public void setStartTime(double startTime) {
		this.time = startTime;
	}

	public boolean isScheduled() {
		return this.scheduled;
	}

	public void setScheduled() {
		this.scheduled = true;
	}
}
