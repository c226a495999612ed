/*
 * Singleton factory that hands every endpoint pair to the shared Interpolators registry, which
 * picks the interpolator.
 */
package com.ibm.rave.core.interpolate;

public class Interpolate implements InterpolatorFactory<Object> {

	public static final Interpolate INSTANCE = new Interpolate();
	
	private Interpolate(){
		
	}

	@Override
	public Interpolator<?> create(Object a, Object b) {
		return Interpolators.INSTANCE.getInterpolator(a, b);
	}
}
