/*
 * Clips a planar geometry stream to an axis-aligned rectangle. Outside lines, points beyond the
 * rectangle are dropped, and line segments are cut one at a time by a ClipLine clipper, with the
 * previous point held in fields. Between polygonStart and polygonEnd, output goes to a buffer
 * instead of the downstream listener, and each ring is also kept whole. At polygonEnd the buffered
 * pieces are joined along the border by ClipUtil.clipPolygon, ordered by comparePoints. If no ring
 * crossed the border and the corner (x0, y1) lies inside the rings, the whole rectangle is
 * emitted.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.ε;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;
import com.ibm.rave.core.geom.ClipLine;
import com.ibm.rave.core.geom.Line;
import com.ibm.rave.core.geom.PointStruct;

/**
 * Clips planar geometry to the rectangle [x0, x1] × [y0, y1]. Clipped polygon rings are joined
 * along the rectangle's border; a polygon that encloses the rectangle yields the rectangle.
 */
public class ClipExtentStreamListener extends TransformStreamListener {

	// Coordinates are clamped to this so that far-off points still clip cleanly.
	private static final double MAX = 1e9;

	private final double x0, y0, x1, y1;
	private final StreamListener out;
	private final ClipLine.LineClipper clipLine;
	private final ClipUtil.Buffer bufferListener = new ClipUtil.Buffer();
	private StreamListener listener;
	/**
	 * These are non-null only between polygonStart and polygonEnd; lineStart, linePoint and
	 * lineEnd test them to tell ring handling from plain lines.
	 */
	private List<List<double[]>> segments, polygon;
	private List<double[]> ring;
	/**
	 * x__, y__ and v__ hold the first point of the current line and whether it was visible; x_, y_
	 * and v_ hold the previous point.
	 */
	private double x__, y__, x_, y_;
	/**
	 * clean stays true while no ring of the current polygon has crossed the border.
	 */
	private boolean v__, v_, first, clean, inLine;

