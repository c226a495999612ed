package com.ibm.rave.core.internal.format;

/**
 * Number of decimals that keep p significant digits of x (p - 1 for 0).
 */
public final class Precision {
	private Precision() {
	}

	public static int precision(double x, int p) {
		return p - (x != 0 ? (int) Math.ceil(Math.log10(Math.abs(x))) : 1);
	}
}
