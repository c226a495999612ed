package com.ibm.rave.core.transform;

import com.ibm.rave.core.internal.css.CSSTransformParser;

/**
 * Parses an SVG transform attribute and decomposes it into a {@link Transform}.
 */
public final class TransformParser {

	private TransformParser() {
	}

	/**
	 * Parses a transform list into one matrix (see {@link CSSTransformParser#parse(String)}) and
	 * decomposes it into translate, rotate, skew and scale. Null, empty or invalid text gives the
	 * identity.
	 */
	public static Transform create(String svgTransform) {
		Transform t = new Transform();
		Matrix m = CSSTransformParser.parse(svgTransform);
		if (m == null) {
			m = new Matrix();
		}
		double[] r0 = { m.a, m.b }, r1 = { m.c, m.d };
		double kx = normalize(r0), kz = dot(r0, r1);
		r1[0] -= kz * r0[0];
		r1[1] -= kz * r0[1];
		double ky = normalize(r1);
		if (r0[0] * r1[1] < r1[0] * r0[1]) {
			r0[0] *= -1;
			r0[1] *= -1;
			kx *= -1;
			kz *= -1;
		}
		t.rotate = Math.toDegrees(kx != 0 ? Math.atan2(r0[1], r0[0]) : Math.atan2(-r1[0], r1[1]));
		t.translate = new double[] { m.e, m.f };
		t.scale = new double[] { kx, ky };
		t.skew = ky != 0 ? Math.toDegrees(Math.atan2(kz, ky)) : 0;
		return t;
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1];
	}

	/**
	 * Scales a to unit length, unless it is zero.
	 * @return its former length
	 */
	private static double normalize(double[] a) {
		double k = Math.sqrt(dot(a, a));
		if (k != 0) {
			a[0] /= k;
			a[1] /= k;
		}
		return k;
	}
}
