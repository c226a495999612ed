/*
 * Insertion-ordered set backed by a LinkedHashSet; a duplicate from create(list) or add keeps its
 * first position.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * A set of unique values that keeps insertion order.
 */
public class RaveSet {
	private final LinkedHashSet<Object> values = new LinkedHashSet<Object>();

	private RaveSet() {
	}

	public static RaveSet create() {
		return new RaveSet();
	}

	public static RaveSet create(List<?> values) {
		RaveSet set = new RaveSet();
		set.values.addAll(values);
		return set;
	}

	public boolean has(Object value) {
		return values.contains(value);
	}

	/**
	 * Returns the value whether or not it was already present.
	 */
	public Object add(Object value) {
		values.add(value);
		return value;
	}

	public boolean remove(Object value) {
		return values.remove(value);
	}

	public ArrayEx<Object> values() {
		// Builds from a fresh toArray snapshot, so later changes to the set do not reach the
		// returned array.
		return new ArrayEx<Object>(values.toArray());
	}
}
