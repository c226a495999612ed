/*
 * Provides clip stages for projections: factories for an antimeridian cut and a small-circle clip
 * on the sphere, and for the planar rectangle clip. On the sphere, Clip rotates each point and
 * sends points, lines and polygon rings through a LineClip that cuts them, buffering the ring
 * pieces. At polygonEnd, clipPolygon links the piece ends into two circular lists, one in piece
 * order and one in order along the clip edge. It walks them to emit closed rings, calling an
 * interpolator for the stretches along the edge. pointInPolygon decides whether the edge walk's
 * start point lies in the polygon, which sets the entry and exit flags for that walk.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.halfπ;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;
import static com.ibm.rave.core.internal.math.Trigonometry.π;
import static com.ibm.rave.core.internal.math.Trigonometry.τ;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;
import com.ibm.rave.core.internal.math.Adder;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Clipping of geometry streams: on the sphere at the antimeridian or to a small circle (radian
 * points, after rotation), and in the plane to a rectangle. Clipped polygon rings are rejoined along
 * the clip edge.
 */
public final class ClipUtil {

	private ClipUtil() {
	}

	/**
	 * Every point is visible; AntimeridianLine cuts lines and rings, and the edge walk starts at
	 * [-π, -π/2].
	 */
	public static ClipStreamListenerFactory newAntimeridianClipLineStreamListenerFactory() {
		return (rotate, l) -> new Clip(rotate, l, (λ, φ) -> true, AntimeridianLine::new,
				ClipUtil::antimeridianInterpolate, new double[] { -π, -halfπ });
	}

	/** Keeps what lies within radius (radians) of the projection centre. */
	public static ClipStreamListenerFactory newClipCircleStreamListenerFactory(double radius) {
		final double cr = Math.cos(radius);
		final GeoInterpolator interpolate = GeoShapeGeneratorUtil.newCircleInterpolator(radius, 6 * radians);
		// The edge walk starts at [0, -radius] when cr > 0 (radius under 90°), and at [-π, radius
		// - π] otherwise. Example: radius π/3 gives [0, -π/3], and radius 2π/3 gives [-π, -π/3].
		final double[] start = cr > 0 ? new double[] { 0, -radius } : new double[] { -π, radius - π };
		// A point is visible when cosλ·cosφ > cos radius, that is, when it lies within radius of
		// [0, 0]; the interpolator steps 6 degrees.
		return (rotate, l) -> new Clip(rotate, l, (λ, φ) -> Math.cos(λ) * Math.cos(φ) > cr,
				out -> new CircleLine(radius, out), interpolate, start);
	}

	public static ClipExtentStreamListenerFactory newClipExtentStreamListenerFactory(double x0, double y0,
			double x1, double y1) {
		return new ClipExtentStreamListenerFactory(x0, y0, x1, y1);
	}

	interface Visible {
		boolean test(double λ, double φ);
	}

	/** Clips one line; clean() tells 1 for no intersections, 2 when first and last part join. */
	abstract static class LineClip implements StreamListener {
		abstract int clean();

		public void polygonStart() {
		}

		public void polygonEnd() {
		}

		public void sphere() {
		}
	}

	/** Collects lines as lists of [x, y] points. */
	static final class Buffer extends LineClip {
		/**
		 * lineStart must come before point, since point appends to the current line.
		 */
		private List<List<double[]>> lines = new ArrayList<List<double[]>>();
		private List<double[]> line;

		public void point(double x, double y, double z) {
			line.add(new double[] { x, y });
		}

		public void lineStart() {
			lines.add(line = new ArrayList<double[]>());
		}

		public void lineEnd() {
		}

		int clean() {
			return 0;
		}

		/**
		 * Returns the collected lines and starts an empty list, so each ring's pieces are taken on
		 * their own.
		 */
		List<List<double[]>> buffer() {
			List<List<double[]>> b = lines;
			lines = new ArrayList<List<double[]>>();
			line = null;
			return b;
		}

		void rejoin() {
			ClipUtil.rejoin(lines);
		}
	}

	// Joins the last line to the front of the first one.
	static void rejoin(List<List<double[]>> lines) {
		// Example: [A, B, C] becomes [B, C+A], where C+A is C followed by A's points; fewer than
		// two lines are left as they are.
		if (lines.size() > 1) {
			List<double[]> last = lines.remove(lines.size() - 1);
			last.addAll(lines.remove(0));
			lines.add(last);
		}
	}

