/*
 * Shared angle constants and small math helpers; acos and asin clamp out-of-range input to the
 * nearest valid result instead of returning NaN.
 */
package com.ibm.rave.core.internal.math;

import com.ibm.rave.core.collections.ArrayEx;

@SuppressWarnings("boxing")
public final class Trigonometry {

	public static final double π = Math.PI, τ = 2 * π, halfπ = Math.PI / 2,
			ε = 1e-6, ε2 = 1e-12, radians = π / 180, degrees = 180 / π,
			τε = τ - ε;

	private Trigonometry() {
	}
	
	public static int sgn(double x) {
		return x > 0 ? 1 : x < 0 ? -1 : 0;
	}
	
	/**
	 * Returns the z part of the cross product of (b - a) and (c - a); a = (0,0), b = (1,0), c =
	 * (0,1) gives 1, which is positive for a counterclockwise turn when y points up.
	 */
	public static double cross2d(ArrayEx<Double> a, ArrayEx<Double> b,
			ArrayEx<Double> c) {
		return (b.get(0) - a.get(0)) * (c.get(1) - a.get(1))
				- (b.get(1) - a.get(1)) * (c.get(0) - a.get(0));
	}

	public static double acos(double x) {
		return x > 1 ? 0 : x < -1 ? π : Math.acos(x);
	}

	public static double asin(double x) {
		return x > 1 ? halfπ : x < -1 ? -halfπ : Math.asin(x);
	}

	public static double sinh(double x) {
		// The parameter is reused to hold e^x, so the result is (e^x - e^-x) / 2.
		return ((x = Math.exp(x)) - 1 / x) / 2;
	}

	public static double cosh(double x) {
		return ((x = Math.exp(x)) + 1 / x) / 2;
	}

	public static double tanh(double x) {
		// With e = e^(2x) this computes (e - 1) / (e + 1); x = 0 gives 0.
		return ((x = Math.exp(2 * x)) - 1) / (x + 1);
	}

	public static double haversin(double x) {
		return (x = Math.sin(x / 2)) * x;
	}

	public static double sinci(double x) {
		// Returns x / sin(x), using its limit of 1 at x = 0 to avoid dividing 0 by 0.
		return x != 0 ? x / Math.sin(x) : 1;
	}

}
