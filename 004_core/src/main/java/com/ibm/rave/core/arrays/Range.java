package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Arithmetic sequence from start (default 0) by step (default 1) up to, but excluding, stop. A
 * zero step or a step pointing away from stop gives an empty list; an infinite range throws.
 */
public class Range {
	private Range() {
	}

	public static ArrayEx<Number> create(Object stop) {
		return create(0, stop, 1);
	}

	public static ArrayEx<Number> create(Object start, Object stop) {
		return create(start, stop, 1);
	}

	public static ArrayEx<Number> create(Object start, Object stop, Object step) {
		double from = ObjectConverter.toDouble(start), to = ObjectConverter.toDouble(stop), by = ObjectConverter.toDouble(step);
		ArrayEx<Number> range = new ArrayEx<Number>();
		if (by == 0) {
			return range;
		}
		if ((to - from) / by == Double.POSITIVE_INFINITY) {
			throw new IllegalArgumentException("infinite range");
		}
		// Scaling by the power of ten that makes the step whole keeps fractional steps from drifting.
		double k = 1, remainder;
		while ((remainder = Math.abs(by) * k % 1) != 0 && !Double.isNaN(remainder)) {
			k *= 10;
		}
		from *= k;
		to *= k;
		by *= k;
		double value;
		for (int i = 0; by < 0 ? (value = from + by * i) > to : (value = from + by * i) < to; i++) {
			range.add(value / k);
		}
		return range;
	}
}
