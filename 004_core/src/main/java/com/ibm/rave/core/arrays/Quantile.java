package com.ibm.rave.core.arrays;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

/**
 * p-quantile of an ascending sorted list, interpolating linearly between the two nearest ranks
 * . An empty list gives NaN.
 */
public class Quantile {
	private Quantile() {
	}

	public static Number quantile(List<?> sortedNumbers, double p) {
		if (sortedNumbers.isEmpty()) {
			return Double.NaN;
		}
		double rank = (sortedNumbers.size() - 1) * p + 1;
		int h = (int) Math.floor(rank);
		double v = ObjectConverter.toDouble(sortedNumbers.get(h - 1)), e = rank - h;
		return e != 0 ? v + e * (ObjectConverter.toDouble(sortedNumbers.get(h)) - v) : v;
	}
}
