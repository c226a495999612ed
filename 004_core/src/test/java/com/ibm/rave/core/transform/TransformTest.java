/*
 * Checks transform parsing and decomposition into translate, rotate, skew and scale, transform
 * interpolation, and the matrix helpers. Text is parsed by Rave.transform or
 * TransformParser.create, and angles are in degrees. Bad or missing text yields the identity
 * transform rather than an error, while inverting a singular matrix throws.
 */
package com.ibm.rave.core.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.interpolate.Interpolator;

public class TransformTest {

	@Test
	public void parsesAndDecomposes() {
		Transform t = Rave.transform("translate(10, 20) rotate(30) scale(2)");
		assertArrayEquals(new double[] { 10, 20 }, t.translate, 1e-9);
		assertEquals(30, t.rotate, 1e-9);
		assertEquals(0, t.skew, 1e-9);
		assertArrayEquals(new double[] { 2, 2 }, t.scale, 1e-9);

		// A list may be separated by commas, and the arguments by spaces.
		t = TransformParser.create("skewX(30),scale(3 4)");
		assertEquals(30, t.skew, 1e-9);
		assertArrayEquals(new double[] { 3, 4 }, t.scale, 1e-9);

		// rotate about a centre moves the origin; a flip shows as a half turn with a negative x scale.
		t = TransformParser.create("rotate(90, 10, 0)");
		assertArrayEquals(new double[] { 10, -10 }, t.translate, 1e-9);
		t = TransformParser.create("matrix(1,0,0,-1,0,0)");
		assertEquals(180, Math.abs(t.rotate), 1e-9);
		assertArrayEquals(new double[] { -1, 1 }, t.scale, 1e-9);
	}

	@Test
	public void missingOrInvalidTextIsIdentity() {
		String identity = "translate(0,0)rotate(0)skewX(0)scale(1,1)";
		// Null, blank, unknown names, trailing text, empty arguments and too few matrix values all
		// give the identity.
		for (String s : new String[] { null, "", "  ", "foo(1)", "translate(1,2) junk", "translate()", "matrix(1,2)" }) {
			assertEquals(String.valueOf(s), identity, TransformParser.create(s).toString());
		}
	}

	@Test
	public void interpolatesTransforms() {
		// From null, treated as the identity, to the target; halfway both translate and rotate are
		// halved.
		Interpolator<?> i = Rave.interpolateTransform.create(null, "translate(10,20)rotate(90)");
		assertEquals("translate(5.0,10.0)rotate(45.0)", i.interpolate(0.5));
		// At the end the full target comes back, with all four parts and its numbers printed as
		// written.
		assertEquals("translate(10,20)rotate(90)skewX(0)scale(1,1)", i.interpolate(1));
	}

	@Test
	public void composesAndInvertsMatrices() {
		// Translate then mirror: x' = -x + 10.
		Matrix m = new Matrix().translate(10, 0).scaleNonUniform(-1, 1);
		assertEquals("matrix(-1,0,0,1,10,0)", MatrixUtil.matrixToString(m));
		Matrix r = new Matrix(2, 1, 1, 3, 5, 7).rotate(30).skewY(10);
		// Rounding removes floating noise, so only the identity is left.
		assertEquals("matrix(1,0,0,1,0,0)", MatrixUtil.matrixToString(round(r.multiply(r.inverse()))));

		RectStruct b = MatrixUtil.transformBounds(new RectStruct(0, 0, 10, 20), new Matrix().translate(5, 0).rotate(90));
		// Rotating the rectangle's corners by 90 degrees sends x to -y, so x runs from -20 to 0
		// and y from 0 to 10; translating by 5 gives x from -15, width 20 and height 10.
		assertArrayEquals(new double[] { -15, 0, 20, 10 }, new double[] { b.x, b.y, b.width, b.height }, 1e-9);
	}

	@Test(expected = IllegalStateException.class)
	public void singularMatrixHasNoInverse() {
		// A zero x scale gives a zero determinant.
		new Matrix().scaleNonUniform(0, 1).inverse();
	}

	/**
	 * Rounds each entry to nine decimal places.
	 */
	private static Matrix round(Matrix m) {
		double k = 1e9;
		return new Matrix(Math.round(m.a * k) / k, Math.round(m.b * k) / k, Math.round(m.c * k) / k,
				Math.round(m.d * k) / k, Math.round(m.e * k) / k, Math.round(m.f * k) / k);
	}
}
