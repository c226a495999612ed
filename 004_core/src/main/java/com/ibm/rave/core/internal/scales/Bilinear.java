/*
 * Builds a scale function from the first two entries of the domain and the range. Each input is
 * converted to a double and put through the uninterpolator built on domain[0] and domain[1]. The
 * resulting double then goes through the interpolator built on range[0] and range[1].
 */
package com.ibm.rave.core.internal.scales;

import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

public class Bilinear implements LinearValueFunction {

	@Override
	public SingleValueFunction<Object, Object> getValue(List<Object> domain, List<Object> range,
			InterpolatorFactory<Object> uninterpolate, InterpolatorFactory<Object> interpolate) {
		return new BilinearValuefunction(domain, range, uninterpolate, interpolate);
	}

	public class BilinearValuefunction implements SingleValueFunction<Object, Object> {
		Interpolator<?> uninterpolator;
		Interpolator<?> interpolator;

		private BilinearValuefunction(List<Object> domain, List<Object> range,
				InterpolatorFactory<Object> uninterpolate, InterpolatorFactory<Object> interpolate) {
			// Domain and range each need at least two entries, or get(1) throws.
			uninterpolator = uninterpolate.create(domain.get(0), domain.get(1));
			interpolator = interpolate.create(range.get(0), range.get(1));
		}

		@Override
		public Object getValue(Object x) {
			// Suppose the uninterpolator maps 5 in [0, 10] to 0.5 and the interpolator is linear
			// over [0, 100]. Then getValue(5) returns 50.
			return interpolator.interpolate(ObjectConverter
					.toDouble(uninterpolator.interpolate(ObjectConverter.toDouble(x))));
		}
	}

}
