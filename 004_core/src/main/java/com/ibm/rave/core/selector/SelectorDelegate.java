/*
 * Wraps an inner Selector so that a subclass can extend selection behaviour by deciding, through
 * create, what object stands for each new selection the inner selector produces. Calls that yield
 * a different set of nodes (append, insert, select, selectAll, filter, the data joins, exit,
 * mirror) hand the inner result to create. Calls that modify nodes forward to the inner selector
 * and return this wrapper, so chains stay wrapped. Getters return the inner value as is. enter
 * differs: it builds a nested delegate whose create defers to this one. setDelegate must run
 * before any other call, since every method dereferences the wrapped field.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.util.Comparator;

import java.util.List;

/**
 * SelectorDelegate
 * 
 * This class wraps a given delegate selector. Its primary purpose is to allow
 * extensions of functionality on an existing selector.
 */
public abstract class SelectorDelegate extends Selector {

	/**
	 * Receives every new selection produced by the inner selector for node-changing calls and
	 * returns what the caller gets back; the subclass decides how to wrap it, and the nested
	 * delegate built by enter also funnels into it.
	 */
	protected abstract Selector create(Selector selector);

	/**
	 * The wrapped selector. It stays null until setDelegate is called, and every method below
	 * dereferences it.
	 */
	@SwiftWeak(false)
	private Selector selector;

	/**
	 * Returns this so that construction and wiring fit in one expression, as enter does with its
	 * anonymous delegate.
	 */
	public Selector setDelegate(Selector selector) {
		this.selector = selector;
		return this;
	}

	@Override
	public Selector append(String type) {
		// Appending yields a selection of the new child nodes, so the result goes through create
		// instead of returning this.
		return this.create(this.selector.append(type));
	}

	@Override
	public Selector append(ValueFunction<Object, SceneNode> elementFunction) {
		return this.create(this.selector.append(elementFunction));
	}

	@Override
	public Selector attr(OMap<String, Object> value) {
		// Setters forward and then return this, not the inner return value, so a chained call
		// keeps running on the wrapper.
		this.selector.attr(value);
		return this;
	}

	@Override
	public Object attr(String attribute) {
		// Read-only calls return the inner selector's value without wrapping.
		return this.selector.attr(attribute);
	}

	@Override
	public Selector attr(String attribute, Object value) {
		this.selector.attr(attribute, value);
		return this;
	}

	@Override
	public Selector attr(String attribute, ValueFunction<? super SceneNode, ?> valueFunction) {
		this.selector.attr(attribute, valueFunction);
		return this;
	}

	@Override
	public boolean classed(String className) {
		return this.selector.classed(className);
	}

	@Override
	public Selector classed(OMap<String, Object> value) {
		this.selector.classed(value);
		return this;
	}

	@Override
	public Selector classed(String className, boolean add) {
		this.selector.classed(className, add);
		return this;
	}

	@Override
	public Selector classed(String className, ValueFunction<? super SceneNode, Boolean> valueFunction) {
		this.selector.classed(className, valueFunction);
		return this;
	}

	@Override
	public Selector call(RunFunction<? super Selector> callback, Object... args) {
		this.selector.call(callback, args);
		return this;
	}

	@Override
	public ArrayEx<Object> data() {
		return this.selector.data();
	}

	@Override
	public Object datum() {
		return this.selector.datum();
	}

	@Override
	public Selector datum(ValueFunction<? super SceneNode, ?> valueFn) {
		this.selector.datum(valueFn);
		return this;
	}

	@Override
	public Selector datum(Object value) {
		this.selector.datum(value);
		return this;
	}

	@Override
	public Selector data(ValueFunction<? super SceneNode, ? super Object[]> value) {
		// The join's update selection is passed through create, so later enter or exit calls on it
		// go through the subclass's wrapper.
		return this.create(this.selector.data(value));
	}

	@Override
	public Selector data(ValueFunction<? super SceneNode, ? super Object[]> value, ValueFunction<Object, Object> key) {
		return this.create(this.selector.data(value, key));
	}

	@Override
	public Selector data(Object[] value) {
		return this.create(this.selector.data(value));
	}

