package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.Path2DHandler;
import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.render.internal.nodes.path.Path2DUtil;

import java.util.ArrayList;

/**
 * Geometry for bounds and hit testing: circles, and paths flattened into polylines. Rectangles are
 * closed, so touching counts as a hit, and a rectangle of size 0 tests a point.
 */
public final class GeometricHelper {

	/** Line segments per curve. */
	private static final int STEPS = 16;

	private GeometricHelper() {
	}

	/** Whether the disc intersects the rectangle. */
	public static boolean circleIntersect(double cx, double cy, double r, RectStruct rect) {
		double dx = cx - Math.max(rect.x, Math.min(cx, rect.x + rect.width));
		double dy = cy - Math.max(rect.y, Math.min(cy, rect.y + rect.height));
		return dx * dx + dy * dy <= r * r;
	}

	/**
	 * Collects a path as shapes: each moveTo starts one, curves and arcs are flattened. After
	 * closePath the next segment starts a new shape at the closed shape's start. A failure drops
	 * all shapes.
	 */
	public static class PathHandler implements Path2DHandler {
		private final ArrayList<PathShape> shapes = new ArrayList<PathShape>();
		private PathShape current;
		private double x, y, startX, startY;

		public ArrayList<PathShape> getShapes() {
			return shapes;
		}

		@Override
		public void fail(int idx) {
			shapes.clear();
			current = null;
		}

		@Override
		public void startPath() {
		}

		@Override
		public void closePath() {
			if (current != null) {
				current.setClosed();
				current = null;
				x = startX;
				y = startY;
			}
		}

		@Override
		public void moveTo(double xLoc, double yLoc) {
			current = new PathShape();
			shapes.add(current);
			startX = xLoc;
			startY = yLoc;
			add(xLoc, yLoc);
		}

		private void add(double xLoc, double yLoc) {
			if (current == null) {
				moveTo(x, y);
			}
			current.points.add(new double[] { xLoc, yLoc });
			x = xLoc;
			y = yLoc;
		}

		@Override
		public void lineTo(double xLoc, double yLoc) {
			add(xLoc, yLoc);
		}

		@Override
		public void bezierCurveTo(double cp1x, double cp1y, double cp2x, double cp2y, double xLoc, double yLoc) {
			double x0 = x, y0 = y;
			for (int i = 1; i <= STEPS; i++) {
				double t = (double) i / STEPS, m = 1 - t;
				add(m * m * m * x0 + 3 * m * m * t * cp1x + 3 * m * t * t * cp2x + t * t * t * xLoc,
						m * m * m * y0 + 3 * m * m * t * cp1y + 3 * m * t * t * cp2y + t * t * t * yLoc);
			}
		}

		@Override
		public void quadraticCurveTo(double cpx, double cpy, double xLoc, double yLoc) {
			double x0 = x, y0 = y;
			for (int i = 1; i <= STEPS; i++) {
				double t = (double) i / STEPS, m = 1 - t;
				add(m * m * x0 + 2 * m * t * cpx + t * t * xLoc, m * m * y0 + 2 * m * t * cpy + t * t * yLoc);
			}
		}

		@Override
		public void arcTo(double xStart, double yStart, double rx, double ry, double xAxisRotation, boolean largeArcFlag,
				boolean sweepFlag, double xLoc, double yLoc) {
			Path2DUtil.arcToBezier(this, xStart, yStart, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, xLoc, yLoc);
		}
	}

	/** One flattened subpath. */
	public static class PathShape {
		private final ArrayList<double[]> points = new ArrayList<double[]>();
		private boolean closed;

		/** The points as {x, y}. */
		public ArrayList<double[]> getPoints() {
			return points;
		}

		/** Treats the shape as closed, so its inside counts as a hit. */
		public void setClosed() {
			closed = true;
		}

		/** @return the minimum and the maximum corner */
		public PointStruct[] getBounds() {
			double[] first = points.get(0);
			PointStruct min = new PointStruct(first[0], first[1]), max = new PointStruct(first[0], first[1]);
			for (double[] p : points) {
				min.x = Math.min(min.x, p[0]);
				min.y = Math.min(min.y, p[1]);
				max.x = Math.max(max.x, p[0]);
				max.y = Math.max(max.y, p[1]);
			}
			return new PointStruct[] { min, max };
		}

		/** A point or an edge touches the rectangle, or a closed shape contains it. */
		public boolean intersect(RectStruct rect) {
			double l = rect.x, t = rect.y, r = rect.x + rect.width, b = rect.y + rect.height;
			int n = points.size();
			double[] p0 = points.get(0);
			if (p0[0] >= l && p0[0] <= r && p0[1] >= t && p0[1] <= b) {
				return true;
			}
			for (int i = 1; i < (closed ? n + 1 : n); i++) {
				if (segmentHits(points.get(i - 1), points.get(i % n), l, t, r, b)) {
					return true;
				}
			}
			return closed && contains(l, t);
		}

		/** Liang-Barsky clipping of the segment a-b against the rectangle. */
		private static boolean segmentHits(double[] a, double[] b, double l, double t, double r, double bottom) {
			double dx = b[0] - a[0], dy = b[1] - a[1];
			double[] p = { -dx, dx, -dy, dy };
			double[] q = { a[0] - l, r - a[0], a[1] - t, bottom - a[1] };
			double u0 = 0, u1 = 1;
			for (int i = 0; i < 4; i++) {
				if (p[i] == 0) {
					if (q[i] < 0) {
						return false;
					}
				} else if (p[i] < 0) {
					u0 = Math.max(u0, q[i] / p[i]);
				} else {
					u1 = Math.min(u1, q[i] / p[i]);
				}
			}
			return u0 <= u1;
		}

		/** Even-odd point in polygon. */
		private boolean contains(double px, double py) {
			boolean inside = false;
			for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
				double[] a = points.get(i), c = points.get(j);
				if ((a[1] > py) != (c[1] > py) && px < (c[0] - a[0]) * (py - a[1]) / (c[1] - a[1]) + a[0]) {
					inside = !inside;
				}
			}
			return inside;
		}
	}
}
