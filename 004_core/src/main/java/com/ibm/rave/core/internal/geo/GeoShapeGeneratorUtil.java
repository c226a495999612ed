package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.ε;
import static com.ibm.rave.core.internal.math.Trigonometry.τ;

import com.ibm.rave.core.arrays.Range;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Point generators for the circle and graticule shapes.
 */
public final class GeoShapeGeneratorUtil {

	private GeoShapeGeneratorUtil() {
	}

	/** Returns the [x, y] lines of a graticule for one x (or y) value. */
	public interface GraticuleValueFunction {
		ArrayEx<ArrayEx<Number>> getValue(double v);
	}

	/**
	 * Interpolates along the small circle of the given angular radius around [0, 0], in steps of
	 * precision (both in radians).
	 */
	public static GeoInterpolator newCircleInterpolator(final double radius, final double precision) {
		final double cr = Math.cos(radius), sr = Math.sin(radius);
		return (from, to, direction, listener) -> {
			double step = direction * precision, t, end;
			if (from != null) {
				t = circleAngle(cr, from);
				end = circleAngle(cr, to);
				if (direction > 0 ? t < end : t > end) {
					t += direction * τ;
				}
			} else {
				t = radius + direction * τ;
				end = radius - .5 * step;
			}
			for (; direction > 0 ? t > end : t < end; t -= step) {
				double[] p = SphericalUtil.spherical(new double[] { cr, -sr * Math.cos(t), -sr * Math.sin(t) });
				listener.point(p[0], p[1], Double.NaN);
			}
		};
	}

	// Angle of a point around the circle's centre, measured like the interpolation above.
	private static double circleAngle(double cr, double[] point) {
		double[] a = SphericalUtil.cartesian(point[0], point[1]);
		a[0] -= cr;
		SphericalUtil.normalize(a);
		double angle = Trigonometry.acos(-a[1]);
		return ((-a[2] < 0 ? -angle : angle) + τ - ε) % τ;
	}

	/** Meridians: for a given x, the points [x, y] from y0 to y1 in steps of dy. */
	public static GraticuleValueFunction graticuleX(double y0, double y1, double dy) {
		final ArrayEx<Number> ys = range(y0, y1, dy);
		return x -> {
			ArrayEx<ArrayEx<Number>> line = new ArrayEx<ArrayEx<Number>>();
			for (Number y : ys) {
				line.add(new ArrayEx<Number>(x, y));
			}
			return line;
		};
	}

	/** Parallels: for a given y, the points [x, y] from x0 to x1 in steps of dx. */
	public static GraticuleValueFunction graticuleY(double x0, double x1, double dx) {
		final ArrayEx<Number> xs = range(x0, x1, dx);
		return y -> {
			ArrayEx<ArrayEx<Number>> line = new ArrayEx<ArrayEx<Number>>();
			for (Number x : xs) {
				line.add(new ArrayEx<Number>(x, y));
			}
			return line;
		};
	}

	// start, start + step, ... below stop - ε, then stop itself.
	private static ArrayEx<Number> range(double start, double stop, double step) {
		ArrayEx<Number> r = Range.create(start, stop - ε, step);
		r.add(stop);
		return r;
	}
}