	/** Spherical clip: points, lines and polygon rings; rings are buffered and rejoined. */
	static final class Clip extends TransformStreamListener {
		private final InvertiblePointProjector rotate;
		private final StreamListener listener;
		private final Visible visible;
		private final GeoInterpolator interpolate;
		/**
		 * line cuts plain lines straight to listener; ringListener cuts rings into buffer.
		 */
		private final LineClip line, ringListener;
		private final Buffer buffer = new Buffer();
		private final double[] rotatedClipStart;
		private List<List<double[]>> segments, polygon;
		private List<double[]> ring;
		private boolean inLine, polygonStarted;

		Clip(InvertiblePointProjector rotate, StreamListener listener, Visible visible,
				Function<StreamListener, LineClip> clipLine, GeoInterpolator interpolate, double[] clipStart) {
			this.rotate = rotate;
			this.listener = listener;
			this.visible = visible;
			this.interpolate = interpolate;
			line = clipLine.apply(listener);
			ringListener = clipLine.apply(buffer);
			// point adds to ring before rotate.project, so rings are stored unrotated, and the
			// clip start is carried back by the inverse rotation to be tested against them.
			rotatedClipStart = rotate.invert(clipStart[0], clipStart[1]);
		}

		public StreamListener getStreamListener() {
			return listener;
		}

		public void point(double λ, double φ, double z) {
			if (ring != null) {
				ring.add(new double[] { λ, φ });
			}
			// The rotated point goes to the ring clipper inside a ring and to the line clipper
			// inside a line; otherwise it is kept only if visible.
			double[] p = rotate.project(λ, φ);
			if (ring != null) {
				ringListener.point(p[0], p[1], z);
			} else if (inLine) {
				line.point(p[0], p[1], z);
			} else if (visible.test(p[0], p[1])) {
				listener.point(p[0], p[1], z);
			}
		}

		public void lineStart() {
			if (polygon != null) {
				ringListener.lineStart();
				// inLine stays false in ring mode, because point tells the modes apart by ring !=
				// null.
				ring = new ArrayList<double[]>();
			} else {
				inLine = true;
				line.lineStart();
			}
		}

		public void lineEnd() {
			if (polygon != null) {
				ringEnd();
			} else {
				inLine = false;
				line.lineEnd();
			}
		}

		private void ringEnd() {
			// Sending the first point again clips the closing edge; the point also lands in ring,
			// which is why ring's last entry is removed below.
			point(ring.get(0)[0], ring.get(0)[1], Double.NaN);
			ringListener.lineEnd();
			int clean = ringListener.clean();
			List<List<double[]>> ringSegments = buffer.buffer();
			ring.remove(ring.size() - 1);
			polygon.add(ring);
			ring = null;
			// Nothing of the ring survived the cut, yet it still counts in polygon for the
			// containment test.
			if (ringSegments.isEmpty()) {
				return;
			}
			if ((clean & 1) != 0) {
				// No intersections: the ring passes whole, less its closing point.
				List<double[]> segment = ringSegments.get(0);
				// The last point repeats the first, so it is left out.
				int n = segment.size() - 1;
				if (n > 0) {
					startPolygon();
					listener.lineStart();
					for (int i = 0; i < n; ++i) {
						listener.point(segment.get(i)[0], segment.get(i)[1], Double.NaN);
					}
					listener.lineEnd();
				}
				return;
			}
			// The ring was cut and its first and last pieces meet at its start, so they are made
			// one.
			if ((clean & 2) != 0) {
				rejoin(ringSegments);
			}
			for (List<double[]> s : ringSegments) {
				// Pieces of a single point are dropped.
				if (s.size() > 1) {
					segments.add(s);
				}
			}
		}

		private void startPolygon() {
			// The listener gets polygonStart at most once per polygon, and only when something is
			// drawn.
			if (!polygonStarted) {
				listener.polygonStart();
				polygonStarted = true;
			}
		}

		public void polygonStart() {
			segments = new ArrayList<List<double[]>>();
			polygon = new ArrayList<List<double[]>>();
		}

