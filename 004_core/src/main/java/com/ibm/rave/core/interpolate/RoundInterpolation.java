/*
 * Singleton factory that blends linearly like the number factory but rounds each value to the
 * nearest whole number.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class RoundInterpolation implements InterpolatorFactory<Object> {
	
	public static final RoundInterpolation INSTANCE = new RoundInterpolation();
	
	@SwiftMethodOverload(skipOverloads={"Bool"})
	@Override
	public final Interpolator<Number> create(Object a, Object b){
		final double da = ObjectConverter.toDouble(a);
		// db holds the difference, not the end value: 0 to 10 at t 0.26 gives 2.6, which is
		// returned as the long 3.
		final double db = ObjectConverter.toDouble(b)-da;
		return new Interpolator<Number>(){
			@Override
			public Number interpolate(double t) {
				return Math.round(da + db*t); 
			}
		};
	}
}
