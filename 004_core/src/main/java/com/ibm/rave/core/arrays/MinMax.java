package com.ibm.rave.core.arrays;

import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * Smallest or largest value of an array under natural ordering (strings as text, others as
 * numbers). Null and NaN values are skipped; the first of equal values wins; with no value left
 * the result is undefined (null).
 */
public class MinMax {
	private MinMax() {
	}

	public static Object min(List<?> values) {
		return find(values, null, true);
	}

	public static Object max(List<?> values) {
		return find(values, null, false);
	}

	public static Object min(List<?> data, ValueFunction<List<?>, ? extends Object> valueFunction) {
		return find(data, valueFunction, true);
	}

	public static Object max(List<?> data, ValueFunction<List<?>, ? extends Object> valueFunction) {
		return find(data, valueFunction, false);
	}

	private static Object find(List<?> data, ValueFunction<List<?>, ? extends Object> valueFunction, boolean min) {
		Object found = null;
		for (int i = 0, n = data.size(); i < n; i++) {
			Object value = valueFunction == null ? data.get(i) : valueFunction.getValue(data, data.get(i), i, -1);
			// value <= value is false for NaN, as in JS.
			if (value != null && (found == null ? Lang.lessThanOrEqual(value, value)
					: min ? Lang.greaterThan(found, value) : Lang.lessThan(found, value))) {
				found = value;
			}
		}
		return found;
	}
}