		public void polygonEnd() {
			// rotatedClipStart is tested against the unrotated rings.
			boolean clipStartInside = pointInPolygon(rotatedClipStart, polygon);
			if (!segments.isEmpty()) {
				startPolygon();
				clipPolygon(segments, SPHERE_ORDER, clipStartInside, interpolate, listener);
			} else if (clipStartInside) {
				// No piece crossed the edge, yet the clip start is inside, so the polygon encloses
				// the clip region and its outline is emitted.
				startPolygon();
				listener.lineStart();
				interpolate.interpolate(null, null, 1, listener);
				listener.lineEnd();
			}
			if (polygonStarted) {
				listener.polygonEnd();
				polygonStarted = false;
			}
			segments = polygon = null;
		}

		public void sphere() {
			// The whole sphere clips to the outline of the clip region, sent as one polygon.
			listener.polygonStart();
			listener.lineStart();
			interpolate.interpolate(null, null, 1, listener);
			listener.lineEnd();
			listener.polygonEnd();
		}
	}

	// Orders intersections along the clip edge.
	private static final Comparator<Intersection> SPHERE_ORDER = Comparator
			.comparingDouble(a -> a.x[0] < 0 ? a.x[1] - halfπ - ε : halfπ - a.x[1]);

	/** A segment end on the clip edge, linked into the subject and the clip ring. */
	static final class Intersection {
		/**
		 * x is the point. z holds the piece's points on subject entries and is null on clip
		 * entries. o is the twin in the other list, n and p are the neighbours set by link, e
		 * marks an entry, and v marks a visited entry.
		 */
		final double[] x;
		final List<double[]> z;
		Intersection o, n, p;
		boolean e, v;

		Intersection(double[] x, List<double[]> z, Intersection o, boolean e) {
			this.x = x;
			this.z = z;
			this.o = o;
			this.e = e;
		}
	}

	/**
	 * Joins clipped ring segments into closed rings, following the clip edge between the end of one
	 * segment and the start of the next.
	 */
	static void clipPolygon(List<List<double[]>> segments, Comparator<Intersection> compare,
			boolean clipStartInside, GeoInterpolator interpolate, StreamListener listener) {
		// Each piece yields two twin pairs, one at its start (an entry on the subject side) and
		// one at its end. Clip entries are then sorted by compare so that they follow the clip
		// edge.
		List<Intersection> subject = new ArrayList<Intersection>(), clip = new ArrayList<Intersection>();
		for (List<double[]> segment : segments) {
			int n = segment.size() - 1;
			if (n <= 0) {
				continue;
			}
			double[] p0 = segment.get(0), p1 = segment.get(n);
			// A piece that ends where it starts is already a closed ring and goes out directly,
			// without its repeated last point.
			if (SphericalUtil.equal(p0, p1)) {
				listener.lineStart();
				for (int i = 0; i < n; ++i) {
					listener.point(segment.get(i)[0], segment.get(i)[1], Double.NaN);
				}
				listener.lineEnd();
				continue;
			}
			Intersection a = new Intersection(p0, segment, null, true), b = new Intersection(p0, null, a, false);
			a.o = b;
			subject.add(a);
			clip.add(b);
			a = new Intersection(p1, segment, null, false);
			b = new Intersection(p1, null, a, true);
			a.o = b;
			subject.add(a);
			clip.add(b);
		}
		clip.sort(compare);
		link(subject);
		link(clip);
		if (subject.isEmpty()) {
			return;
		}
		// Clip entry flags alternate along the edge, starting with the opposite of
		// clipStartInside; this replaces the flags set at creation.
		boolean entry = clipStartInside;
		for (Intersection c : clip) {
			c.e = entry = !entry;
		}
		// Each pass starts at the first unvisited subject entry. It follows a piece forward at an
		// entry, or the previous piece backward at an exit, then jumps to the twin and switches
		// lists until it meets a visited entry. Example: one piece P..Q, clip start outside, clip
		// order [P, Q]. P is an entry, so the piece's points go out; at Q's twin, an exit, the
		// interpolator walks back along the edge to P, which is already visited, so the ring
		// closes.
		Intersection start = subject.get(0);
		while (true) {
			Intersection current = start;
			boolean isSubject = true;
			while (current.v) {
				// Every entry reachable from start is visited, so all rings have been emitted.
				if ((current = current.n) == start) {
					return;
				}
			}
			List<double[]> points = current.z;
			listener.lineStart();
			do {
				current.v = current.o.v = true;
				if (current.e) {
					if (isSubject) {
						for (double[] p : points) {
							listener.point(p[0], p[1], Double.NaN);
						}
					} else {
						interpolate.interpolate(current.x, current.n.x, 1, listener);
					}
					current = current.n;
				} else {
					if (isSubject) {
						// At an exit the piece ending here belongs to the previous subject entry,
						// and its points are sent in reverse.
						points = current.p.z;
						for (int i = points.size() - 1; i >= 0; --i) {
							listener.point(points.get(i)[0], points.get(i)[1], Double.NaN);
						}
					} else {
						interpolate.interpolate(current.x, current.p.x, -1, listener);
					}
					current = current.p;
				}
				current = current.o;
				points = current.z;
				isSubject = !isSubject;
			} while (!current.v);
			listener.lineEnd();
		}
	}

