/*
 * Checks that CSSTransformParser.parse turns CSS transform text into one affine Matrix, composing
 * functions in the order written. It returns null for null, "none" or empty text, or text with any
 * part it cannot read.
 */
package com.ibm.rave.core.internal.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.ibm.rave.core.transform.Matrix;

import org.junit.Test;

public class CSSTransformParserTest {

	private static void assertMatrix(double[] expected, Matrix m) {
		// The six entries in a, b, c, d, e, f order, the layout of SVG matrix(a b c d e f).
		assertArrayEquals(expected, new double[] { m.a, m.b, m.c, m.d, m.e, m.f }, 1e-9);
	}

	@Test
	public void composesFunctionsLeftToRight() {
		// translate first, then rotate: the rotation happens in the translated frame
		assertMatrix(new double[] { 0, 1, -1, 0, 10, 5 }, CSSTransformParser.parse("translate(10px, 5) rotate(90deg)"));
		// Functions may be separated by commas, and a unitless angle is in degrees.
		assertMatrix(new double[] { 0, 2, -2, 0, 0, 0 }, CSSTransformParser.parse("rotate(90),scale(2)"));
		assertMatrix(new double[] { 1, 2, 3, 4, 5, 6 }, CSSTransformParser.parse("matrix(1 2 3 4 5 6)"));
	}

	@Test
	public void readsCentresSkewsAndAngleUnits() {
		// rotating 180 degrees about (10, 0) maps (0, 0) to (20, 0)
		assertMatrix(new double[] { -1, 0, 0, -1, 20, 0 }, CSSTransformParser.parse("rotate(0.5turn, 10, 0)"));
		// π/4 radians has tangent 1, which lands in c.
		assertMatrix(new double[] { 1, 0, 1, 1, 0, 0 }, CSSTransformParser.parse("skewX(0.7853981633974483rad)"));
		// Translate comes first, so the later scale leaves the 7 unscaled.
		assertMatrix(new double[] { 1, 0, 0, 3, 0, 7 }, CSSTransformParser.parse("translateY(7) scaleY(3)"));
	}

	@Test
	public void givesNullForNoneOrBadText() {
		assertNull(CSSTransformParser.parse(null));
		assertNull(CSSTransformParser.parse("none"));
		assertNull(CSSTransformParser.parse(""));
		// One unreadable function spoils the whole text. Two arguments to rotate fail, and em is
		// not accepted for a scale.
		assertNull(CSSTransformParser.parse("translate(1,2) bogus"));
		assertNull(CSSTransformParser.parse("rotate(1,2)"));
		assertNull(CSSTransformParser.parse("scale(2em)"));
	}
}