	@Override
	public Selector data(Object[] value, ValueFunction<Object, Object> key) {
		return this.create(this.selector.data(value, key));
	}

	@Override
	public boolean empty() {
		return this.selector.empty();
	}

	@Override
	public Selector enter() {
		// Captures the outer instance, because inside the anonymous class an unqualified create
		// call would resolve to the anonymous class's own create and recurse forever.
		SelectorDelegate self = this;
		SelectorDelegate d = new SelectorDelegate() {
			@Override
			protected Selector create(Selector selector) {
				return self.create(selector);
			}
		};
		// The enter selection is not passed to create directly; it is wrapped in a fresh delegate
		// whose create defers to the outer one. For example, enter().append("rect") runs the
		// anonymous delegate's append, which calls self.create(inner.enter().append("rect")).
		return d.setDelegate(this.selector.enter());
	}

	@Override
	public Selector exit() {
		// Exit holds the nodes left without data after a join, a new selection, so it goes through
		// create.
		return this.create(this.selector.exit());
	}

	@Override
	public Selector each(CallbackFunction<? super SceneNode> callback) {
		// The callback runs on the inner selector, and the wrapper is returned for chaining.
		this.selector.each(callback);
		return this;
	}

	@Override
	public Selector filter(ValueFunction<? super SceneNode, Boolean> filterFunction) {
		// Filtering produces a subset selection, so it is routed through create like select.
		return this.create(this.selector.filter(filterFunction));
	}

	@Override
	public Selector filter(String filter) {
		return this.create(this.selector.filter(filter));
	}

	@Override
	public String html() {
		return this.selector.html();
	}

	@Override
	public Selector html(Object value) {
		this.selector.html(value);
		return this;
	}

	@Override
	public Selector html(ValueFunction<? super SceneNode, ?> valueFunction) {
		this.selector.html(valueFunction);
		return this;
	}

	@Override
	public Selector insert(ValueFunction<Object, SceneNode> elementFunction, String before) {
		// Each insert overload returns the inserted nodes as a new selection, which is passed
		// through create.
		return this.create(this.selector.insert(elementFunction, before));
	}

	@Override
	public Selector insert(ValueFunction<Object, SceneNode> nameFunction, ValueFunction<SceneNode, SceneNode> beforeFunction) {
		return this.create(this.selector.insert(nameFunction, beforeFunction));
	}

	@Override
	public Selector insert(String type, String before) {
		return this.create(this.selector.insert(type, before));
	}

	@Override
	public Selector insert(String type, ValueFunction<SceneNode, SceneNode> beforeFunction) {
		return this.create(this.selector.insert(type, beforeFunction));
	}

	@Override
	public Selector interrupt() {
		// Only forwards to the inner selector; the wrapper is returned, not whatever the inner
		// call gives back.
		this.selector.interrupt();
		return this;
	}

	@Override
	public Selector interrupt(String name) {
		this.selector.interrupt(name);
		return this;
	}

	@Override
	public Selector init(SceneNode node) {
		// The init variants re-point the inner selector, and this wrapper stays bound to that same
		// inner object.
		this.selector.init(node);
		return this;
	}

	@Override
	public Selector initAll(List<SceneNode> nodes) {
		this.selector.initAll(nodes);
		return this;
	}

	@Override
	public Selector init(String query) {
		this.selector.init(query);
		return this;
	}

	@Override
	public Selector initAll(String query) {
		this.selector.initAll(query);
		return this;
	}

	@Override
	public SceneNode node() {
		return this.selector.node();
	}

	@Override
	public SelectorEventListener<? extends Event> on(String eventName) {
		// Returns the listener registered on the inner selector, not a selector, so nothing is
		// wrapped.
		return this.selector.on(eventName);
	}

	@Override
	public Selector on(OMap<String, SelectorEventListener<? extends Event>> value) {
		this.selector.on(value);
		return this;
	}

	@Override
	public Selector on(String eventName, SelectorEventListener<? extends Event> listener) {
		this.selector.on(eventName, listener);
		return this;
	}

	@Override
	public <E extends Event> Selector on(String eventName, SelectorEventListener<E> listener, boolean useCapture) {
		this.selector.on(eventName, listener, useCapture);
		return this;
	}