	private static void link(List<Intersection> array) {
		// Links the list into a ring through n and p; a single entry links to itself.
		int n = array.size();
		if (n == 0) {
			return;
		}
		Intersection a = array.get(0), b;
		for (int i = 1; i < n; ++i) {
			a.n = b = array.get(i);
			b.p = a;
			a = b;
		}
		a.n = b = array.get(0);
		b.p = a;
	}

	/**
	 * Whether a point lies inside a spherical polygon of [λ, φ] radian rings, by winding around the
	 * point's meridian; a polygon larger than a hemisphere counts as containing its outside.
	 */
	static boolean pointInPolygon(double[] point, List<List<double[]>> polygon) {
		// Rings are treated as closed: j wraps to 0, so the edge from the last point back to the
		// first is counted before the loop stops. This matters because Clip stores rings without a
		// repeated closing point.
		double meridian = point[0], parallel = point[1], polarAngle = 0;
		double[] meridianNormal = { Math.sin(meridian), -Math.cos(meridian), 0 };
		int winding = 0;
		Adder ringSum = new Adder();
		for (List<double[]> ring : polygon) {
			int m = ring.size();
			if (m == 0) {
				continue;
			}
			double[] point0 = ring.get(0);
			// Latitudes are mapped to φ/2 + π/4 for the per-edge atan2 term summed in ringSum, and
			// polarAngle sums the longitude steps, corrected by τ when an edge spans the
			// antimeridian.
			double λ0 = point0[0], φ0 = point0[1] / 2 + π / 4, sinφ0 = Math.sin(φ0), cosφ0 = Math.cos(φ0);
			for (int j = 1;; ) {
				if (j == m) {
					j = 0;
				}
				double[] p = ring.get(j);
				double λ = p[0], φ = p[1] / 2 + π / 4, sinφ = Math.sin(φ), cosφ = Math.cos(φ), dλ = λ - λ0,
						sdλ = dλ >= 0 ? 1 : -1, adλ = sdλ * dλ, k = sinφ0 * sinφ;
				boolean antimeridian = adλ > π;
				ringSum.add(Math.atan2(k * sdλ * Math.sin(adλ), cosφ0 * cosφ + k * Math.cos(adλ)));
				polarAngle += antimeridian ? dλ + sdλ * τ : dλ;
				// The edge crosses the point's meridian when its two ends fall on different sides
				// of it, with the test flipped when the edge spans the antimeridian. φarc is where
				// the edge's great circle meets the meridian's plane, and each crossing below the
				// point's latitude adds ±1.
				if (antimeridian ^ λ0 >= meridian ^ λ >= meridian) {
					double[] arc = SphericalUtil.cross(SphericalUtil.cartesian(point0[0], point0[1]),
							SphericalUtil.cartesian(p[0], p[1]));
					SphericalUtil.normalize(arc);
					double[] intersection = SphericalUtil.cross(meridianNormal, arc);
					SphericalUtil.normalize(intersection);
					double φarc = (antimeridian ^ dλ >= 0 ? -1 : 1) * Trigonometry.asin(intersection[2]);
					if (parallel > φarc || parallel == φarc && (arc[0] != 0 || arc[1] != 0)) {
						winding += antimeridian ^ dλ >= 0 ? 1 : -1;
					}
				}
				if (j++ == 0) {
					break;
				}
				λ0 = λ;
				sinφ0 = sinφ;
				cosφ0 = cosφ;
				point0 = p;
			}
		}
		// The base answer is true when polarAngle is below -ε, or when it is within ε of zero and
		// ringSum is negative; an odd winding count flips it.
		return (polarAngle < -ε || polarAngle < ε && ringSum.valueOf() < 0) ^ (winding & 1) != 0;
	}

