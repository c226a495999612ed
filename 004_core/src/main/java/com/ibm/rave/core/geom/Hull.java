/*
 * Computes the convex hull of a list of Points with a monotone chain. Coordinates are read through
 * the fx and fy accessors, and the copies are sorted by x, then y. geom_hullUpper builds the upper
 * chain, and running it again on copies with y negated gives the lower chain. The two index chains
 * are joined and mapped back to the original Point objects.
 */
package com.ibm.rave.core.geom;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.math.Trigonometry;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;

import java.util.List;

@FunctionClass("hull")
public class Hull {
	
	@FunctionClass("getValue")
    @SwiftClosure("getValue")
	public interface HullFunction {
		public Object getValue(Point data, int i);
	}
	
	/**
	 * Working copy of one vertex; index keeps its position in the input list, so hull results can
	 * be mapped back to the caller's Points.
	 */
	private class HullPoint {
		double x;
		double y;
		int index;
		
		public ArrayEx<Double> toDoubleArray() {			
			return new ArrayEx<Double>(new Double[] {x, y});
		}
	}
	
	public ArrayEx<Point> hull(List<Point> vertices) {
		if (vertices == null) {
			return new ArrayEx<Point>();
		}
		// Fewer than three points give an empty result, not the points themselves.
		if (vertices.size() < 3) {
			return new ArrayEx<Point>();
		}

		int n = vertices.size();
		ArrayEx<HullPoint> points = new ArrayEx<HullPoint>();
		ArrayEx<HullPoint> flippedPoints = new ArrayEx<HullPoint>();
		for (int i = 0; i < n; i++) {
			HullPoint p = new HullPoint();
			p.x = ObjectConverter.toDouble(fx.getValue(vertices.get(i), i));
			p.y = ObjectConverter.toDouble(fy.getValue(vertices.get(i), i));
			p.index = i;
			points.push(p);
		}
		// geom_hullUpper needs this order, and flippedPoints copies it, so lower-chain indices
		// also index points.
		points.sort(geom_hullOrder);

		for (int i = 0; i < n; i++) {
			HullPoint p = new HullPoint();
			p.x = points.get(i).x;
			p.y = -points.get(i).y;
			flippedPoints.push(p);
		}
		ArrayEx<Integer> upper = geom_hullUpper(points);
		ArrayEx<Integer> lower = geom_hullUpper(flippedPoints);
		int skipLeft = 0;
		int skipRight = 0;

		// Both chains keep sorted index 0 first and end with n - 1. These tests therefore skip the
		// shared leftmost and rightmost points in the lower chain, so they are not listed twice.
		if ((lower.get(0) == null && upper.get(0) == null) || ObjectConverter.toInt(lower.get(0)) == ObjectConverter.toInt(upper.get(0)))
			skipLeft = 1;
		if ((lower.get(lower.size() - 1) == null && upper.get(upper.size() - 1) == null) || ObjectConverter.toInt(lower.get(lower.size() - 1)) == ObjectConverter
				.toInt(upper.get(upper.size() - 1)))
			skipRight = 1;

		ArrayEx<Point> polygon = new ArrayEx<Point>();
		for (int i = upper.size() - 1; i >= 0; i--) {
			HullPoint upperPoint = points.get(upper.get(i));
			polygon.push(vertices.get(upperPoint.index));
		}

		for (int i = skipLeft; i < lower.size() - skipRight; i++) {
			HullPoint lowerPoint = points.get(lower.get(i));
			polygon.push(vertices.get(lowerPoint.index));
		}
		return polygon;
	}

	private HullFunction fx = FX_COMP_FN;
	private HullFunction fy = FY_COMP_FN;
	/**
	 * xVal and yVal hold whatever was last set, a number or a function, for the getters; hull
	 * itself calls fx and fy.
	 */
	private Object xVal = fx;
	private Object yVal = fy;
	
	public Object x() {
		return xVal;
	}
	
	public Hull x(double x) { // convenience
		fx = new HullFunction() {
			@Override
			public Object getValue(Point data, int i) {
				if (data == null) {
					return Lang.undefined();
				}
				return x;
			}
		};
		xVal = x;
		return this;
	}
	
	public Hull x(HullFunction x) {
		fx = x;
		xVal = x;
		return this;
	}
	
	public Object y() {
		return yVal;
	}
	
	public Hull y(double y) { // convenience
		fy = new HullFunction() {
			@Override
			public Object getValue(Point data, int i) {
				if (data == null) {
					return Lang.undefined();
				}
				return y;
			}
		};
		yVal = y;
		return this;
	}
	
	public Hull y(HullFunction y) {
		fy = y;
		yVal = y;
		return this;
	}
	
	/**
	 * Returns the upper convex hull of a pre-sorted array of {@code HullPoint}s. The hull is returned as an array of vertex indexes from the input array.
	 */
	private static ArrayEx<Integer> geom_hullUpper(ArrayEx<HullPoint> points) {
		int n = points.size();

		// Compute the upper hull of the sorted point list
		ArrayEx<Integer> hull = new ArrayEx<Integer>(new Integer[] {0, 1});
		// hs is the live length of the chain; set overwrites entries past it left by earlier pops,
		// and slice drops the stale tail.
		int hs = 2;
		for (int i = 2; i < n; i++) {
			// Pops the last point while its turn with the new point is not positive per cross2d,
			// so collinear points are dropped too.
			while (hs > 1 && Trigonometry.cross2d(points.get(hull.get(hs - 2)).toDoubleArray(), points.get(hull.get(hs - 1)).toDoubleArray(), points.get(i).toDoubleArray()) <= 0)
				--hs;
			hull.set(hs++, i);
		}

		return hull.slice(0, hs);
	}

	static Comparator<HullPoint> geom_hullOrder = new Comparator<HullPoint>() {
		@Override
		public int compare(HullPoint a, HullPoint b) {
			int val = Double.compare(a.x, b.x);
			if (val != 0) {
				return val;
			}
			return Double.compare(a.y, b.y);
		}
	};
	
	private static final HullFunction FX_COMP_FN = new HullFunction() {
		@Override
        public Object getValue(Point data, int i) {
            return data.getX();
        }
	};
	
	private static final HullFunction FY_COMP_FN = new HullFunction() {
		@Override
        public Object getValue(Point data, int i) {
            return data.getY();
        }
	};
}