	@Override
	public SceneNode owner() {
		return this.selector.owner();
	}

	@Override
	public Selector owner(SceneNode owner) {
		this.selector.owner(owner);
		return this;
	}

	@Override
	public Selector owner(ValueFunction<? super SceneNode, ? extends SceneNode> owner) {
		this.selector.owner(owner);
		return this;
	}

	@Override
	public Selector order() {
		this.selector.order();
		return this;
	}

	@Override
	public Selector mirror(boolean mirror) {
		// Mirroring returns a selection object from the inner selector, which goes through create.
		return this.create(this.selector.mirror(mirror));
	}

	@Override
	public Object property(String key) {
		return this.selector.property(key);
	}

	@Override
	public Selector property(OMap<String, Object> value) {
		this.selector.property(value);
		return this;
	}

	@Override
	public Selector property(String key, Object value) {
		this.selector.property(key, value);
		return this;
	}

	@Override
	public Selector property(String key, ValueFunction<? super SceneNode, ?> valueFunction) {
		this.selector.property(key, valueFunction);
		return this;
	}

	@Override
	public Selector remove() {
		// After removal this wrapper still refers to the same inner selector and is returned for
		// chaining.
		this.selector.remove();
		return this;
	}

	@Override
	public int size() {
		return this.selector.size();
	}

	@Override
	public Selector select(Object query) {
		// Sub-selection by query or function yields a new selection, so it goes through create.
		return this.create(this.selector.select(query));
	}

	@Override
	public Selector select(ValueFunction<? super SceneNode, SceneNode> valueFunction) {
		return this.create(this.selector.select(valueFunction));
	}

	@Override
	public Selector selectAll(String query) {
		return this.create(this.selector.selectAll(query));
	}

	@Override
	public Selector selectAll(ValueFunction<? super SceneNode, List<SceneNode>> sel) {
		return this.create(this.selector.selectAll(sel));
	}

	@Override
	public Selector extension(String key) {
		// The inner extension result is returned directly, not through create, so it is not
		// wrapped by the subclass.
		return this.selector.extension(key);
	}

	@Override
	public Selector style(OMap<String, Object> value) {
		this.selector.style(value);
		return this;
	}

	@Override
	public Selector style(OMap<String, Object> value, String priority) {
		this.selector.style(value, priority);
		return this;
	}

	@Override
	public Object style(String styleName) {
		return this.selector.style(styleName);
	}

	@Override
	public Selector style(String styleName, Object value) {
		this.selector.style(styleName, value);
		return this;
	}

	@Override
	public Selector style(String styleName, Object value, String priority) {
		this.selector.style(styleName, value, priority);
		return this;
	}

	@Override
	public Selector style(String styleName, ValueFunction<? super SceneNode, ?> valueFunction) {
		this.selector.style(styleName, valueFunction);
		return this;
	}

	@Override
	public Selector style(String styleName, ValueFunction<? super SceneNode, ?> valueFunction, String priority) {
		this.selector.style(styleName, valueFunction, priority);
		return this;
	}

	@Override
	public Selector sort2(Comparator<Object> c) {
		// Both sort calls reorder within the inner selector and return the wrapper.
		this.selector.sort2(c);
		return this;
	}

	@Override
	public Selector sort() {
		this.selector.sort();
		return this;
	}

	@Override
	public String text() {
		return this.selector.text();
	}

	@Override
	public Selector text(Object value) {
		this.selector.text(value);
		return this;
	}

	@Override
	public Selector text(ValueFunction<? super SceneNode, ?> valueFunction) {
		this.selector.text(valueFunction);
		return this;
	}

	@Override
	public Transition transition() {
		// Returns the inner Transition unwrapped, so a chain continued on the transition leaves
		// this delegate.
		return this.selector.transition();
	}

	@Override
	public Transition transition(String name) {
		return this.selector.transition(name);
	}

	@Override
	public Selector dispose() {
		// Disposes the inner selector; the wrapper is still returned and keeps its reference to
		// it.
		this.selector.dispose();
		return this;
	}
}
