package com.ibm.rave.core.nativeImpl.arrays;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Array helpers with JavaScript results.
 */
public final class ArraysUtil {
	private ArraysUtil() {
	}

	/**
	 * Like JS Array.toString: the values comma-joined, whole numbers without a fraction.
	 */
	public static String toString(double[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			text.append(i == 0 ? "" : ",").append(ObjectConverter.toString(values[i]));
		}
		return text.toString();
	}
}
