package com.ibm.rave.library.ext.imagemap.internal.geom;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.library.ext.imagemap.ImageMapArguments;
import com.ibm.rave.library.ext.imagemap.ImageMapErrorCodes;
import com.ibm.rave.library.ext.imagemap.internal.ImageMapResultImpl;
import com.ibm.rave.render.internal.nodes.GeometricHelper;
import com.ibm.rave.render.internal.nodes.PathSceneItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outline of a drawn node as a polygon in screen pixels, with the transforms of the node and
 * its ancestors applied. Boxes (rect, text, image) give their four corners, circles and ellipses a
 * polygon within flattenPixels of the curve, polygons their points, paths their flattened outline;
 * these are grown outward by expandPixels. Open shapes (line, polyline, a path with no area)
 * become a band outlinePixels + expandPixels wide on each side, ends included. Any other node sets
 * ERROR_UNKNOWN_SHAPE_TYPE and gives no points.
 */
public class ImageMapNodeGeometry {
	private final ImageMapArguments args;

	public ImageMapNodeGeometry(ImageMapArguments args) {
		this.args = args;
	}

	public List<PointStruct> points(SceneNode node, ImageMapResultImpl result) {
		String name = node.getName();
		List<PointStruct> out = new ArrayEx<PointStruct>();
		List<double[]> pts = new ArrayList<double[]>();
		boolean closed = true;
		if ("rect".equals(name) || "text".equals(name) || "image".equals(name)) {
			RaveRect b = node.getBBox();
			Matrix m = node.getScreenCTM();
			add(pts, m, b.x, b.y);
			add(pts, m, b.x + b.width, b.y);
			add(pts, m, b.x + b.width, b.y + b.height);
			add(pts, m, b.x, b.y + b.height);
		} else if ("circle".equals(name) || "ellipse".equals(name)) {
			RaveRect b = node.getBBox();
			Matrix m = node.getScreenCTM();
			double rx = b.width / 2, ry = b.height / 2;
			// the sagitta of each side, r (1 - cos(pi / n)), stays within flattenPixels on screen
			double r = Math.max(rx, ry) * Math.max(Math.hypot(m.a, m.b), Math.hypot(m.c, m.d));
			double n = Math.min(360, Math.max(4, Math.ceil(Math.PI / Math.acos(Math.max(-1, 1 - args.flattenPixels / r)))));
			for (int i = 0; i < n; i++) {
				add(pts, m, b.x + rx + rx * Math.cos(2 * Math.PI * i / n), b.y + ry + ry * Math.sin(2 * Math.PI * i / n));
			}
		} else if ("polygon".equals(name) || "polyline".equals(name)) {
			Matrix m = node.getScreenCTM();
			String[] v = String.valueOf(node.getAttribute("points")).trim().split("[\\s,]+");
			for (int i = 0; i + 1 < v.length; i += 2) {
				add(pts, m, Double.parseDouble(v[i]), Double.parseDouble(v[i + 1]));
			}
			closed = "polygon".equals(name);
		} else if ("line".equals(name)) {
			Matrix m = node.getScreenCTM();
			add(pts, m, num(node, "x1"), num(node, "y1"));
			add(pts, m, num(node, "x2"), num(node, "y2"));
			closed = false;
		} else if (node instanceof PathSceneItem && ((PathSceneItem) node).getPath() != null) {
			GeometricHelper.PathHandler path = new GeometricHelper.PathHandler();
			((PathSceneItem) node).getPath().draw(path);
			Matrix m = node.getScreenCTM();
			for (GeometricHelper.PathShape shape : path.getShapes()) {
				for (double[] p : shape.getPoints()) {
					add(pts, m, p[0], p[1]);
				}
			}
		} else {
			result._code = ImageMapErrorCodes.ERROR_UNKNOWN_SHAPE_TYPE;
			result._location = name;
			return out;
		}
		int n = pts.size();
		if (closed && n > 1 && same(pts.get(0), pts.get(n - 1))) pts.remove(--n);
		double area = 0;
		for (int i = 0; closed && i < n; i++) {
			double[] p = pts.get(i), q = pts.get((i + 1) % n);
			area += p[0] * q[1] - q[0] * p[1];
		}
		if (area != 0) {
			offset(pts, true, Math.signum(area) * args.expandPixels, out);
		} else if (n > 1) {
			// a closed shape with no area is taken as a line
			double w = args.outlinePixels + args.expandPixels;
			cap(pts.get(0), pts.get(1), w);
			cap(pts.get(n - 1), pts.get(n - 2), w);
			offset(pts, false, w, out);
			Collections.reverse(pts);
			offset(pts, false, w, out);
		} else {
			for (double[] p : pts) out.add(new PointStruct(p[0], p[1]));
		}
		return out;
	}

	private static double num(SceneNode node, String name) {
		return ObjectConverter.toDouble(node.getAttribute(name));
	}

	/** Adds the point in screen coordinates, unless it repeats the last one. */
	private static void add(List<double[]> pts, Matrix m, double x, double y) {
		double[] p = { m.a * x + m.c * y + m.e, m.b * x + m.d * y + m.f };
		if (pts.isEmpty() || !same(p, pts.get(pts.size() - 1))) pts.add(p);
	}

	private static boolean same(double[] p, double[] q) {
		return p[0] == q[0] && p[1] == q[1];
	}

	/** Moves the end point p by w away from its neighbour q. */
	private static void cap(double[] p, double[] q, double w) {
		double len = Math.hypot(p[0] - q[0], p[1] - q[1]);
		p[0] += (p[0] - q[0]) / len * w;
		p[1] += (p[1] - q[1]) / len * w;
	}

	/** The unit normal on the right of the direction p to q (outward for a positive area). */
	private static double[] normal(double[] p, double[] q) {
		double len = Math.hypot(q[0] - p[0], q[1] - p[1]);
		return new double[] { (q[1] - p[1]) / len, (p[0] - q[0]) / len };
	}

	/**
	 * Adds each point moved w along the right-hand normals of its sides, mitered; a miter is
	 * limited to 4 times w.
	 */
	private static void offset(List<double[]> pts, boolean closed, double w, List<PointStruct> out) {
		int n = pts.size();
		for (int i = 0; i < n; i++) {
			double[] p = pts.get(i);
			double[] a = closed || i > 0 ? normal(pts.get((i + n - 1) % n), p) : null;
			double[] b = closed || i < n - 1 ? normal(p, pts.get((i + 1) % n)) : a;
			if (a == null) a = b;
			double k = w / Math.max(1 + a[0] * b[0] + a[1] * b[1], 0.125);
			out.add(new PointStruct(p[0] + (a[0] + b[0]) * k, p[1] + (a[1] + b[1]) * k));
		}
	}
}
