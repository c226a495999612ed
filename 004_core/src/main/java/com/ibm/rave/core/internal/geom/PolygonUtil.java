package com.ibm.rave.core.internal.geom;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.List;

/**
 * Line intersection, for polygon clipping and the rounded corners of arcs.
 */
public final class PolygonUtil {

	private PolygonUtil() {
	}

	/**
	 * @return the [x, y] point where the line through c and d crosses the line through a and b;
	 *         NaN or infinite coordinates when the lines are parallel
	 */
	public static List<Double> polygonIntersect(List<? extends Number> c, List<? extends Number> d,
			List<? extends Number> a, List<? extends Number> b) {
		double[] p = intersect(c.get(0).doubleValue(), c.get(1).doubleValue(), d.get(0).doubleValue(), d.get(1).doubleValue(),
				a.get(0).doubleValue(), a.get(1).doubleValue(), b.get(0).doubleValue(), b.get(1).doubleValue());
		return new ArrayEx<Double>(new Double[] { p[0], p[1] });
	}

	/**
	 * @return the point where the line through (cx, cy) and (dx, dy) crosses the line through
	 *         (ax, ay) and (bx, by), as for {@link #polygonIntersect}
	 */
	public static double[] intersect(double cx, double cy, double dx, double dy, double ax, double ay, double bx, double by) {
		double x21 = dx - cx, y21 = dy - cy, x43 = bx - ax, y43 = by - ay;
		double ua = (x43 * (cy - ay) - y43 * (cx - ax)) / (y43 * x21 - x43 * y21);
		return new double[] { cx + ua * x21, cy + ua * y21 };
	}
}
