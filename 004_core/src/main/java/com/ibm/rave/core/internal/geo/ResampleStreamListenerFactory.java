/*
 * Wraps a stream listener so that each incoming point is projected through the given
 * ResamplePointProjector. Inside lines, when the precision is positive, it inserts extra projected
 * points between consecutive points by recursive great-circle bisection. resample copies maxDepth
 * when it is called, so a later precision change does not affect wrappers already made. Each
 * wrapper keeps the previous point, as projected x0, y0, λ0 and unit vector a0, b0, c0. For
 * polygon rings it also keeps the ring's first point, so lineEnd can resample the closing segment.
 * resampleLineTo emits only inserted points; the caller emits each endpoint.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;

import com.ibm.rave.core.geo.StreamListener;

/**
 * Projects a stream and adds points along long projected segments, subdividing each segment at
 * its great-circle midpoint (up to 16 times) until the projected path is within the precision of
 * the true curve.
 */
public class ResampleStreamListenerFactory {

	/**
	 * Subdivision also continues while the endpoint unit vectors are more than 30° apart (dot
	 * product below about 0.866), even if the projected path already looks close enough.
	 */
	private static final double cosMinDistance = Math.cos(30 * radians);

	private final ResamplePointProjector project;
	/**
	 * δ2 is the squared precision in pixels; the default 0.5 is a precision of about 0.707.
	 */
	private double δ2 = .5;
	private int maxDepth = 16;

	public ResampleStreamListenerFactory(ResamplePointProjector p) {
		project = p;
	}

	public double precision() {
		return Math.sqrt(δ2);
	}

	/** Sets the precision in pixels; 0 turns resampling off. */
	public ResampleStreamListenerFactory precision(double p) {
		// Example: precision(2) stores δ2 = 4 with depth 16, while precision(0) stores δ2 = 0 with
		// depth 0, so point() only projects.
		maxDepth = (δ2 = p * p) > 0 ? 16 : 0;
		return this;
	}

	public StreamListener resample(final StreamListener stream) {
		final int depth = maxDepth;
		return new StreamListener() {
			private double λ00, φ00, x00, y00, a00, b00, c00, λ0, x0, y0, a0, b0, c0;
			private boolean inLine, inPolygon, firstOfRing;

			public void point(double λ, double φ, double z) {
				// Outside lines, or with resampling off, points are projected and passed on
				// without interpolation, and z is replaced by NaN.
				if (!inLine || depth == 0) {
					double[] p = project.project(λ, φ, z);
					stream.point(p[0], p[1], Double.NaN);
					return;
				}
				double[] c = SphericalUtil.cartesian(λ, φ), p = project.project(λ, φ, z);
				// After lineStart x0 is NaN, so for a line's first point d2 is NaN, the d2 > 4δ2
				// test fails and nothing is inserted. Arguments are evaluated left to right, so
				// the old previous point is passed before the assignments store the new one.
				resampleLineTo(x0, y0, λ0, a0, b0, c0, x0 = p[0], y0 = p[1], λ0 = λ, a0 = c[0], b0 = c[1],
						c0 = c[2], depth, stream);
				stream.point(x0, y0, Double.NaN);
				// The first point of each polygon ring is saved so lineEnd can close the ring.
				if (firstOfRing) {
					firstOfRing = false;
					λ00 = λ;
					φ00 = φ;
					x00 = x0;
					y00 = y0;
					a00 = a0;
					b00 = b0;
					c00 = c0;
				}
			}

			public void lineStart() {
				x0 = Double.NaN;
				inLine = true;
				firstOfRing = inPolygon;
				stream.lineStart();
			}

			public void lineEnd() {
				// Closes a polygon ring by resampling from its last point back to its first,
				// because Stream reports rings without a closing point. The first point itself is
				// not emitted again.
				if (inPolygon && depth > 0 && !firstOfRing) {
					resampleLineTo(x0, y0, λ0, a0, b0, c0, x00, y00, λ00, a00, b00, c00, depth, stream);
				}
				inLine = false;
				stream.lineEnd();
			}

			public void polygonStart() {
				inPolygon = true;
				stream.polygonStart();
			}

			public void polygonEnd() {
				inPolygon = false;
				stream.polygonEnd();
			}

			public void sphere() {
				stream.sphere();
			}
		};
	}

	private void resampleLineTo(double x0, double y0, double λ0, double a0, double b0, double c0, double x1,
			double y1, double λ1, double a1, double b1, double c1, int depth, StreamListener stream) {
		double dx = x1 - x0, dy = y1 - y0, d2 = dx * dx + dy * dy;
		// Recursion stops once the projected chord is at most twice the precision (d2 ≤ 4δ2) or
		// depth runs out. depth-- lowers this call's copy, which both halves then share.
		if (d2 > 4 * δ2 && depth-- > 0) {
			// The great-circle midpoint is the normalized sum of the endpoint unit vectors. Near a
			// pole (|c| ≈ 1), or when both longitudes match, the mean of λ0 and λ1 is used instead
			// of atan2.
			double a = a0 + a1, b = b0 + b1, c = c0 + c1, m = Math.sqrt(a * a + b * b + c * c),
					φ2 = Math.asin(c /= m),
					λ2 = Math.abs(Math.abs(c) - 1) < ε || Math.abs(λ0 - λ1) < ε ? (λ0 + λ1) / 2 : Math.atan2(b, a);
			double[] p = project.project(λ2, φ2, Double.NaN);
			double x2 = p[0], y2 = p[1], dx2 = x2 - x0, dy2 = y2 - y0, dz = dy * dx2 - dx * dy2;
			// Splits in three cases: the projected midpoint lies more than the precision from the
			// chord (dz²/d2 is its squared perpendicular distance); its position along the chord
			// is outside 0.2 to 0.8; or the endpoints are over 30° apart.
			if (dz * dz / d2 > δ2 || Math.abs((dx * dx2 + dy * dy2) / d2 - .5) > .3
					|| a0 * a1 + b0 * b1 + c0 * c1 < cosMinDistance) {
				// a and b are normalized inside this argument list, so the second call also
				// receives the unit midpoint; c was already divided by m.
				resampleLineTo(x0, y0, λ0, a0, b0, c0, x2, y2, λ2, a /= m, b /= m, c, depth, stream);
				stream.point(x2, y2, Double.NaN);
				resampleLineTo(x2, y2, λ2, a, b, c, x1, y1, λ1, a1, b1, c1, depth, stream);
			}
		}
	}
}
