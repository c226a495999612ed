package com.ibm.rave.core.nativeImpl.arrays;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.Map;

public final class AssociativeArrays {

	private AssociativeArrays() {
		/* utility class */
	}

	/**
	 * Key order follows the map's iteration order.
	 */
	public static ArrayEx<String> keys(Map<String, ?> target) {
		ArrayEx<String> keys = new ArrayEx<String>();
		// java.util.Set.toArray() can be used as an alternate which can reduce the capacity grow. but for this also, capacity is not known.
		keys.addAll(target.keySet());
		return keys;
	}

	public static ArrayEx<?> values(Map<String, ?> target) {
		ArrayEx<Object> values = new ArrayEx<Object>();
		// java.util.Collection.toArray can be used of substitute, but need to downcast. for this also capacity is not known.
		values.addAll(target.values());
		return values;
	}

	/**
	 * Entries come from target.entrySet(), in the map's iteration order.
	 */
	public static ArrayEx<Map.Entry<String, ?>> entries(Map<String, ?> target) {
		ArrayEx<Map.Entry<String, ?>> keys = new ArrayEx<Map.Entry<String, ?>>();

		keys.addAll(target.entrySet());
		return keys;
	}

}
