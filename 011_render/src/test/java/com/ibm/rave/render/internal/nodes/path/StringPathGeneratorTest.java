package com.ibm.rave.render.internal.nodes.path;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.add;
import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.geom.RaveRect;

import org.junit.Test;

public class StringPathGeneratorTest {

	/** The box of a path element given the path data, as x, y, width, height. */
	private static double[] box(String d) {
		RaveRect r = add(root(), "path", "d", d).getBBox();
		return new double[] { r.x, r.y, r.width, r.height };
	}

	private static void assertBox(double[] expected, String d) {
		double[] actual = box(d);
		for (int i = 0; i < 4; i++) {
			assertEquals(d, expected[i], actual[i], 1e-6);
		}
	}

	@Test
	public void pathDataGivesTheBoundsOfItsShape() {
		assertBox(new double[] { 10, 20, 40, 40 }, "M10 20 L30 40 H50 V60 Z");
		assertBox(new double[] { 10, 20, 40, 40 }, "m10,20 l20,20 h20 v20 z");
		// implicit line-to pairs after a move, numbers with exponents and without separators
		assertBox(new double[] { 10, -5, 10.5, 5.5 }, "M1e1-5 20.5.5");
		// the cubic peaks at 75; the smooth one reflects its last control point and dips to -75
		assertBox(new double[] { 0, -75, 100, 150 }, "M0 0C0 100 50 100 50 0S100 -100 100 0");
		assertBox(new double[] { 0, -50, 100, 100 }, "M0 0Q25 100 50 0T100 0");
		assertBox(new double[] { 0, -50, 100, 100 }, "M0 0q25 100 50 0t50 0");
		// a half circle drawn clockwise from (0,0) to (100,0) bulges up to y -50
		assertBox(new double[] { 0, -50, 100, 50 }, "M0 0A50 50 0 0 1 100 0");
		assertBox(new double[] { 0, 0, 100, 50 }, "M0 0a50 50 0 0 0 100 0");
		// a radius too small is scaled up to reach the end point
		assertBox(new double[] { 0, -50, 100, 50 }, "M0 0A10 10 0 0 1 100 0");
		// after Z the next command starts from the subpath's start
		assertBox(new double[] { 0, 0, 10, 20 }, "M0 0H10V10ZV20");
		// malformed data draws nothing
		assertBox(new double[] { 0, 0, 0, 0 }, "M0 0 L10");
		assertBox(new double[] { 0, 0, 0, 0 }, "10 10");
	}
}
