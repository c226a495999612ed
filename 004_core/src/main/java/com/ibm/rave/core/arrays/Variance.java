/*
 * Computes the sample variance in one pass with Welford's running-mean update, either over the raw
 * elements or over values taken by a value function, and skips NaN values.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.internal.math.NumberUtil;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Calculates the variance of the elements of an array using Welford's algorithm
 *
 */
public class Variance {
	private Variance() {
	}

	public static Number variance(Object[] array) {
		double delta, mean = 0, m2 = 0;
		int index = -1;
		int i = 0;

		while (++index < array.length) {
			double value = NumberUtil.toNumber(array[index]);
			if (!Double.isNaN(value)) {
				delta = value - mean;
				++i;
				mean += delta / i;
				// m2 collects the sum of squared deviations; e.g. values 2 then 4: mean 2, m2 0;
				// then delta 2, mean 3, m2 2*1 = 2, so the result is 2/1 = 2.
				m2 += delta * (value - mean);
			}
		}
		// With fewer than two valid values, Lang's undefined value is returned instead of a
		// number.
		return (i > 1) ? m2 / (i - 1) : (Number) Lang.undefined();
	}

	public static Number variance(Object[] array,
			ValueFunction<? super Object[], ? extends Object> valueFunction) {		
		
		double delta, mean = 0, m2 = 0;
		int index = -1;
		int i = 0;

		while (++index < array.length) {
			double value = NumberUtil.toNumber(valueFunction.getValue(
					array, array[index], index, -1));
			if (!Double.isNaN(value)) {
				delta = value - mean;
				++i;
				mean += delta / i;
				m2 += delta * (value - mean);
			}
		}
		return (i > 1) ? m2 / (i - 1) : (Number) Lang.undefined();
	}
	
}
