package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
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
		ArrayEx<Object> values = new ArrayEx<Object>();
		for (int i = 0; i < array.length; i++) {
			values.add(valueFunction == null ? array[i] : valueFunction.getValue(array, array[i], i, -1));
		}
		return new ArrayEx<Object>(MinMax.min(values), MinMax.max(values));
	}
}
