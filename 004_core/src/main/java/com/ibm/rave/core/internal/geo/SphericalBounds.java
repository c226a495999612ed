/*
 * Computes the longitude/latitude bounding box of GeoJSON geometry by acting as its own stream
 * listener. Each point, line or ring updates λ0/λ1 and the running latitude extremes φ0/φ1, and
 * records a longitude range. calculateBounds merges the ranges sorted by start, then takes the
 * box's longitudes as the complement of the widest gap between them. Polygon points also go to an
 * AreaStream. The sign of its ring sum, together with the accumulated longitude change dλSum,
 * decides when a polygon reaches a pole or covers the whole globe. calculateBounds resets the
 * state, so it must be the entry point.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;

import java.util.ArrayList;
import java.util.List;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;

/**
 * Spherical bounding box [[west, south], [east, north]] in degrees. Edges bulge toward the poles
 * along great circles; a box that crosses the antimeridian has west greater than east.
 */
public class SphericalBounds implements StreamListener {

	/**
	 * λ_ is the previous point's longitude, λ__ and φ__ are the first point of the current ring,
	 * and dλSum is the ring's accumulated longitude change.
	 */
	private double λ0, φ0, λ1, φ1, λ_, λ__, φ__, dλSum;
	/**
	 * p0 is the previous point's unit vector, null at the start of a line; range is the range
	 * added last, which setRange updates in place.
	 */
	private double[] p0, range;
	private final List<double[]> ranges = new ArrayList<double[]>();
	private final SphericalArea.AreaStream area = new SphericalArea.AreaStream();
	private boolean inLine, inPolygon;

	public double[][] calculateBounds(JSONObject g) {
		// Starts from an empty box, with minima at +∞ and maxima at −∞.
		φ1 = λ1 = -(λ0 = φ0 = Double.POSITIVE_INFINITY);
		ranges.clear();
		range = null;
		Stream.INSTANCE.stream(g, this);
		int n = ranges.size();
		if (n > 0) {
			ranges.sort((a, b) -> Double.compare(a[0], b[0]));
			List<double[]> merged = new ArrayList<double[]>();
			double[] a = ranges.get(0), b;
			merged.add(a);
			for (int i = 1; i < n; ++i) {
				b = ranges.get(i);
				// Overlapping ranges merge: a is extended at either end only when that widens it,
				// measured eastward from a[0].
				if (within(b[0], a) || within(b[1], a)) {
					if (angle(a[0], b[1]) > angle(a[0], a[1])) {
						a[1] = b[1];
					}
					if (angle(b[0], a[1]) > angle(a[0], a[1])) {
						a[0] = b[0];
					}
				} else {
					merged.add(a = b);
				}
			}
			// The widest gap between merged ranges is the part of the globe left out.
			double best = Double.NEGATIVE_INFINITY, dλ;
			n = merged.size() - 1;
			a = merged.get(n);
			// a starts as the last merged range, so the gaps wrap around the globe. The widest
			// gap's far side becomes west (λ0) and its near side east (λ1). Example: ranges
			// [10,20] and [100,120] leave gaps of 250 and 80, giving west 10 and east 120.
			for (int i = 0; i <= n; a = b, ++i) {
				b = merged.get(i);
				if ((dλ = angle(a[1], b[0])) > best) {
					best = dλ;
					λ0 = b[0];
					λ1 = a[1];
				}
			}
		}
		// Input with no points leaves a bound infinite and yields NaN corners.
		return λ0 == Double.POSITIVE_INFINITY || φ0 == Double.POSITIVE_INFINITY
				? new double[][] { { Double.NaN, Double.NaN }, { Double.NaN, Double.NaN } }
				: new double[][] { { λ0, φ0 }, { λ1, φ1 } };
	}

	private static double angle(double a, double b) {
		// Eastward angle from a to b, in [0, 360) for inputs within one turn; e.g. angle(170,
		// -170) = 20.
		return (b -= a) < 0 ? b + 360 : b;
	}

	private static boolean within(double x, double[] r) {
		// A range with r[0] > r[1] crosses the antimeridian, so x is inside when it lies outside
		// the gap between the two values.
		return r[0] <= r[1] ? r[0] <= x && x <= r[1] : x < r[0] || r[1] < x;
	}

