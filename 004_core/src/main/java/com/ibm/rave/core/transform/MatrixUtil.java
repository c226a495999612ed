package com.ibm.rave.core.transform;

import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Helpers to map rectangles through a matrix and to write a matrix as a transform attribute.
 */
public final class MatrixUtil {

	private MatrixUtil() {
	}

	/**
	 * @return the axis-aligned box around the four corners of r mapped through m
	 */
	public static RectStruct transformBounds(RectStruct r, Matrix m) {
		double[] xs = { r.x, r.x + r.width, r.x, r.x + r.width };
		double[] ys = { r.y, r.y, r.y + r.height, r.y + r.height };
		double x0 = Double.POSITIVE_INFINITY, y0 = x0, x1 = Double.NEGATIVE_INFINITY, y1 = x1;
		for (int i = 0; i < 4; i++) {
			double x = m.a * xs[i] + m.c * ys[i] + m.e, y = m.b * xs[i] + m.d * ys[i] + m.f;
			x0 = Math.min(x0, x);
			x1 = Math.max(x1, x);
			y0 = Math.min(y0, y);
			y1 = Math.max(y1, y);
		}
		return new RectStruct(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * @return "matrix(a,b,c,d,e,f)"
	 */
	public static String matrixToString(Matrix m) {
		return "matrix(" + ObjectConverter.toString(new Object[] { m.a, m.b, m.c, m.d, m.e, m.f }) + ")";
	}
}
