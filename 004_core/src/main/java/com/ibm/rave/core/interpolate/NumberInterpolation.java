/*
 * Singleton factory that blends two values as doubles.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class NumberInterpolation implements InterpolatorFactory<Object>
{

	public static final NumberInterpolation INSTANCE = new NumberInterpolation();

	private NumberInterpolation()
	{

	}

	@SwiftMethodOverload(skipOverloads={"Bool"})
	@Override 
	public final Interpolator<Number> create(Object a, Object b)
	{
		// Both ends are converted once up front. The form da*(1-t)+db*t lands exactly on db at t 1
		// when da is finite, and 10 to 20 at t 0.25 gives 12.5.
		final double da = ObjectConverter.toDouble(a);
		final double db = ObjectConverter.toDouble(b);
		return new Interpolator<Number>()
		{
			@Override
			public Number interpolate(double t)
			{
				return da * (1.0 - t) + db * t;
			}
		};
	}
}
