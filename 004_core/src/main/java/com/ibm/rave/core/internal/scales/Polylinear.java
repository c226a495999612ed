/*
 * Builds a piecewise scale from the domain and range. Neighbouring entries form matching segments,
 * each with its own uninterpolator and interpolator. An input is mapped through the segment that
 * bisection finds for it.
 */
package com.ibm.rave.core.internal.scales;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;
import java.util.List;

@FunctionClass("getValue")
public class Polylinear implements LinearValueFunction {

	@Override
	public SingleValueFunction<Object, Object> getValue(List<Object> domain, List<Object> range,
			InterpolatorFactory<Object> uninterpolate, InterpolatorFactory<Object> interpolate) {
		return new PolylinearValuefunction(domain, range, uninterpolate, interpolate);
	}

	public class PolylinearValuefunction implements SingleValueFunction<Object, Object> {

		/**
		 * Entry j maps between domain[j] and domain[j + 1], paired with range[j] and range[j + 1].
		 */
		List<Interpolator<?>> uninterpolators = new ArrayList<Interpolator<?>>();
		List<Interpolator<?>> interpolators = new ArrayList<Interpolator<?>>();
		int lastSegment;
		ArrayEx<Object> domain;
		ArrayEx<Object> range;

		public PolylinearValuefunction(List<Object> inDomain, List<Object> inRange,
				InterpolatorFactory<Object> uninterpolate, InterpolatorFactory<Object> interpolate) {

			domain = new ArrayEx<Object>();
			for (Object o : inDomain) {
				domain.add(o);
			}
			range = new ArrayEx<Object>();
			for (Object o : inRange) {
				range.add(o);
			}

			// lastSegment is the number of segments and is set by the shorter list; 3 domain
			// values and 2 range values give 1 segment.
			lastSegment = Math.min(domain.size(), range.size()) - 1;
			// A descending domain is reversed together with the range: [10, 5, 0] with [a, b, c]
			// becomes [0, 5, 10] with [c, b, a], so bisection sees ascending values.
			if (ObjectConverter.toDouble(domain.get(lastSegment)) < ObjectConverter.toDouble(domain.get(0))) {
				domain = domain.slice().reverse();
				range = range.slice().reverse();
			}
			for (int j = 1; j <= lastSegment; j++) {
				uninterpolators.add(uninterpolate.create(domain.get(j - 1), domain.get(j)));
				interpolators.add(interpolate.create(range.get(j - 1), range.get(j)));
			}

		}

		@Override
		public Object getValue(Object x) {
			// Bisection is bounded to 1 through lastSegment, so j is always a valid segment index;
			// with domain [0, 5, 10] and x = 7, j is 1, the 5-to-10 segment.
			int j = Rave.bisect.bisect(domain, x, 1, lastSegment) - 1;

			Object value = interpolators.get(j).interpolate(
					ObjectConverter.toDouble(uninterpolators.get(j).interpolate(ObjectConverter.toDouble(x))));
			return value;
		}

	}

}
