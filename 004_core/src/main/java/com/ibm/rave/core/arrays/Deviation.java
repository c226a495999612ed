package com.ibm.rave.core.arrays;

import com.ibm.rave.core.selector.ValueFunction;

/**
 * Sample standard deviation: the square root of the variance, undefined for fewer than two
 * numeric values.
 */
public class Deviation {
	private Deviation() {
	}

	public static Number deviation(Object[] array) {
		return sqrt(Variance.variance(array));
	}

	public static Number deviation(Object[] array, ValueFunction<? super Object[], ? extends Object> valueFunction) {
		return sqrt(Variance.variance(array, valueFunction));
	}

	private static Number sqrt(Number variance) {
		return variance == null ? null : Math.sqrt(variance.doubleValue());
	}
}
