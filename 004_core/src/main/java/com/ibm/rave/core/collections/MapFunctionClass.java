package com.ibm.rave.core.collections;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.Map;

@FunctionClass("createMap")
public class MapFunctionClass {
	public final <K, V> ES6Map<K, V> createMap() {
		return ES6Map.<K, V> create();
	}

	public final <K, V> ES6Map<K, V> createMap(OMap<K, V> map) {
		return ES6Map.<K, V> create(map);
	}

	public final <K, V> ES6Map<K, V> createMap(Map<K, V> map) {
		return ES6Map.create(map);
	}

	public <K, V> ES6Map<K, V> createMap(ES6Map<K, V> map) {
		return ES6Map.create(map);
	}

	/**
	 * Create a map from an array. Array indices are used as keys.
	 * 
	 * @param input the input array, may be null
	 * @return the created map
	 */
	public <V> ES6Map<Number, V> createMap(ArrayEx<V> input) {
		// Keys are the boxed int indices. Null elements keep their index as a key. A null input
		// gives an empty map.
		ES6Map<Number, V> map = ES6Map.<Number, V> create();
		if (input != null) {
			for (int i = 0; i < input.size(); i++) {
				map.set(i, input.get(i));
			}
		}
		return ES6Map.<Number, V> create(map);
	}

	/**
	 * Creates a map from an array
	 * @param input the input array
	 * @param callback function to get the key from
	 */
	public <K, V> ES6Map<K, V> createMap(ArrayEx<V> input, ValueFunction<ArrayEx<V>, K> callback) {
		// Unlike the single-array overload, input must not be null here. Null values are skipped
		// and never reach the callback.
		int len = input.size();
		ES6Map<K, V> map = ES6Map.create();

		for (int i = 0; i < len; i++) {
			V currentValue = input.get(i);

			if (currentValue != null) {
				// The callback receives the whole array, the value and its index, with -1 as the
				// last argument.
				map.set(callback.getValue(input, currentValue, i, -1), currentValue);
			}
		}

		return ES6Map.<K, V> create(map);
	}

}
