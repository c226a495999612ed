/*
 * Builds an interpolator along the shortest great-circle arc between two degree coordinates: t = 0
 * gives a, and t = 1 gives b.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;

import com.ibm.rave.core.internal.math.Trigonometry;
import com.ibm.rave.core.interpolate.Interpolator;

/**
 * Interpolation along the great circle between two [longitude, latitude] points in degrees.
 */
public final class SphericalInterpolation {

	private SphericalInterpolation() {
	}

	public static Interpolator<double[]> newInterpolator(double[] a, double[] b) {
		// d is the arc angle from the haversine formula, and kx, ky hold each endpoint's x and y
		// on the unit sphere.
		final double x0 = a[0] * radians, y0 = a[1] * radians, x1 = b[0] * radians, y1 = b[1] * radians,
				cy0 = Math.cos(y0), sy0 = Math.sin(y0), cy1 = Math.cos(y1), sy1 = Math.sin(y1),
				kx0 = cy0 * Math.cos(x0), ky0 = cy0 * Math.sin(x0), kx1 = cy1 * Math.cos(x1),
				ky1 = cy1 * Math.sin(x1),
				d = 2 * Math.asin(Math.sqrt(Trigonometry.haversin(y1 - y0) + cy0 * cy1
						* Trigonometry.haversin(x1 - x0))), k = 1 / Math.sin(d);
		// Identical points give a constant result, avoiding k = 1/sin 0.
		if (d == 0) {
			return t -> new double[] { x0 * degrees, y0 * degrees };
		}
		return t -> {
			// Spherical linear interpolation: weights sin((1−t)d)/sin d and sin(td)/sin d blend
			// the two unit vectors, and t = 0.5 weighs them equally.
			double B = Math.sin(t *= d) * k, A = Math.sin(d - t) * k, x = A * kx0 + B * kx1,
					y = A * ky0 + B * ky1, z = A * sy0 + B * sy1;
			return new double[] { Math.atan2(y, x) * degrees, Math.atan2(z, Math.sqrt(x * x + y * y)) * degrees };
		};
	}
}
