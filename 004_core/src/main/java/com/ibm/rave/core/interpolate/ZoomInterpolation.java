/*
 * Builds interpolators that move a view point smoothly from one point to another, where x and y
 * are the view center and z is the view width. create precomputes the distance between the two
 * centers and the hyperbolic parameters r0 and r1 once. The returned interpolator reuses these
 * captured values for every t it is given. It also carries a duration, so callers can time the
 * whole transition in step with the path length.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.geom.Point3;
import com.ibm.rave.core.internal.math.Trigonometry;
import com.ibm.rave.core.internal.util.MathUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class ZoomInterpolation implements InterpolatorFactory<Point3> {
	public final static ZoomInterpolation INSTANCE = new ZoomInterpolation();
	private final static double SQRT2 = MathUtil.SQRT2;
	private final static double TWO = 2d;
	private final static double FOUR = 4d;
	
	@Override
	public final ZoomInterpolator create (Point3 start, Point3 end) {
		double ux0 = start.getX();
		double uy0 = start.getY();
		double w0 = start.getZ();
			
		double ux1 = end.getX();
		double uy1 = end.getY();
		double w1 = end.getZ();
		
		final double dx = ux1 - ux0;
		final double dy = uy1 - uy0;
		final double d2 = dx * dx + dy * dy;
		final double d1 = Math.sqrt(d2);
		// b0 and b1 are the per-endpoint terms that set where the zoom curve starts and ends along
		// the hyperbolic path.
		final double b0 = (w1 * w1 - w0 * w0  + FOUR * d2) / ( TWO * w0 * TWO * d1);
    	final double b1 = (w1 * w1 - w0 * w0  - FOUR  * d2) / ( TWO * w1 * TWO * d1);
    	final double r0 = Math.log(Math.sqrt(b0 * b0 + 1) - b0);
    	final double r1 = Math.log(Math.sqrt(b1 * b1 + 1) - b1);
    	final double dr = r1 - r0;
		// S is the path length in s units: dr is used when ObjectConverter.toBoolean(dr) is true,
		// otherwise log(w1/w0).
		final double S = (ObjectConverter.toBoolean(dr) ? dr : Math.log(w1 / w0)) / SQRT2;
		final ZoomInterpolator interpolate = new ZoomInterpolator(){
			@Override
			public Point3 interpolate(double t) {
				// Scaling by S maps t=0 to the start and t=1 to the end of the path.
				final double s = t * S;
				final Point3 point;
				if (ObjectConverter.toBoolean(dr)) {
					final double coshr0 = Trigonometry.cosh(r0);
	    			// u is the fraction of the straight start-to-end offset covered so far; at t=0
	    			// it becomes cosh(r0)tanh(r0)-sinh(r0)=0, so the start center is returned.
	    			final double u = w0 / (2 * d1) * (coshr0 * Trigonometry.tanh(SQRT2 * s + r0 ) - Trigonometry.sinh(r0));
	    			point = new Point3(ux0 + u * dx, uy0 + u * dy, w0 * coshr0 / Trigonometry.cosh(SQRT2 * s + r0 ));
				} else {
					// In the pure-zoom branch the center moves linearly and the width scales
					// exponentially; at t=1 this gives w0*exp(log(w1/w0))=w1.
					point = new Point3(ux0 + t * dx, uy0 + t * dy, w0 * Math.exp(SQRT2 * s));
				}
				return point;
			}
		};
		// Duration is in milliseconds, so a path of length S=0.5 gives 500.
		interpolate.duration = S * 1000d;
		return interpolate;
	}
	
	@FunctionClass(value="interpolate", force = true)
	public static abstract class ZoomInterpolator implements Interpolator<Point3> {
		/**
		 * duration of interpolations
		 */
		public double duration;
		
		@Override
		public abstract Point3 interpolate(double t);
	}
}
