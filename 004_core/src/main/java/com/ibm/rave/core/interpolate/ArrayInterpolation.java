/*
 * Interpolates two arrays element by element up to the shorter length; positions beyond that hold
 * the longer array's elements unchanged.
 */
package com.ibm.rave.core.interpolate;

public class ArrayInterpolation implements InterpolatorFactory<Object[]>
{
	public static final ArrayInterpolation INSTANCE = new ArrayInterpolation();
	@Override
	public final Interpolator<Object[]> create(Object[] a, Object[] b) {
		final int na = a.length;
		final int nb = b.length;
		final int n0 = Math.min(na,nb);
		int i = 0;
		final Interpolator<?>[] x = new Interpolator[n0];
		Object[] c = new Object[Math.max(na,nb)];
		for(i=0;i<n0;++i)
		{
			x[i] = Interpolators.INSTANCE.getInterpolator(a[i], b[i]);
		}
		for(;i<na;++i) c[i] = a[i];
		for(;i<nb;++i) c[i] = b[i];
		return new Interpolator<Object[]>(){
			@Override
			public Object[] interpolate(double t) {
				for(int i=0;i<n0;++i)
					c[i] = x[i].interpolate(t);
				// The same array c is refilled and returned on every call, so each call overwrites
				// the results of the one before.
				return c;
			}
		};
	}
}
