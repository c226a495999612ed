/*
 * Holds the shared defaults of the line and area generators and a registry of interpolators by
 * name, filled once in the static block. Each registered interpolator is an Interpolator whose
 * getValue switches on its key and calls a static helper. The helpers draw straight lines, steps,
 * B-splines emitted as cubic Beziers, or Hermite curves built from cardinal or monotone tangents.
 * They fall back to straight lines when a run has too few points for the chosen curve, and bundle
 * moves the given points in place.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.util.TrueFunction;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * Defaults of the line and area generators and the line interpolators by name. Each interpolator
 * turns the points of one run into path text that follows a leading "M".
 */
public class SVGLine {

	public static ValueFunction<Object, Boolean> DEFAULT_DEFINED_FN = new TrueFunction();

	/**
	 * Element 0 of a point given as a List, Object[] or double[].
	 */
	public static ValueFunction<Object, Object> DEFAULT_X_FN = new ValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object context, Object d, int i, int j) {
			return element(d, 0);
		}
	};

	public static ValueFunction<Object, Object> DEFAULT_Y_FN = new ValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object context, Object d, int i, int j) {
			return element(d, 1);
		}
	};

	private static Object element(Object d, int k) {
		// Anything other than a List or double[] is cast to Object[], so other datum types throw
		// ClassCastException; a point with too few elements throws on the index.
		return d instanceof List ? ((List<?>) d).get(k) : d instanceof double[] ? ((double[]) d)[k] : ((Object[]) d)[k];
	}

	public static AbstractLineInterpolator r2_svg_lineLinear = new Interpolator("linear", false);

	public static OMap<String, AbstractLineInterpolator> r2_svg_lineInterpolators = new OMap<String, AbstractLineInterpolator>();

	static {
		// step-before and step-after are registered as each other's reverse.
		AbstractLineInterpolator before = new Interpolator("step-before", false), after = new Interpolator("step-after", false);
		before.setReverse(after);
		after.setReverse(before);
		// The second constructor argument is true only for the three closed variants; the map is
		// keyed by getKey().
		for (AbstractLineInterpolator l : new AbstractLineInterpolator[] { r2_svg_lineLinear, new Interpolator("linear-closed", true),
				new Interpolator("step", false), before, after, new Interpolator("basis", false), new Interpolator("basis-open", false),
				new Interpolator("basis-closed", true), new Interpolator("bundle", false), new Interpolator("cardinal", false),
				new Interpolator("cardinal-open", false), new Interpolator("cardinal-closed", true), new Interpolator("monotone", false) }) {
			r2_svg_lineInterpolators.put(l.getKey(), l);
		}
	}

	public static LinePathGenerator createLine(ValueFunction<Object, ArrayEx<?>> projection) {
		return new LinePathGenerator(projection);
	}

	/**
	 * For a window w0..w3, these weights give the Bezier segment ending at (w1 + 4 w2 + w3) / 6,
	 * with controls (2 w1 + w2) / 3 and (w1 + 2 w2) / 3. w0 has weight 0 in all three.
	 */
	private static final double[] BEZIER1 = { 0, 2. / 3, 1. / 3, 0 }, BEZIER2 = { 0, 1. / 3, 2. / 3, 0 }, BEZIER3 = { 0, 1. / 6, 2. / 3, 1. / 6 };

	private static final class Interpolator extends AbstractLineInterpolator {
		Interpolator(String key, boolean closed) {
			super(key, closed);
		}

		@Override
		public String getValue(ArrayEx<Point> points, double t) {
			int n = points.size();
			// linear and any key not listed take the default branch.
			switch (getKey()) {
			case "linear-closed":
				return linearClosed(points);
			case "step":
			case "step-before":
			case "step-after":
				return step(points, getKey());
			case "basis":
				return basis(points);
			case "basis-open":
				return n < 4 ? linear(points) : basisOpen(points);
			case "basis-closed":
				return basisClosed(points);
			case "bundle":
				return bundle(points, t);
			case "cardinal":
				// cardinalTangents gives n - 2 tangents for n points, so hermite draws quadratic
				// first and last segments.
				return n < 3 ? linear(points) : pt(points.get(0)) + hermite(points, cardinalTangents(points, t));
			case "cardinal-open":
				// The path starts at the second point; the first and last points only shape the
				// tangents.
				return n < 4 ? linear(points) : pt(points.get(1)) + hermite(points.slice(1, n - 1), cardinalTangents(points, t));
			case "cardinal-closed":
				if (n < 3) return linearClosed(points);
				// closed repeats the first point at the end, and ext adds one wrapped neighbour at
				// each side, so there is one tangent per point of closed. Example: 4 points give a
				// closed run of 5, an ext of 7, and 5 tangents.
				ArrayEx<Point> closed = points.slice();
				closed.add(points.get(0));
				ArrayEx<Point> ext = new ArrayEx<Point>();
				ext.add(points.get(n - 1));
				ext.addAll(closed);
				ext.add(points.get(1));
				return pt(points.get(0)) + hermite(closed, cardinalTangents(ext, t));
			case "monotone":
				// One tangent per point, so every segment is cubic.
				return n < 3 ? linear(points) : pt(points.get(0)) + hermite(points, monotoneTangents(points));
			default:
				return linear(points);
			}
		}
	}

	private static String pt(Point p) {
		return p.getX() + "," + p.getY();
	}

	private static String pt(double x, double y) {
		return x + "," + y;
	}

	/**
	 * A single point ends with "Z" so that it still draws (as a dot with round caps).
	 */
	private static String linear(List<Point> points) {
		StringBuilder s = new StringBuilder();
		for (Point p : points) {
			s.append(s.length() > 0 ? "L" : "").append(pt(p));
		}
		// An empty list also yields just Z.
		return points.size() > 1 ? s.toString() : s + "Z";
	}

	private static String linearClosed(List<Point> points) {
		String s = linear(points);
		// Adds Z only where linear did not already.
		return s.endsWith("Z") ? s : s + "Z";
	}

	private static String step(List<Point> points, String key) {
		// Needs at least one point. Example with (0,0) and (10,5): step gives 0,0H5V5H10, jumping
		// at the midpoint x; step-before goes vertical first and step-after horizontal first.
		Point p = points.get(0);
		StringBuilder s = new StringBuilder(pt(p));
		int n = points.size();
		for (int i = 1; i < n; i++) {
			Point q = points.get(i);
			if (key.equals("step")) {
				s.append('H').append((p.getX() + q.getX()) / 2).append('V').append(q.getY());
			} else if (key.equals("step-before")) {
				s.append('V').append(q.getY()).append('H').append(q.getX());
			} else {
				s.append('H').append(q.getX()).append('V').append(q.getY());
			}
			p = q;
		}
		if (n > 1 && key.equals("step")) {
			s.append('H').append(p.getX());
		}
		return s.toString();
	}

	private static double dot4(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
	}

	/**
	 * Shifts the next point into the 4-point windows and appends one B-spline segment as a cubic
	 * Bezier.
	 */
	private static void bezier(StringBuilder s, double[] px, double[] py, Point p) {
		// Drops the oldest point of the window to make room for p.
		System.arraycopy(px, 1, px, 0, 3);
		System.arraycopy(py, 1, py, 0, 3);
		px[3] = p.getX();
		py[3] = p.getY();
		s.append('C').append(pt(dot4(BEZIER1, px), dot4(BEZIER1, py))).append(',').append(pt(dot4(BEZIER2, px), dot4(BEZIER2, py)))
				.append(',').append(pt(dot4(BEZIER3, px), dot4(BEZIER3, py)));
	}

	private static String basis(List<Point> points) {
		int n = points.size();
		if (n < 3) return linear(points);
		Point p0 = points.get(0), p1 = points.get(1);
		double x0 = p0.getX(), y0 = p0.getY();
		// Tripling the first point makes the spline start at it; the first B-spline point (5 p0 +
		// p1) / 6 is reached by a straight L.
		double[] px = { x0, x0, x0, p1.getX() }, py = { y0, y0, y0, p1.getY() };
		StringBuilder s = new StringBuilder(pt(x0, y0)).append('L').append(pt(dot4(BEZIER3, px), dot4(BEZIER3, py)));
		// i runs to n and reads min(i, n - 1), so the last point enters the window twice and n - 1
		// segments come before the final L.
		for (int i = 2; i <= n; i++) {
			bezier(s, px, py, points.get(Math.min(i, n - 1)));
		}
		return s.append('L').append(pt(points.get(n - 1))).toString();
	}

	private static String basisOpen(List<Point> points) {
		// px[0] stays 0, but it has weight 0 and the first bezier call shifts it out.
		double[] px = new double[4], py = new double[4];
		for (int i = 0; i < 3; i++) {
			px[i + 1] = points.get(i).getX();
			py[i + 1] = points.get(i).getY();
		}
		StringBuilder s = new StringBuilder(pt(dot4(BEZIER3, px), dot4(BEZIER3, py)));
		for (int i = 3; i < points.size(); i++) {
			bezier(s, px, py, points.get(i));
		}
		return s.toString();
	}

	private static String basisClosed(List<Point> points) {
		int n = points.size();
		double[] px = new double[4], py = new double[4];
		// The window wraps with i % n, so fewer than four points repeat. After n segments the
		// window is back at the first four points, so the path ends where it began.
		for (int i = 0; i < 4; i++) {
			px[i] = points.get(i % n).getX();
			py[i] = points.get(i % n).getY();
		}
		StringBuilder s = new StringBuilder(pt(dot4(BEZIER3, px), dot4(BEZIER3, py)));
		for (int i = 4; i < n + 4; i++) {
			bezier(s, px, py, points.get(i % n));
		}
		return s.toString();
	}

	/**
	 * Straightens the points toward the chord from first to last by 1 - tension, then draws a
	 * basis spline. The points are moved in place.
	 */
	private static String bundle(List<Point> points, double tension) {
		int n = points.size() - 1;
		if (n > 0) {
			double x0 = points.get(0).getX(), y0 = points.get(0).getY(), dx = points.get(n).getX() - x0, dy = points.get(n).getY() - y0;
			for (int i = 0; i <= n; i++) {
				Point p = points.get(i);
				// Each point's target on the chord is set by its index, not by distance; tension 1
				// keeps the points, and tension 0 lays them on the chord.
				double t = (double) i / n;
				p.setX(tension * p.getX() + (1 - tension) * (x0 + t * dx));
				p.setY(tension * p.getY() + (1 - tension) * (y0 + t * dy));
			}
		}
		return basis(points);
	}

	/**
	 * Cubic Hermite segments through the points with the given tangents. With two points more
	 * than tangents, the first and last segments are quadratic.
	 */
	private static String hermite(List<Point> points, double[][] tangents) {
		int nt = tangents.length;
		// Counts that fit neither shape fall back to straight lines.
		if (nt < 1 || points.size() != nt && points.size() != nt + 2) return linear(points);
		boolean quad = points.size() != nt;
		StringBuilder s = new StringBuilder();
		Point p0 = points.get(0), p = points.get(1);
		double[] t0 = tangents[0], t = t0;
		int pi = 1;
		if (quad) {
			// Quadratic lead-in to the second point, with its control placed 2/3 of the first
			// tangent back from that point.
			s.append('Q').append(pt(p.getX() - t0[0] * 2 / 3, p.getY() - t0[1] * 2 / 3)).append(',').append(pt(p));
			p0 = points.get(1);
			pi = 2;
		}
		if (nt > 1) {
			t = tangents[1];
			p = points.get(pi++);
			// SVG's S reflects the previous control point, so every inner point leaves along point
			// plus tangent.
			s.append('C').append(pt(p0.getX() + t0[0], p0.getY() + t0[1])).append(',').append(pt(p.getX() - t[0], p.getY() - t[1]))
					.append(',').append(pt(p));
			for (int i = 2; i < nt; i++, pi++) {
				p = points.get(pi);
				t = tangents[i];
				s.append('S').append(pt(p.getX() - t[0], p.getY() - t[1])).append(',').append(pt(p));
			}
		}
		if (quad) {
			// Quadratic tail to the final point, with its control 2/3 of the last tangent ahead.
			s.append('Q').append(pt(p.getX() + t[0] * 2 / 3, p.getY() + t[1] * 2 / 3)).append(',').append(pt(points.get(pi)));
		}
		return s.toString();
	}

	/**
	 * One tangent per inner point: (1 - tension) / 2 times the vector between its neighbours.
	 */
	private static double[][] cardinalTangents(List<Point> points, double tension) {
		// Example: tension 0 with neighbours (0,0) and (4,2) gives the tangent (2,1); tension 1
		// gives zero tangents.
		double a = (1 - tension) / 2;
		double[][] tangents = new double[Math.max(0, points.size() - 2)][];
		for (int i = 2; i < points.size(); i++) {
			Point p0 = points.get(i - 2), p2 = points.get(i);
			tangents[i - 2] = new double[] { a * (p2.getX() - p0.getX()), a * (p2.getY() - p0.getY()) };
		}
		return tangents;
	}

	private static double slope(Point p0, Point p1) {
		return (p1.getY() - p0.getY()) / (p1.getX() - p0.getX());
	}

	/**
	 * Fritsch-Carlson tangents, which keep the curve monotone between points with monotone y.
	 */
	private static double[][] monotoneTangents(List<Point> points) {
		int j = points.size() - 1;
		double[] m = new double[j + 1];
		// Starts from the secant slopes at the ends and the mean of the two adjacent secants at
		// inner points.
		double d = m[0] = slope(points.get(0), points.get(1));
		for (int i = 1; i < j; i++) {
			m[i] = (d + (d = slope(points.get(i), points.get(i + 1)))) / 2;
		}
		m[j] = d;
		for (int i = 0; i < j; i++) {
			d = slope(points.get(i), points.get(i + 1));
			// A flat segment forces both of its end tangents to 0. Otherwise a and b are the
			// tangents relative to the secant, and when a² + b² exceeds 9 both are scaled back
			// onto the circle of radius 3.
			if (Math.abs(d) < 1e-6) {
				m[i] = m[i + 1] = 0;
			} else {
				double a = m[i] / d, b = m[i + 1] / d, s = a * a + b * b;
				if (s > 9) {
					s = d * 3 / Math.sqrt(s);
					m[i] = s * a;
					m[i + 1] = s * b;
				}
			}
		}
		double[][] tangents = new double[j + 1][];
		for (int i = 0; i <= j; i++) {
			// The tangent's x part is (x[i+1] - x[i-1]) / (6 (1 + m²)), with indices clamped at
			// the ends, and its y part is m times that; zero turns NaN, such as from points with
			// equal x, into 0.
			double s = (points.get(Math.min(j, i + 1)).getX() - points.get(Math.max(0, i - 1)).getX()) / (6 * (1 + m[i] * m[i]));
			tangents[i] = new double[] { zero(s), zero(m[i] * s) };
		}
		return tangents;
	}

	private static double zero(double v) {
		return Double.isNaN(v) ? 0 : v;
	}
}