	/** Cuts lines where they cross the antimeridian or pass over a pole. */
	static final class AntimeridianLine extends LineClip {
		private final StreamListener listener;
		/**
		 * These are NaN until a line's first point, so that point gets a NaN dλ, both tests below
		 * fail, and the point is only emitted.
		 */
		private double λ0 = Double.NaN, φ0 = Double.NaN, sλ0 = Double.NaN;
		private int clean;

		AntimeridianLine(StreamListener listener) {
			this.listener = listener;
		}

		public void lineStart() {
			listener.lineStart();
			// clean is 1 until the line is cut; clean() turns this into 1 for uncut and 2 for cut,
			// where a closed ring's first and last parts meet.
			clean = 1;
		}

		public void point(double λ1, double φ1, double z) {
			// sλ1 is the antimeridian side of the new point: π for λ > 0, else -π.
			double sλ1 = λ1 > 0 ? π : -π, dλ = Math.abs(λ1 - λ0);
			// Ends on opposite meridians (dλ = π), for example λ -π/2 then π/2, mean the arc goes
			// over the pole on the side of the mean latitude. It is cut there, with short runs
			// along the pole line to ±π.
			if (Math.abs(dλ - π) < ε) {
				// Crosses a pole.
				listener.point(λ0, φ0 = (φ0 + φ1) / 2 > 0 ? halfπ : -halfπ, Double.NaN);
				listener.point(sλ0, φ0, Double.NaN);
				listener.lineEnd();
				listener.lineStart();
				listener.point(sλ1, φ0, Double.NaN);
				listener.point(λ1, φ0, Double.NaN);
				clean = 0;
			} else if (sλ0 != sλ1 && dλ >= π) {
				// Crosses the antimeridian.
				if (Math.abs(λ0 - sλ0) < ε) {
					// Example: λ0 = 3 and λ1 = -3 lie on different sides with dλ = 6 ≥ π, so the
					// segment is split at ±π. Ends within ε of the antimeridian are first moved ε
					// inward.
					λ0 -= sλ0 * ε;
				}
				if (Math.abs(λ1 - sλ1) < ε) {
					λ1 -= sλ1 * ε;
				}
				φ0 = intersect(λ0, φ0, λ1, φ1);
				listener.point(sλ0, φ0, Double.NaN);
				listener.lineEnd();
				listener.lineStart();
				listener.point(sλ1, φ0, Double.NaN);
				clean = 0;
			}
			listener.point(λ0 = λ1, φ0 = φ1, Double.NaN);
			sλ0 = sλ1;
		}

		public void lineEnd() {
			listener.lineEnd();
			// sλ0 keeps its value, but the NaN λ0 makes the next line's first point skip both cut
			// tests.
			λ0 = φ0 = Double.NaN;
		}

		int clean() {
			return 2 - clean;
		}

		private static double intersect(double λ0, double φ0, double λ1, double φ1) {
			double cosφ0 = Math.cos(φ0), cosφ1 = Math.cos(φ1), sinλ0_λ1 = Math.sin(λ0 - λ1);
			// Returns the latitude where the great circle through both points meets λ = ±π; when
			// sin(λ0 - λ1) is within ε of zero, the mean latitude is used.
			return Math.abs(sinλ0_λ1) > ε
					? Math.atan((Math.sin(φ0) * cosφ1 * Math.sin(λ1) - Math.sin(φ1) * cosφ0 * Math.sin(λ0))
							/ (cosφ0 * cosφ1 * sinλ0_λ1))
					: (φ0 + φ1) / 2;
		}
	}

