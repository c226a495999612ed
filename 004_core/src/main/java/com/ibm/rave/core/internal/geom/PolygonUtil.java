package com.ibm.rave.core.internal.geom;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.List;

/**
 * Line intersection for polygon clipping.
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
		double x1 = c.get(0).doubleValue(), x3 = a.get(0).doubleValue(), x21 = d.get(0).doubleValue() - x1,
				x43 = b.get(0).doubleValue() - x3, y1 = c.get(1).doubleValue(), y3 = a.get(1).doubleValue(),
				y21 = d.get(1).doubleValue() - y1, y43 = b.get(1).doubleValue() - y3;
		double ua = (x43 * (y1 - y3) - y43 * (x1 - x3)) / (y43 * x21 - x43 * y21);
		return new ArrayEx<Double>(new Double[] { x1 + ua * x21, y1 + ua * y21 });
	}
}