	public void point(double λ, double φ, double z) {
		if (inPolygon) {
			if (p0 != null) {
				double dλ = λ - λ_;
				// Accumulates the longitude change between consecutive ring points; lineEnd and
				// polygonEnd test the size and sign of this total.
				dλSum += Math.abs(dλ) > 180 ? dλ + (dλ > 0 ? 360 : -360) : dλ;
			} else {
				λ__ = λ;
				φ__ = φ;
			}
			// The area stream sees the same ring, so polygonEnd can check whether the rings'
			// signed area sums below zero.
			area.point(λ, φ, z);
			linePoint(λ, φ);
		} else if (inLine) {
			linePoint(λ, φ);
		} else {
			newRange(λ, φ);
		}
	}

	private void newRange(double λ, double φ) {
		ranges.add(range = new double[] { λ0 = λ, λ1 = λ });
		φ0 = Math.min(φ0, φ);
		φ1 = Math.max(φ1, φ);
	}

	private void linePoint(double λ, double φ) {
		double[] p = SphericalUtil.cartesian(λ * radians, φ * radians);
		if (p0 != null) {
			// normal is perpendicular to the segment's great circle; crossing a horizontal vector
			// built from it with normal yields inflection, the point where that great circle
			// reaches an extreme latitude.
			double[] normal = SphericalUtil.cross(p0, p),
					inflection = SphericalUtil.cross(new double[] { normal[1], -normal[0], 0 }, normal);
			SphericalUtil.normalize(inflection);
			inflection = SphericalUtil.spherical(inflection);
			double dλ = λ - λ_, s = dλ > 0 ? 1 : -1, λi = inflection[0] * degrees * s;
			boolean antimeridian = Math.abs(dλ) > 180;
			// When the inflection longitude lies between the endpoints (direction s, with the test
			// flipped for an antimeridian crossing), the arc bulges north to the inflection's
			// latitude. The second test checks the opposite longitude for a bulge south; otherwise
			// the endpoint's latitude suffices.
			if (antimeridian ^ (s * λ_ < λi && λi < s * λ)) {
				φ1 = Math.max(φ1, inflection[1] * degrees);
			} else if (antimeridian ^ (s * λ_ < (λi = (λi + 360) % 360 - 180) && λi < s * λ)) {
				φ0 = Math.min(φ0, -inflection[1] * degrees);
			} else {
				φ0 = Math.min(φ0, φ);
				φ1 = Math.max(φ1, φ);
			}
			// For a segment crossing the antimeridian, or a box already crossing it (λ1 < λ0),
			// only one side grows, and only if that widens the span eastward from λ0.
			if (antimeridian) {
				if (λ < λ_) {
					if (angle(λ0, λ) > angle(λ0, λ1)) {
						λ1 = λ;
					}
				} else if (angle(λ, λ1) > angle(λ0, λ1)) {
					λ0 = λ;
				}
			} else if (λ1 >= λ0) {
				λ0 = Math.min(λ0, λ);
				λ1 = Math.max(λ1, λ);
			} else if (λ > λ_) {
				if (angle(λ0, λ) > angle(λ0, λ1)) {
					λ1 = λ;
				}
			} else if (angle(λ, λ1) > angle(λ0, λ1)) {
				λ0 = λ;
			}
		} else {
			// The first point of a line starts a new range at its own longitude.
			newRange(λ, φ);
		}
		p0 = p;
		λ_ = λ;
	}

	public void lineStart() {
		if (inPolygon) {
			area.lineStart();
		}
		inLine = true;
	}

	public void lineEnd() {
		if (inPolygon) {
			// Revisits the ring's first point to close it, which adds the closing segment's
			// latitude bulge and longitude change.
			point(λ__, φ__, Double.NaN);
			area.lineEnd();
			// A ring that winds around a pole spans all longitudes.
			if (Math.abs(dλSum) > ε) {
				λ0 = -(λ1 = 180);
			}
		}
		setRange();
		inLine = false;
		p0 = null;
	}

	public void polygonStart() {
		inPolygon = true;
		dλSum = 0;
		area.polygonStart();
	}

	public void polygonEnd() {
		area.polygonEnd();
		inPolygon = false;
		// Rings summing below zero make the polygon span the whole globe. Otherwise, a positive or
		// negative longitude total extends the box to the north or south pole.
		if (area.ringSum.valueOf() < 0) {
			λ0 = -(λ1 = 180);
			φ0 = -(φ1 = 90);
		} else if (dλSum > ε) {
			φ1 = 90;
		} else if (dλSum < -ε) {
			φ0 = -90;
		}
		setRange();
	}

	private void setRange() {
		if (range != null) {
			range[0] = λ0;
			range[1] = λ1;
		}
	}

	public void sphere() {
		// A sphere adds a full range from -180 to 180, with latitudes from pole to pole.
		newRange(-180, -90);
		range[1] = λ1 = 180;
		φ1 = 90;
	}
}
