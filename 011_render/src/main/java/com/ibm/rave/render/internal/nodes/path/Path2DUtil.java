package com.ibm.rave.render.internal.nodes.path;

import com.ibm.rave.core.geom.Path2DHandler;

/**
 * Path helpers for handlers that have no arc segment.
 */
public final class Path2DUtil {

	private Path2DUtil() {
	}

	/**
	 * Draws an SVG endpoint arc from (x0,y0) to (x,y) as cubic curves of at most 90 degrees each.
	 * Radii too small to reach the end point are scaled up; a zero radius gives a line, and equal
	 * end points give nothing.
	 */
	public static void arcToBezier(Path2DHandler h, double x0, double y0, double rx, double ry, double xAxisRotation,
			boolean largeArc, boolean sweep, double x, double y) {
		if (x0 == x && y0 == y) {
			return;
		}
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		if (rx == 0 || ry == 0) {
			h.lineTo(x, y);
			return;
		}
		double phi = Math.toRadians(xAxisRotation), cos = Math.cos(phi), sin = Math.sin(phi);
		double dx = (x0 - x) / 2, dy = (y0 - y) / 2;
		double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
		double lambda = x1 * x1 / (rx * rx) + y1 * y1 / (ry * ry);
		if (lambda > 1) {
			rx *= Math.sqrt(lambda);
			ry *= Math.sqrt(lambda);
		}
		double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
		double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
		double coef = (largeArc != sweep ? 1 : -1) * Math.sqrt(Math.max(0, num / den));
		double cxp = coef * rx * y1 / ry, cyp = -coef * ry * x1 / rx;
		double cx = cos * cxp - sin * cyp + (x0 + x) / 2, cy = sin * cxp + cos * cyp + (y0 + y) / 2;
		double theta = angle(1, 0, (x1 - cxp) / rx, (y1 - cyp) / ry);
		double delta = angle((x1 - cxp) / rx, (y1 - cyp) / ry, (-x1 - cxp) / rx, (-y1 - cyp) / ry);
		if (!sweep && delta > 0) {
			delta -= 2 * Math.PI;
		} else if (sweep && delta < 0) {
			delta += 2 * Math.PI;
		}
		int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9);
		double step = delta / segments, k = 4.0 / 3 * Math.tan(step / 4);
		for (int i = 0; i < segments; i++) {
			double a1 = theta + i * step, a2 = a1 + step;
			double c1 = Math.cos(a1), s1 = Math.sin(a1), c2 = Math.cos(a2), s2 = Math.sin(a2);
			// points on the arc and their tangents, rotated by phi
			double p1x = rx * c1, p1y = ry * s1, p2x = rx * c2, p2y = ry * s2;
			double t1x = -rx * s1, t1y = ry * c1, t2x = -rx * s2, t2y = ry * c2;
			double q1x = p1x + k * t1x, q1y = p1y + k * t1y, q2x = p2x - k * t2x, q2y = p2y - k * t2y;
			h.bezierCurveTo(cx + cos * q1x - sin * q1y, cy + sin * q1x + cos * q1y, cx + cos * q2x - sin * q2y,
					cy + sin * q2x + cos * q2y, i == segments - 1 ? x : cx + cos * p2x - sin * p2y,
					i == segments - 1 ? y : cy + sin * p2x + cos * p2y);
		}
	}

	private static double angle(double ux, double uy, double vx, double vy) {
		return Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
	}
}
