/*
 * Maps a value to where it falls between two ends a and b, clamped to 0..1: with a = 2 and b = 6,
 * x = 4 gives 0.5 and x = 9 gives 1.
 */
package com.ibm.rave.core.internal.interpolate;

import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class UninterpolateClamp implements InterpolatorFactory<Object> {

	public Interpolator<Object> create(Object av, Object bv) {
		final double a = ObjectConverter.toDouble(av);
		final double b = ObjectConverter.toDouble(bv);
		// When the ends are equal the divisor is Infinity, so every finite x maps to 0.
		final double db = b - a != 0 ? b - a : Double.POSITIVE_INFINITY;
		return new Interpolator<Object>() {
			public Object interpolate(double x) {
				return Math.max(0, Math.min(1, (x - a) / db));
			}
		};
	}
}
