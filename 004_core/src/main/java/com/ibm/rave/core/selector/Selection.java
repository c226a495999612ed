package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transition.Transition;

import java.util.List;

/**
 * A list of SelectorGroups whose entries may be null. size, node and empty skip null entries.
 */
public abstract class Selection<T extends Selection<T>> extends ArrayEx<SelectorGroup> {

	/** Create a selection */
	public Selection() {
	};

	/**
	 * ValueFunction values are applied per node; any other value is set as is. Keys are handled in
	 * the OMap's iteration order.
	 */
	public T attr(OMap<String, Object> value) {
		for (String key : value.keySet()) {
			Object v = value.get(key);
			if (v instanceof ValueFunction) {
				attr(key, (ValueFunction) v);
			} else {
				attr(key, value.get(key));
			}
		}
		return (T) this;
	}

	public abstract T attr(String key, Object value);

	public abstract T attr(String key, ValueFunction<? super SceneNode, ?> valueFunction);

	public abstract T call(RunFunction<? super T> function, Object... args);

	public abstract T each(CallbackFunction<? super SceneNode> callback);

	public abstract T each(String param, RunFunction<? super SceneNode> callbackFunction);

	/**
	 * Return a boolean, true if and only if selection contains zero elements.
	 * 
	 * @return selection.empty()
	 */
	public boolean empty() {
		// True when no group holds a non-null node, even if groups contain null entries. For
		// example, groups [null] and [null, null] give true.
		return node() == null;
	}

	/**
	 * remove elements from the page
	 */
	public abstract T remove();

	/** Return the number of elements in the selection */
	public int size() {
		// Counts only non-null entries. Groups [a, null] and [b] give 2, not 3.
		int count = 0;
		int m = length();
		for (int j = 0; j < m; ++j) {
			SelectorGroup group = get(j);
			int n = group.size();
			for (int i = 0; i < n; i++) {
				if (group.get(i) != null)
					++count;
			}
		}
		return count;
	}

	public T style(OMap<String, Object> value) {
		// Passes null as the importance, whereas SceneNode.setStyle(name, value) passes an empty
		// string.
		return style(value, null);
	}

	public T style(OMap<String, Object> value, String importance) {
		for (String key : value.keySet()) {
			Object v = value.get(key);
			if (v instanceof ValueFunction) {
				// Raw ValueFunction cast, since map values are stored as Object.
				style(key, (ValueFunction) v, importance);
			} else {
				style(key, v, importance);
			}
		}
		return (T) this;
	}

	/**
	 * Set a style element, or a function of data to a style element
	 */
	public abstract T style(String key, Object value);

	public abstract T style(String key, ValueFunction<? super SceneNode, ?> valueFunction);

	public abstract T style(String key, Object value, String importance);

	public abstract T style(String key, ValueFunction<? super SceneNode, ?> valueFunction, String importance);
	
	public abstract T text(Object value);
	
	public abstract T text(ValueFunction<? super SceneNode, ?> valueFunction);

	@SwiftMethodOverload(overloads = "String")
	public abstract T select(Object searchInput);

	public abstract T select(ValueFunction<? super SceneNode, SceneNode> valueFunction);

	public abstract T selectAll(String selector);

	public abstract T selectAll(ValueFunction<? super SceneNode, List<SceneNode>> valueFunction);

	public abstract T filter(ValueFunction<? super SceneNode, Boolean> predicate);

	/**
	 * convert a selector into a subselection that is filtered by the given query
	 * 
	 * @param filterQuery
	 *            may be a simple string of the form '.className'.
	 */
	public abstract T filter(String filterQuery);

	/** Create a transition or return the current transition if one exists */
	public abstract Transition transition();

	/** Create a named transition */
	public abstract Transition transition(String transitionName);

	public abstract boolean isTransition();

	/** Return the first node that is not null */
	public SceneNode node() {
		// Scans groups in order and returns the first non-null entry. Returns null when every
		// entry is null or there are no groups.
		int m = length();
		for (int j = 0; j < m; j++) {
			SelectorGroup group = get(j);
			int n = group.size();
			for (int i = 0; i < n; i++) {
				SceneNode node = group.get(i);
				if (node != null)
					return node;
			}
		}
		return null;
	}

}
