/*
 * List of [x, y] coordinate lists forming a polygon, with shoelace area, centroid, and
 * Sutherland–Hodgman clipping of a subject against this polygon. A ring counts as closed when its
 * first and last points match. clip then ignores the repeated point and closes its result the same
 * way. No method changes this list.
 */
package com.ibm.rave.core.geom;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geom.PolygonUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends ArrayList<List<? extends Number>> {
	private static void addCollection(List<List<? extends Number>> coordinates1, List<List<? extends Number>> coordinates2) {
		int index = 0;
		while (index < coordinates2.size()) {
			coordinates1.add(coordinates2.get(index));
			index++;
		}
	}
	
	public Polygon(List<List<? extends Number>> coordinates) {
		super();
		addCollection(this, coordinates);
	}
	
	/**
	 * Walks the edges from the last vertex to the first and onward, summing a.y·b.x − a.x·b.y. For
	 * example, the square (0,0),(1,0),(1,1),(0,1) gives −1. An empty polygon fails on get(-1).
	 */
	public double area() {
		int i = -1;
		int n = this.size();
		List<? extends Number> b = this.get(n - 1);
		double area = 0.0;
		
		while (++i < n) {
			List<? extends Number> a = b;
			b = this.get(i);
			area += a.get(1).doubleValue() * b.get(0).doubleValue() - a.get(0).doubleValue() * b.get(1).doubleValue();
		}
		
		return area * 0.5;
	}
	
	public List<Double> centroid(){
		int i = -1;
		int n = this.size();
		double x = 0.0;
		double y = 0.0;
		List<? extends Number> b = this.get(n - 1);
		double c = 0.0;
		// The minus sign undoes area's sign convention. A zero-area polygon makes k infinite and
		// the result non-finite.
		double k = -1.0 / (6.0 * area());
		
		while (++i < n) {
			List<? extends Number> a = b;
			b = this.get(i);
			c = a.get(0).doubleValue() * b.get(1).doubleValue() - b.get(0).doubleValue() * a.get(1).doubleValue();
			x += (a.get(0).doubleValue() + b.get(0).doubleValue()) * c;
			y += (a.get(1).doubleValue() + b.get(1).doubleValue()) * c;
		}
		
		return new ArrayEx<Double>(new Double[] { x * k, y * k });
	}
	
	/**
	 * Same sums as centroid() but scaled by the caller's k instead of the area-derived one.
	 */
	public List<Double> centroid(double k) {
		int i = -1;
		int n = this.size();
		double x = 0.0;
		double y = 0.0;
		List<? extends Number> b = this.get(n - 1);
		double c = 0.0;
		
		while (++i < n) {
			List<? extends Number> a = b;
			b = this.get(i);
			c = a.get(0).doubleValue() * b.get(1).doubleValue() - b.get(0).doubleValue() * a.get(1).doubleValue();
			x += (a.get(0).doubleValue() + b.get(0).doubleValue()) * c;
			y += (a.get(1).doubleValue() + b.get(1).doubleValue()) * c;
		}
		
		return new ArrayEx<Double>(new Double[] { x * k, y * k });
	}

	public List<List<? extends Number>> clip(List<List<? extends Number>> subject) {
		boolean closed = geom_polygonClosed(subject);

		int i = -1;
		int n = this.size();
		
		List<List<? extends Number>> input;
		List<? extends Number> a;
		List<? extends Number> b;
		List<List<? extends Number>> _subject = subject;

		int j = 0;
		int m = 0;
		List<? extends Number> c;
		List<? extends Number> d;

		// Dropping a closed clip ring's repeated point keeps the wrap-around edge from being used
		// twice.
		if (geom_polygonClosed(this)) {
			--n;
		}
		a = this.get(n - 1);
		// Each pass clips the subject against edge a→b; once the subject is empty, the remaining
		// edges are skipped.
		while (++i < n && !_subject.isEmpty()) {
			input = new ArrayList<List<? extends Number>>();
			for (List<? extends Number> val : _subject) {
				input.add(val);
			}
			_subject = new ArrayEx<List<? extends Number>>();
			b = this.get(i);
			m = input.size();
			// For a closed subject, the duplicate last point is left out, and c starts at the last
			// real point so the first edge tested wraps around.
			if (closed) {
				--m;
			}
			c = input.get(m - 1);
			j = -1;
			while (++j < m) {
				d = input.get(j);
				// Both ends inside keeps d; entering adds the crossing, then d; leaving adds only
				// the crossing; both ends outside adds nothing.
				if (geom_polygonInside(d, a, b)) {
					if (!geom_polygonInside(c, a, b)) {
						_subject.add(PolygonUtil.polygonIntersect(c, d, a, b));
					}
					_subject.add(d);
				} else if (geom_polygonInside(c, a, b)) {
					_subject.add(PolygonUtil.polygonIntersect(c, d, a, b));
				}
				c = d;
			}
			if (closed && !_subject.isEmpty()) {
				_subject.add(_subject.get(0));
			}
			a = b;
		}
		return _subject;
	}

	/**
	 * Strict cross-product sign test. With a = (0,0) and b = (1,0), p = (0,-1) is inside, and
	 * points on the line count as outside.
	 */
	private static boolean geom_polygonInside(List<? extends Number> p, List<? extends Number> a, List<? extends Number> b) {
		return (b.get(0).doubleValue() - a.get(0).doubleValue()) * (p.get(1).doubleValue() - a.get(1).doubleValue()) < (b.get(1).doubleValue() - a.get(1).doubleValue())
				* (p.get(0).doubleValue() - a.get(0).doubleValue());
	}

	private static boolean geom_polygonClosed(List<List<? extends Number>> subject) {
		List<? extends Number> a = subject.get(0);
		List<? extends Number> b = subject.get(subject.size() - 1);
		// Each difference is tested for truth, so the ring counts as closed only when both
		// coordinates match exactly.
		return !(ObjectConverter.toBoolean(a.get(0).doubleValue() - b.get(0).doubleValue()) || ObjectConverter.toBoolean(a.get(1).doubleValue() - b.get(1).doubleValue()));
	}

}
