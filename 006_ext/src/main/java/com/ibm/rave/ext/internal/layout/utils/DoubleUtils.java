package com.ibm.rave.ext.internal.layout.utils;

/**
 * Number helpers that behave the same on every target platform.
 */
public final class DoubleUtils {

	private DoubleUtils() {
	}

	/** Three-way compare: -1, 0 or 1 as a is less than, equal to or greater than b. */
	public static int compare(double a, double b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}
}
