package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.util.Comparator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups rows into a tree of Entry, one level per key function. Keys keep their first-seen order
 * unless a level's keys are sorted; the last level holds the rows, or the rollup of them.
 */
public class Nest {

	public interface KeyFunction {
		Object getKey(Object datum);
	}

	private final ArrayEx<KeyFunction> keys = new ArrayEx<KeyFunction>();
	private final ArrayEx<Comparator<Object>> sortKeys = new ArrayEx<Comparator<Object>>();
	private SingleValueFunction<Object, ArrayEx<Object>> rollup;

	public Nest key(KeyFunction keyFunction) {
		keys.add(keyFunction);
		return this;
	}

	/**
	 * Sorts the keys of the level added last.
	 */
	public Nest sortKeys(Comparator<Object> order) {
		sortKeys.set(keys.size() - 1, order);
		return this;
	}

	/**
	 * Replaces each group of rows with the function's value for it.
	 */
	public Nest rollup(SingleValueFunction<Object, ArrayEx<Object>> rollup) {
		this.rollup = rollup;
		return this;
	}

	@SuppressWarnings("unchecked")
	public ArrayEx<Entry> entries(List<?> data) {
		return (ArrayEx<Entry>) entries(data, 0);
	}

	private Object entries(List<?> data, int depth) {
		if (depth >= keys.size()) {
			ArrayEx<Object> rows = new ArrayEx<Object>(data.toArray());
			return rollup != null ? rollup.getValue(rows) : rows;
		}
		Map<Object, ArrayEx<Object>> groups = new LinkedHashMap<Object, ArrayEx<Object>>();
		for (Object datum : data) {
			Object key = keys.get(depth).getKey(datum);
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayEx<Object>());
			}
			groups.get(key).add(datum);
		}
		ArrayEx<Entry> entries = new ArrayEx<Entry>();
		for (Map.Entry<Object, ArrayEx<Object>> group : groups.entrySet()) {
			Entry entry = new Entry();
			entry.key = group.getKey();
			entry.values = entries(group.getValue(), depth + 1);
			entries.add(entry);
		}
		final Comparator<Object> order = depth < sortKeys.size() ? sortKeys.get(depth) : null;
		if (order != null) {
			entries.sort(new Comparator<Entry>() {
				@Override
				public int compare(Entry a, Entry b) {
					return order.compare(a.key, b.key);
				}
			});
		}
		return entries;
	}
}