	private static void antimeridianInterpolate(double[] from, double[] to, int direction, StreamListener l) {
		// A null start traces the whole clip outline: along latitude direction·π/2 from -π to π,
		// down the meridian π, back along the opposite pole, and up -π to the start.
		if (from == null) {
			double φ = direction * halfπ;
			double[] ring = { -π, φ, 0, φ, π, φ, π, 0, π, -φ, 0, -φ, -π, -φ, -π, 0, -π, φ };
			for (int i = 0; i < ring.length; i += 2) {
				l.point(ring[i], ring[i + 1], Double.NaN);
			}
		} else if (Math.abs(from[0] - to[0]) > ε) {
			// Ends on opposite sides of the cut are joined over a pole, from -s via 0 to s.
			// Example: from λ = -π to λ = π with direction 1 gives s = π and φ = π/2.
			double s = from[0] < to[0] ? π : -π, φ = direction * s / 2;
			l.point(-s, φ, Double.NaN);
			l.point(0, φ, Double.NaN);
			l.point(s, φ, Double.NaN);
		} else {
			l.point(to[0], to[1], Double.NaN);
		}
	}

	/** Cuts lines where they cross a small circle around [0, 0]. */
	static final class CircleLine extends LineClip {
		private final StreamListener listener;
		private final double radius, cr;
		/**
		 * smallRadius means a radius under 90°; notHemisphere means cos radius is not within ε of
		 * zero.
		 */
		private final boolean smallRadius, notHemisphere;
		private double[] point0;
		private boolean v0, v00;
		/**
		 * c0 is the previous point's outcode, v00 the first point's visibility, and v0 the
		 * previous point's visibility.
		 */
		private int c0, clean;

		CircleLine(double radius, StreamListener listener) {
			this.radius = radius;
			this.listener = listener;
			cr = Math.cos(radius);
			smallRadius = cr > 0;
			notHemisphere = Math.abs(cr) > ε;
		}

		private boolean visible(double λ, double φ) {
			return Math.cos(λ) * Math.cos(φ) > cr;
		}

		public void lineStart() {
			v00 = v0 = false;
			clean = 1;
		}

		public void point(double λ, double φ, double z) {
			double[] point1 = { λ, φ }, point2;
			boolean v = visible(λ, φ);
			// With a small radius only hidden points get an outcode; with a large radius, visible
			// points are coded after λ is shifted by π.
			int c = smallRadius ? v ? 0 : code(λ, φ) : v ? code(λ + (λ < 0 ? π : -π), φ) : 0;
			// At a line's first point this sets v00 and v0, and opens a downstream line if the
			// point is visible.
			if (point0 == null && (v00 = v0 = v)) {
				listener.lineStart();
			}
			if (v != v0) {
				point2 = intersect(point0, point1);
				// When a crossing falls on an end, the new point is nudged by ε and tested again,
				// which may cancel the crossing.
				if (SphericalUtil.equal(point0, point2) || SphericalUtil.equal(point1, point2)) {
					point1[0] += ε;
					point1[1] += ε;
					v = visible(point1[0], point1[1]);
				}
			}
			if (v != v0) {
				clean = 0;
				// Entering, the line starts at the crossing found with the ends swapped; leaving,
				// it ends at the crossing.
				if (v) {
					listener.lineStart();
					point2 = intersect(point1, point0);
					listener.point(point2[0], point2[1], Double.NaN);
				} else {
					point2 = intersect(point0, point1);
					listener.point(point2[0], point2[1], Double.NaN);
					listener.lineEnd();
				}
				// Storing the crossing here keeps the new point from being emitted again below
				// when it equals the crossing.
				point0 = point2;
			} else if (notHemisphere && point0 != null && smallRadius ^ v) {
				// Both ends outside (or inside) yet the arc may pass through the circle.
				double[][] t;
				// Outcodes that share a set bit put both ends beyond the same side of the square
				// around the circle, so no crossing is sought. A small circle emits the chord
				// inside it as a line of its own; a large one breaks the visible line around the
				// hidden part.
				if ((c & c0) == 0 && (t = intersectTwo(point1, point0)) != null) {
					clean = 0;
					if (smallRadius) {
						listener.lineStart();
						listener.point(t[0][0], t[0][1], Double.NaN);
						listener.point(t[1][0], t[1][1], Double.NaN);
						listener.lineEnd();
					} else {
						listener.point(t[1][0], t[1][1], Double.NaN);
						listener.lineEnd();
						listener.lineStart();
						listener.point(t[0][0], t[0][1], Double.NaN);
					}
				}
			}
			if (v && (point0 == null || !SphericalUtil.equal(point0, point1))) {
				listener.point(point1[0], point1[1], Double.NaN);
			}
			point0 = point1;
			v0 = v;
			c0 = c;
		}

		/**
		 * Clearing point0 makes the next point a line start.
		 */
		public void lineEnd() {
			if (v0) {
				listener.lineEnd();
			}
			point0 = null;
		}

