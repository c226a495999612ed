package com.ibm.rave.core.transform;

/**
 * A 2-D affine matrix in the SVGMatrix style, [a c e; b d f; 0 0 1]. Every operation returns a new
 * matrix equal to this matrix post-multiplied by the operation; this one is left unchanged.
 */
public class Matrix {
	public final double a, b, c, d, e, f;

	/**
	 * The identity matrix.
	 */
	public Matrix() {
		this(1, 0, 0, 1, 0, 0);
	}

	public Matrix(double a, double b, double c, double d, double e, double f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	/**
	 * @return this × m
	 */
	public Matrix multiply(Matrix m) {
		return new Matrix(a * m.a + c * m.b, b * m.a + d * m.b, a * m.c + c * m.d, b * m.c + d * m.d,
				a * m.e + c * m.f + e, b * m.e + d * m.f + f);
	}

	/**
	 * @return the inverse matrix
	 * @throws IllegalStateException if the matrix is not invertible
	 */
	public Matrix inverse() {
		double det = a * d - b * c;
		if (det == 0 || Double.isNaN(det)) {
			throw new IllegalStateException("Matrix is not invertible");
		}
		return new Matrix(d / det, -b / det, -c / det, a / det, (c * f - d * e) / det, (b * e - a * f) / det);
	}

	public Matrix translate(double tx, double ty) {
		return multiply(new Matrix(1, 0, 0, 1, tx, ty));
	}

	public Matrix scale(double s) {
		return scaleNonUniform(s, s);
	}

	public Matrix scaleNonUniform(double sx, double sy) {
		return multiply(new Matrix(sx, 0, 0, sy, 0, 0));
	}

	/**
	 * @param angle in degrees
	 */
	public Matrix rotate(double angle) {
		double r = Math.toRadians(angle), cos = Math.cos(r), sin = Math.sin(r);
		return multiply(new Matrix(cos, sin, -sin, cos, 0, 0));
	}

	/**
	 * @param angle in degrees
	 */
	public Matrix skewX(double angle) {
		return multiply(new Matrix(1, 0, Math.tan(Math.toRadians(angle)), 1, 0, 0));
	}

	/**
	 * @param angle in degrees
	 */
	public Matrix skewY(double angle) {
		return multiply(new Matrix(1, Math.tan(Math.toRadians(angle)), 0, 1, 0, 0));
	}

	/** The SVG form, "matrix(a,b,c,d,e,f)". */
	@Override
	public String toString() {
		return MatrixUtil.matrixToString(this);
	}
}
