/*
 * Median of an array: each value, or the value function's result, is converted to a number, NaN
 * results are dropped, and the rest are sorted and passed to Quantile.quantile at 0.5. An even
 * count averages the middle two, so 4, 1, 3, 2 gives 2.5.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.math.NumberUtil;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.Collections;

/**
 * Median of the numeric values of an array (null and NaN skipped), or undefined when there are
 * none.
 */
public class Median {
	private Median() {
	}

	public static Number median(Object[] array) {
		return median(array, null);
	}

	public static Number median(Object[] array, ValueFunction<? super Object[], ? extends Object> valueFunction) {
		ArrayEx<Double> numbers = new ArrayEx<Double>();
		for (int i = 0; i < array.length; i++) {
			double value = NumberUtil.toNumber(valueFunction == null ? array[i] : valueFunction.getValue(array, array[i], i, -1));
			if (!Double.isNaN(value)) {
				numbers.add(value);
			}
		}
		Collections.sort(numbers);
		// Emptiness is checked first because quantile returns NaN, not undefined, for an empty
		// list.
		return numbers.isEmpty() ? (Number) Lang.undefined() : Quantile.quantile(numbers, .5);
	}
}
