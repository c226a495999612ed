package com.ibm.rave.core.internal.util;

/**
 * Math constants and JavaScript Math functions.
 */
public final class MathUtil {
	public static final double LN2 = Math.log(2);
	public static final double LN10 = Math.log(10);
	public static final double SQRT2 = Math.sqrt(2);

	private MathUtil() {
	}

	/**
	 * JS Math.round: halves round up (-2.5 gives -2), NaN and infinities pass through.
	 */
	public static double round(double x) {
		double floor = Math.floor(x);
		return x - floor >= 0.5 ? floor + 1 : floor;
	}
}