		int clean() {
			// Bit 1 means no crossing. Bit 2 means the first and last points are both visible, so
			// a ring's first and last pieces join.
			return clean | (v00 && v0 ? 2 : 0);
		}

		// Where the arc a-b meets the circle: A + t·u solves |p| = 1 on the circle's plane.
		private double[][] solve(double[] a, double[] b) {
			// The circle lies on the plane x = cr, and the arc lies on the plane through the
			// origin with normal n2. A is on both planes (A.x = cr, A·n2 = 0) and u runs along
			// their common line, so |A + t·u| = 1 gives uu·t² + 2w·t + (A·A − 1) = 0.
			double[] n2 = SphericalUtil.cross(SphericalUtil.cartesian(a[0], a[1]), SphericalUtil.cartesian(b[0], b[1]));
			double n2n2 = SphericalUtil.dot(n2, n2), n1n2 = n2[0], determinant = n2n2 - n1n2 * n1n2;
			// The planes are parallel and have no common line; this is returned as an empty array.
			if (determinant == 0) {
				return new double[0][];
			}
			double[] A = { cr * n2n2 / determinant, 0, 0 },
					u = SphericalUtil.cross(new double[] { 1, 0, 0 }, n2);
			SphericalUtil.add(A, SphericalUtil.scale(n2, -cr * n1n2 / determinant));
			double w = SphericalUtil.dot(A, u), uu = SphericalUtil.dot(u, u),
					t2 = w * w - uu * (SphericalUtil.dot(A, A) - 1);
			// The common line misses the unit sphere.
			if (t2 < 0) {
				return null;
			}
			double t = Math.sqrt(t2);
			double[] q = SphericalUtil.scale(u, (-w - t) / uu), q1 = SphericalUtil.scale(u, (-w + t) / uu);
			SphericalUtil.add(q, A);
			SphericalUtil.add(q1, A);
			return new double[][] { SphericalUtil.spherical(q), SphericalUtil.spherical(q1) };
		}

		private double[] intersect(double[] a, double[] b) {
			double[][] s = solve(a, b);
			// An empty result (parallel planes) falls back to a, and null is passed on.
			return s == null ? null : s.length == 0 ? a : s[0];
		}

		// Both crossings, when the arc from a to b passes through the circle twice.
		private double[][] intersectTwo(double[] a, double[] b) {
			double[][] s = solve(a, b);
			if (s == null || s.length == 0) {
				return null;
			}
			double[] q = s[0];
			// The first root counts only if it lies on the arc. Ends are sorted by λ, and by φ
			// unless the arc goes over a pole. A meridian arc is checked by latitude; otherwise
			// the root's λ must lie in [λ0, λ1], with the test flipped when δλ > π. Example: ends
			// at λ -0.5 and 0.5 with a root at λ 0 count as between.
			double λ0 = a[0], λ1 = b[0], φ0 = a[1], φ1 = b[1], z;
			if (λ1 < λ0) {
				z = λ0;
				λ0 = λ1;
				λ1 = z;
			}
			double δλ = λ1 - λ0;
			boolean polar = Math.abs(δλ - π) < ε, meridian = polar || δλ < ε;
			if (!polar && φ1 < φ0) {
				z = φ0;
				φ0 = φ1;
				φ1 = z;
			}
			boolean between = meridian
					? polar ? φ0 + φ1 > 0 ^ q[1] < (Math.abs(q[0] - λ0) < ε ? φ0 : φ1) : φ0 <= q[1] && q[1] <= φ1
					: δλ > π ^ (λ0 <= q[0] && q[0] <= λ1);
			return between ? s : null;
		}

		private int code(double λ, double φ) {
			// Outcode against the square [-r, r]², where r is the radius, or π − radius for a
			// large one. Bits 1 and 2 mark λ below or above, and bits 4 and 8 mark φ. Example: r =
			// 0.5, λ = -1, φ = 0.7 gives 1 | 8 = 9.
			double r = smallRadius ? radius : π - radius;
			int code = 0;
			if (λ < -r) {
				code |= 1;
			} else if (λ > r) {
				code |= 2;
			}
			if (φ < -r) {
				code |= 4;
			} else if (φ > r) {
				code |= 8;
			}
			return code;
		}
	}
}
