package com.ibm.rave.core.internal.interpolate;

import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class UninterpolateNumber implements InterpolatorFactory<Object> {

	public Interpolator<Object> create(Object av, Object bv) {
		final double a = ObjectConverter.toDouble(av);
		final double b = ObjectConverter.toDouble(bv);
		// Equal ends use 1 / b as the divisor: a = b = 4 gives db = 0.25, so x = 5 maps to 4.
		final double db = b - a != 0 ? b - a : 1 / b;
		return new Interpolator<Object>() {
			public Object interpolate(double x) {
				return (x - a) / db;
			}
		};
	}
}
