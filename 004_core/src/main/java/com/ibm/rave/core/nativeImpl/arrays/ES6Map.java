/*
 * Wraps a HashMap behind a JavaScript Map-like API. Each factory copies the given map's entries
 * into a fresh delegate and treats null as empty. The listing methods return unmodifiable lists
 * copied at call time, so later puts or removes do not change a list already returned.
 */
package com.ibm.rave.core.nativeImpl.arrays;

import com.ibm.rave.core.functions.TwoParamValueFunction;
import com.ibm.rave.core.internal.collections.OMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ES6Map<K, V> {

	/**
	 * Iteration order of keys, values, entries and forEach follows HashMap, not insertion order.
	 */
	private HashMap<K, V> delegate = new HashMap<K, V>();

	private ES6Map() {
	}

	private ES6Map(Map<K, V> map) {
		if(map != null)
			delegate.putAll(map);
	}

	private ES6Map(OMap<K, V> map) {
		if(map != null) {
			for(K key : map.keySet()) {
				delegate.put(key, map.get(key));
			}
		}
	}

	private ES6Map(ES6Map<K, V> map) {
		if(map != null) {
			delegate.putAll(map.delegate);
		}
	}

	public static <K, V> ES6Map<K, V> create() {
		return new ES6Map<K, V>();
	}

	public static <K, V> ES6Map<K, V> create(OMap<K, V> map) {
		return new ES6Map<K, V>(map);
	}

	public static <K, V> ES6Map<K, V> create(Map<K, V> map) {
		return new ES6Map<K, V>(map);
	}

	public static <K, V> ES6Map<K, V> create(ES6Map<K, V> map) {
		return new ES6Map<K, V>(map);
	}

	public boolean has(K key) {
		return delegate.containsKey(key);
	}

	public V get(K key) {
		return delegate.get(key);
	}

	public V set(K key, V value) {
		delegate.put(key, value);
		return value;
	}

	/**
	 * Reports whether a non-null value was removed; a key mapped to null is still removed but
	 * yields false.
	 */
	public boolean remove(K key) {
		return delegate.remove(key) != null;
	}

	public List<K> keys() {
		List<K> keySet = new ArrayList<K>(delegate.keySet());
		return Collections.unmodifiableList(keySet);
	}

	public List<V> values() {
		List<V> values = new ArrayList<V>(delegate.values());
		return Collections.unmodifiableList(values);
	}

	public List<Map.Entry<K, V>> entries() {
		List<Map.Entry<K, V>> entrySet = new ArrayList<Map.Entry<K, V>>(delegate.entrySet());
		return Collections.unmodifiableList(entrySet);
	}

	public int size() {
		return delegate.size();
	}

	public boolean empty() {
		return delegate.isEmpty();
	}

	/**
	 * Calls f once per entry with the key and then its value; f's return value is ignored.
	 */
	public void forEach(TwoParamValueFunction<V, K, V> f) {
		for(K key : delegate.keySet()) {
			f.getValue(key, delegate.get(key));
		}
	}
}
