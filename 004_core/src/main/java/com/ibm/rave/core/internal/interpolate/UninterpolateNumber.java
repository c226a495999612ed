package com.ibm.rave.core.internal.interpolate;

import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class UninterpolateNumber implements InterpolatorFactory<Object> {

	public Interpolator<Object> create(Object av, Object bv) {
		final double a = ObjectConverter.toDouble(av);
		final double b = ObjectConverter.toDouble(bv);
		// Equal ends use an infinite divisor: a = b = 4 gives db = Infinity, so x = 5 maps to 0.
		final double db = b - a != 0 ? b - a : Double.POSITIVE_INFINITY;
		return new Interpolator<Object>() {
			public Object interpolate(double x) {
				return (x - a) / db;
			}
		};
	}
}
