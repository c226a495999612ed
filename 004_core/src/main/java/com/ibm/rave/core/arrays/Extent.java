package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * [min, max] of an array as MinMax finds them: the original value objects, or [null, null] when no
 * value is numeric or text.
 */
public class Extent {
	private Extent() {
	}

	public static ArrayEx<Object> extent(Object[] array) {
		return extent(array, null);
	}

	public static ArrayEx<Object> extent(Object[] array, ValueFunction<? super Object[], ? extends Object> valueFunction) {
		Object min = null, max = null;
		for (int i = 0; i < array.length; i++) {
			Object value = valueFunction == null ? array[i] : valueFunction.getValue(array, array[i], i, -1);
			if (value != null && Lang.lessThanOrEqual(value, value)) {
				if (min == null || Lang.greaterThan(min, value)) {
					min = value;
				}
				if (max == null || Lang.lessThan(max, value)) {
					max = value;
				}
			}
		}
		return new ArrayEx<Object>(min, max);
	}
}
