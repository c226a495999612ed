/*
 * Builds SVG path data for one ring sector (pie slice or donut segment) per datum. getValue reads
 * inner and outer radius, start angle, end angle and pad angle through accessor functions that can
 * be replaced. It then emits either two full circles or a closed outline made of the outer arc, a
 * side, the inner arc and the other side. Angles are shifted back a quarter turn so that 0 points
 * up in SVG's y-down coordinates. Padding moves the four corner points inward, and a cornerRadius
 * above 0.001 replaces the corners with small tangent arcs placed by corner(). Setters return this
 * for chaining.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.internal.geom.PolygonUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Arc (pie slice, donut segment) path generator. Angles are in radians, 0 at 12 o'clock and
 * growing clockwise. The default accessors read the fields of an ArcData datum.
 */
public class Arc implements ValueFunction<Object, String> {

	/**
	 * EPSILON decides when a span counts as a full turn or as empty; HALF_PI is the shift from 12
	 * o'clock to the positive x axis.
	 */
	private static final double EPSILON = 1e-6, HALF_PI = Math.PI / 2, TAU = 2 * Math.PI;

	/**
	 * START_ANGLE and END_ANGLE cast the datum to ArcData, so with these defaults any other datum
	 * throws ClassCastException.
	 */
	public static final ValueFunction<Object, ? extends Number> START_ANGLE = new ValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object context, Object d, int i, int j) {
			return ((ArcData) d).startAngle;
		}
	};

	public static final ValueFunction<Object, ? extends Number> END_ANGLE = new ValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object context, Object d, int i, int j) {
			return ((ArcData) d).endAngle;
		}
	};

	private static final ValueFunction<Object, Double> INNER_RADIUS = new ValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object context, Object d, int i, int j) {
			return ((ArcData) d).innerRadius;
		}
	};

	private static final ValueFunction<Object, Double> OUTER_RADIUS = new ValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object context, Object d, int i, int j) {
			return ((ArcData) d).outerRadius;
		}
	};

	private static final ValueFunction<Object, Double> PAD_ANGLE = new ValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object context, Object d, int i, int j) {
			// Unlike the other defaults, a datum that is not an ArcData gets no padding instead of
			// failing a cast.
			return d instanceof ArcData ? ((ArcData) d).padAngle : 0;
		}
	};

	private ValueFunction<Object, ?> innerRadius = INNER_RADIUS;
	private ValueFunction<Object, ?> outerRadius = OUTER_RADIUS;
	private ValueFunction<Object, ?> startAngle = START_ANGLE;
	private ValueFunction<Object, ?> endAngle = END_ANGLE;
	private ValueFunction<Object, ?> padAngle = PAD_ANGLE;
	private double cornerRadius = 0;

	/**
	 * Wraps a number as an accessor that ignores all of its arguments.
	 */
	private static ValueFunction<Object, ?> constant(final double v) {
		return new ValueFunction<Object, Double>() {
			@Override
			public Double getValue(Object context, Object d, int i, int j) {
				return v;
			}
		};
	}

	/**
	 * The cast is unchecked, so the function's declared context type is not verified here.
	 */
	@SuppressWarnings("unchecked")
	private static ValueFunction<Object, ?> fn(ValueFunction<?, ?> f) {
		return (ValueFunction<Object, ?>) f;
	}

	private static double num(ValueFunction<Object, ?> f, Object c, Object d, int i, int j) {
		return ObjectConverter.toDouble(f.getValue(c, d, i, j));
	}

	@Override
	public String getValue(Object c, Object d, int i, int j) {
		// Negative radii clamp to 0, and the swap below makes r1 the larger of the two.
		double r0 = Math.max(0, num(innerRadius, c, d, i, j)), r1 = Math.max(0, num(outerRadius, c, d, i, j));
		double a0 = num(startAngle, c, d, i, j) - HALF_PI, a1 = num(endAngle, c, d, i, j) - HALF_PI;
		double da = Math.abs(a1 - a0);
		// cw is the SVG sweep flag of the outer arc: 1 when the end angle is not before the start,
		// else 0. The inner arc runs back, so it uses 1 - cw.
		int cw = a0 > a1 ? 0 : 1;
		if (r1 < r0) {
			double t = r1;
			r1 = r0;
			r0 = t;
		}
		// A full turn is drawn as two half circles, with the hole (if any) drawn the other way.
		if (da >= TAU - EPSILON) {
			return circle(r1, cw) + (r0 > 0 ? circle(r0, 1 - cw) : "") + "Z";
		}
		// The pad angle is kept as a constant gap width at the pad radius, so the angle cut from
		// each edge is larger on the inner edge.
		double p0 = 0, p1 = 0, ap = num(padAngle, c, d, i, j) / 2;
		if (ap > 0) {
			// Half the gap has width rp * sin(ap) at radius rp = sqrt(r0² + r1²), and the angle
			// cut at radius r is asin(width / r), clamped to a quarter turn. Example: r0 = 0 and
			// r1 = 100 give rp = 100 and p1 = ap exactly.
			double rp = Math.sqrt(r0 * r0 + r1 * r1);
			if (r1 > 0) p1 = asin(rp / r1 * Math.sin(ap));
			if (r0 > 0) p0 = asin(rp / r0 * Math.sin(ap));
			// Counterclockwise arcs advance the other way, so the cuts change sign.
			if (cw == 0) {
				p0 = -p0;
				p1 = -p1;
			}
		}
		// Corner points: 0 and 1 on the outer edge (start, end), 2 and 3 on the inner edge (end,
		// start). A null end point means padding collapsed that edge into the point before it.
		double x0 = 0, y0 = 0, x2 = 0, y2 = 0;
		Double x1 = null, y1 = null, x3 = null, y3 = null;
		int l1 = 0, l0 = 0;
		if (r1 > 0) {
			x0 = r1 * Math.cos(a0 + p1);
			y0 = r1 * Math.sin(a0 + p1);
			x1 = r1 * Math.cos(a1 - p1);
			y1 = r1 * Math.sin(a1 - p1);
			// l1 is the large-arc flag: 1 when the padded outer span exceeds a half turn.
			l1 = Math.abs(a1 - a0 - 2 * p1) <= Math.PI ? 0 : 1;
			// Compares the sweep of the padded end points with cw ^ l1. On a match, the outer edge
			// collapses to one point at the middle angle, and x1 and y1 become null.
			if (p1 != 0 && (sweep(x0, y0, x1, y1) == (cw ^ l1))) {
				double h = (a0 + a1) / 2;
				x0 = r1 * Math.cos(h);
				y0 = r1 * Math.sin(h);
				x1 = y1 = null;
			}
		}
		if (r0 > 0) {
			x2 = r0 * Math.cos(a1 - p0);
			y2 = r0 * Math.sin(a1 - p0);
			x3 = r0 * Math.cos(a0 + p0);
			y3 = r0 * Math.sin(a0 + p0);
			l0 = Math.abs(a0 - a1 + 2 * p0) <= Math.PI ? 0 : 1;
			// Same test for the inner edge, which runs from the end angle back to the start, hence
			// 1 - cw.
			if (p0 != 0 && (sweep(x2, y2, x3, y3) == ((1 - cw) ^ l0))) {
				double h = (a0 + a1) / 2;
				x2 = r0 * Math.cos(h);
				y2 = r0 * Math.sin(h);
				x3 = y3 = null;
			}
		}
		StringBuilder p = new StringBuilder();
		// The corner radius is capped at half the ring thickness, so equal radii give rc = 0 and
		// no rounding.
		double rc = Math.min(Math.abs(r1 - r0) / 2, cornerRadius);
		if (da > EPSILON && rc > .001) {
			// rc is only above 0.001 when r0 < r1, so cr here always equals cw.
			int cr = (r0 < r1) ^ (cw == 1) ? 0 : 1;
			double rc1 = rc, rc0 = rc;
			// Below a half turn the corners must also fit between the two straight sides.
			if (da < Math.PI) {
				// oc is the collapsed point of an edge if there is one. Otherwise it comes from
				// PolygonUtil.intersect on the lines through the two sides.
				double[] oc = x3 == null ? new double[] { x2, y2 } : x1 == null ? new double[] { x0, y0 }
						: PolygonUtil.intersect(x0, y0, x3, y3, x1, y1, x2, y2);
				double ax = x0 - oc[0], ay = y0 - oc[1], bx = (x1 == null ? x0 : x1) - oc[0], by = (y1 == null ? y0 : y1) - oc[1];
				// kc is 1 / sin of half the angle between the two sides at oc, and lc is oc's
				// distance from the center. Together they cap how large each corner radius may be.
				double kc = 1 / Math.sin(Math.acos((ax * bx + ay * by) / (Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by))) / 2);
				double lc = Math.sqrt(oc[0] * oc[0] + oc[1] * oc[1]);
				rc0 = Math.min(rc, (r0 - lc) / (kc - 1));
				rc1 = Math.min(rc, (r1 - lc) / (kc + 1));
			}
			// Outer edge with rounded corners: t30 is the corner on the start side and t12 the
			// corner on the end side.
			if (x1 != null) {
				double[][] t30 = corner(x3 == null ? x2 : x3, y3 == null ? y2 : y3, x0, y0, r1, rc1, cw);
				double[][] t12 = corner(x1, y1, x2, y2, r1, rc1, cw);
				// If rc1 was not reduced, each corner gets its own small arc, joined by an outer
				// arc whose large flag comes from the sweep of the two tangent points. Otherwise
				// one large arc of radius rc1 joins the two corners directly.
				if (rc == rc1) {
					p.append('M').append(pt(t30[0])).append(arc(rc1, 0, cr)).append(pt(t30[1]))
							.append(arc(r1, (1 - cw) ^ sweep(t30[1][0], t30[1][1], t12[1][0], t12[1][1]), cw)).append(pt(t12[1]))
							.append(arc(rc1, 0, cr)).append(pt(t12[0]));
				} else {
					p.append('M').append(pt(t30[0])).append(arc(rc1, 1, cr)).append(pt(t12[0]));
				}
			} else {
				// A collapsed outer edge keeps its single point.
				p.append('M').append(x0).append(',').append(y0);
			}
			if (x3 != null) {
				// A negative rc puts the inner corner circles on the other side of the side lines,
				// and corner() then uses radius r0 + rc0.
				double[][] t03 = corner(x0, y0, x3, y3, r0, -rc0, cw);
				double[][] t21 = corner(x2, y2, x1 == null ? x0 : x1, y1 == null ? y0 : y1, r0, -rc0, cw);
				if (rc == rc0) {
					p.append('L').append(pt(t21[0])).append(arc(rc0, 0, cr)).append(pt(t21[1]))
							.append(arc(r0, cw ^ sweep(t21[1][0], t21[1][1], t03[1][0], t03[1][1]), 1 - cw)).append(pt(t03[1]))
							.append(arc(rc0, 0, cr)).append(pt(t03[0]));
				} else {
					p.append('L').append(pt(t21[0])).append(arc(rc0, 0, cr)).append(pt(t03[0]));
				}
			} else {
				p.append('L').append(x2).append(',').append(y2);
			}
		} else {
			// Without rounding, the path draws the outer arc, then a line to the inner end point
			// (the center 0,0 when r0 is 0), then the inner arc back; Z closes the last side.
			p.append('M').append(x0).append(',').append(y0);
			if (x1 != null) p.append(arc(r1, l1, cw)).append(x1).append(',').append(y1);
			p.append('L').append(x2).append(',').append(y2);
			if (x3 != null) p.append(arc(r0, l0, 1 - cw)).append(x3).append(',').append(y3);
		}
		return p.append('Z').toString();
	}

	private static String circle(double r, int cw) {
		// Two half circles, from (0, r) to (0, -r) and back, because one SVG arc cannot join a
		// point to itself.
		return "M0," + r + arc(r, 1, cw) + "0," + -r + arc(r, 1, cw) + "0," + r;
	}

	private static String arc(double r, int large, int sweep) {
		return "A" + r + "," + r + " 0 " + large + "," + sweep + " ";
	}

	private static String pt(double[] p) {
		return p[0] + "," + p[1];
	}

	private static double asin(double x) {
		// Clamps to the domain of Math.asin, so a pad wider than an edge gives a quarter turn
		// instead of NaN.
		return x > 1 ? HALF_PI : x < -1 ? -HALF_PI : Math.asin(x);
	}

	private static int sweep(double x0, double y0, double x1, double y1) {
		// Returns 0 when the cross product x0 * y1 - x1 * y0 is positive, and 1 otherwise,
		// including for collinear points.
		return (x0 - x1) * y0 - (y0 - y1) * x0 > 0 ? 0 : 1;
	}

	/**
	 * The rounded corner of radius rc between the straight side p0-p1 and the circle of radius r1:
	 * returns the tangent point on the side and the tangent point on the circle.
	 */
	private static double[][] corner(double p0x, double p0y, double p1x, double p1y, double r1, double rc, int cw) {
		// Shifts the side by rc along its normal (ox, oy); cw picks which side of the line the
		// normal points to.
		double x01 = p0x - p1x, y01 = p0y - p1y, lo = (cw == 1 ? rc : -rc) / Math.sqrt(x01 * x01 + y01 * y01);
		double ox = lo * y01, oy = -lo * x01, x1 = p0x + ox, y1 = p0y + oy, x2 = p1x + ox, y2 = p1y + oy;
		double x3 = (x1 + x2) / 2, y3 = (y1 + y2) / 2, dx = x2 - x1, dy = y2 - y1, d2 = dx * dx + dy * dy, r = r1 - rc;
		// Intersects the shifted line with the circle of radius r around the origin. max(0, ...)
		// treats a miss as a touch instead of producing NaN.
		double dd = x1 * y2 - x2 * y1, d = (dy < 0 ? -1 : 1) * Math.sqrt(Math.max(0, r * r * d2 - dd * dd));
		double cx0 = (dd * dy - dx * d) / d2, cy0 = (-dd * dx - dy * d) / d2, cx1 = (dd * dy + dx * d) / d2, cy1 = (-dd * dx + dy * d) / d2;
		// Of the two intersections, keeps the one nearer the midpoint of the shifted side.
		if ((cx0 - x3) * (cx0 - x3) + (cy0 - y3) * (cy0 - y3) > (cx1 - x3) * (cx1 - x3) + (cy1 - y3) * (cy1 - y3)) {
			cx0 = cx1;
			cy0 = cy1;
		}
		// Moving the corner center back by the offset gives the tangent point on the side; scaling
		// it out to r1 gives the tangent point on the circle.
		return new double[][] { { cx0 - ox, cy0 - oy }, { cx0 * r1 / r, cy0 * r1 / r } };
	}

	/**
	 * The point halfway between the radii at the middle angle.
	 */
	public double[] centroid(Object d, int i, int j) {
		// Uses the raw accessor values: unlike getValue, the radii are neither clamped nor
		// swapped, and this Arc is passed as the context.
		double r = (num(innerRadius, this, d, i, j) + num(outerRadius, this, d, i, j)) / 2;
		double a = (num(startAngle, this, d, i, j) + num(endAngle, this, d, i, j)) / 2 - HALF_PI;
		return new double[] { Math.cos(a) * r, Math.sin(a) * r };
	}

	public ValueFunction<Object, ?> innerRadius() {
		return innerRadius;
	}

	public Arc innerRadius(double v) {
		innerRadius = constant(v);
		return this;
	}

	public Arc innerRadius(ValueFunction<?, ?> f) {
		innerRadius = fn(f);
		return this;
	}

	public ValueFunction<Object, ?> outerRadius() {
		return outerRadius;
	}

	public Arc outerRadius(double v) {
		outerRadius = constant(v);
		return this;
	}

	public Arc outerRadius(ValueFunction<?, ?> f) {
		outerRadius = fn(f);
		return this;
	}

	public ValueFunction<Object, ?> startAngle() {
		return startAngle;
	}

	public Arc startAngle(double v) {
		startAngle = constant(v);
		return this;
	}

	public Arc startAngle(ValueFunction<?, ?> f) {
		startAngle = fn(f);
		return this;
	}

	public ValueFunction<Object, ?> endAngle() {
		return endAngle;
	}

	public Arc endAngle(double v) {
		endAngle = constant(v);
		return this;
	}

	public Arc endAngle(ValueFunction<?, ?> f) {
		endAngle = fn(f);
		return this;
	}

	public Arc cornerRadius(double v) {
		cornerRadius = v;
		return this;
	}
}