	ClipExtentStreamListener(double x0, double y0, double x1, double y1, StreamListener out) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.out = listener = out;
		clipLine = ClipLine.create(x0, y0, x1, y1);
	}

	public StreamListener getStreamListener() {
		return out;
	}

	public void polygonStart() {
		// Ring pieces go to the buffer so they can be rejoined before anything reaches out.
		listener = bufferListener;
		segments = new ArrayList<List<double[]>>();
		polygon = new ArrayList<List<double[]>>();
		clean = true;
	}

	public void polygonEnd() {
		listener = out;
		// The corner (x0, y1) is tested against the whole rings and also passed to clipPolygon as
		// the state at the start of its border walk.
		boolean clipStartInside = insidePolygon(x0, y1), inside = clean && clipStartInside,
				visible = !segments.isEmpty();
		if (inside || visible) {
			out.polygonStart();
			if (inside) {
				out.lineStart();
				// A null start walks all four corners: (x0, y0), (x1, y0), (x1, y1), (x0, y1).
				interpolate(null, null, 1, out);
				out.lineEnd();
			}
			if (visible) {
				ClipUtil.clipPolygon(segments, Comparator.comparing((ClipUtil.Intersection a) -> a.x, this::comparePoints),
						clipStartInside, this::interpolate, out);
			}
			out.polygonEnd();
		}
		// Clearing these sends later lines through plain line handling again.
		segments = polygon = null;
		ring = null;
	}

	public void sphere() {
		out.sphere();
	}

	// Winding number of the polygon rings around (x, y).
	private boolean insidePolygon(double x, double y) {
		// Counts upward edge crossings with the point on the left as +1 and downward ones with it
		// on the right as -1. No wrap-around is needed because lineEnd appends each ring's first
		// point again. Example: for ring (0,0),(10,0),(10,10),(0,10),(0,0) and point (5,5), only
		// edge (10,0)-(10,10) counts, with cross = 50 > 0, so wn = 1.
		int wn = 0;
		for (List<double[]> v : polygon) {
			double[] a = v.get(0);
			for (int j = 1; j < v.size(); ++j) {
				double[] b = v.get(j);
				double cross = (b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]);
				if (a[1] <= y) {
					if (b[1] > y && cross > 0) {
						++wn;
					}
				} else if (b[1] <= y && cross < 0) {
					--wn;
				}
				a = b;
			}
		}
		return wn != 0;
	}

	// Walks the border corner by corner (direction 1 or -1) from one point to another.
	private void interpolate(double[] from, double[] to, int direction, StreamListener l) {
		int a = 0, a1 = 0;
		// If from and to lie on different sides, or on one side in the wrong order for the
		// direction, corners are emitted from a up to but not including a1, and the next segment
		// supplies to. Otherwise to follows directly. Example: from on the x0 side, to on the y0
		// side, direction 1: a = 0 and a1 = 1, so only (x0, y0) is emitted.
		if (from == null || (a = corner(from, direction)) != (a1 = corner(to, direction))
				|| comparePoints(from, to) < 0 ^ direction > 0) {
			do {
				l.point(a == 0 || a == 3 ? x0 : x1, a > 1 ? y1 : y0, Double.NaN);
			} while ((a = (a + direction + 4) % 4) != a1);
		} else {
			l.point(to[0], to[1], Double.NaN);
		}
	}

	private int corner(double[] p, int direction) {
		// Sides are tested x0, x1, then y0, and anything else counts as the y1 side. With
		// direction 1, sides x0, y0, x1 and y1 get 0 to 3, each named after the corner it runs
		// into; direction -1 names each side by its other end.
		return Math.abs(p[0] - x0) < ε ? direction > 0 ? 0 : 3
				: Math.abs(p[0] - x1) < ε ? direction > 0 ? 2 : 1
				: Math.abs(p[1] - y0) < ε ? direction > 0 ? 1 : 0
				: direction > 0 ? 3 : 2;
	}

	// Orders points along the border.
	private int comparePoints(double[] a, double[] b) {
		int ca = corner(a, 1), cb = corner(b, 1);
		// Sides rank 0 to 3. Within one side, points rank by decreasing y along x0, increasing x
		// along y0, increasing y along x1, and decreasing x along y1.
		return ca != cb ? ca - cb
				: (int) Math.signum(ca == 0 ? b[1] - a[1] : ca == 1 ? a[0] - b[0] : ca == 2 ? a[1] - b[1] : b[0] - a[0]);
	}

	private boolean visible(double x, double y) {
		return x0 <= x && x <= x1 && y0 <= y && y <= y1;
	}

	public void point(double x, double y, double z) {
		if (inLine) {
			// Inside a line every point goes to linePoint, even an outside one, so segments that
			// cross into the rectangle can be cut.
			linePoint(x, y);
		} else if (visible(x, y)) {
			listener.point(x, y, z);
		}
	}

	public void lineStart() {
		inLine = true;
		if (polygon != null) {
			polygon.add(ring = new ArrayList<double[]>());
		}
		first = true;
		v_ = false;
		// The NaN previous point is never read, because the first point takes linePoint's first
		// branch.
		x_ = y_ = Double.NaN;
	}

	public void lineEnd() {
		if (segments != null) {
			// In ring mode the first point is fed again, so the closing edge is clipped too and
			// the stored ring ends closed.
			linePoint(x__, y__);
			// When the ring starts and ends inside, its last buffered piece runs on into the
			// first, so the two are joined into one.
			if (v__ && v_) {
				bufferListener.rejoin();
			}
			segments.addAll(bufferListener.buffer());
		}
		inLine = false;
		if (v_) {
			listener.lineEnd();
		}
	}

	private void linePoint(double x, double y) {
		x = Math.max(-MAX, Math.min(MAX, x));
		y = Math.max(-MAX, Math.min(MAX, y));
		boolean v = visible(x, y);
		if (polygon != null) {
			ring.add(new double[] { x, y });
		}
		if (first) {
			x__ = x;
			y__ = y;
			v__ = v;
			first = false;
			if (v) {
				listener.lineStart();
				listener.point(x, y, Double.NaN);
			}
		} else if (v && v_) {
			listener.point(x, y, Double.NaN);
		} else {
			// At least one end is outside, so the segment from the previous point is clipped. If
			// part of it survives, a line starts at its entry point when the previous point was
			// outside, and ends at its exit point when this one is outside.
			Line l = clipLine.clip(new Line(new PointStruct(x_, y_), new PointStruct(x, y)));
			if (l != null) {
				if (!v_) {
					listener.lineStart();
					listener.point(l.getA().x, l.getA().y, Double.NaN);
				}
				listener.point(l.getB().x, l.getB().y, Double.NaN);
				if (!v) {
					listener.lineEnd();
				}
				clean = false;
			} else if (v) {
				// Nothing of the segment survives, yet this point is visible, so a new line starts
				// at it.
				listener.lineStart();
				listener.point(x, y, Double.NaN);
				clean = false;
			}
		}
		x_ = x;
		y_ = y;
		v_ = v;
	}
}
