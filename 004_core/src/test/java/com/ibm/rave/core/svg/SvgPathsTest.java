/*
 * Checks the SVG path text of arc, line and area generators against exact strings or patterns.
 * Angles run clockwise from 12 o'clock, so a point at angle a and radius r lies at (r sin a, -r
 * cos a). Line tests build one generator per call through a helper and pass the whole point list
 * as one datum. Where sine or cosine leaves floating noise, the patterns allow any digits or
 * exponent in place of zero.
 */
package com.ibm.rave.core.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

import org.junit.Test;

public class SvgPathsTest {

	/**
	 * Pairs up the arguments as [x, y] arrays; it needs an even count, as an odd one reads past
	 * the end and throws.
	 */
	private static List<Object> points(double... xy) {
		ArrayEx<Object> list = new ArrayEx<Object>();
		for (int i = 0; i < xy.length; i += 2) {
			list.add(new double[] { xy[i], xy[i + 1] });
		}
		return list;
	}

	/**
	 * A fresh generator each time, so no interpolation setting carries over between calls.
	 */
	private static String line(String interpolate, List<Object> data) {
		return new LinePathGeneratorFactory().create().interpolate(interpolate).getValue(null, data, 0, 0);
	}

	@Test
	public void arcPathsAndCentroid() {
		// A quarter wedge: it starts at (0, -10), sweeps clockwise to (10, 0), then draws a line
		// to the centre.
		Arc arc = new Arc().innerRadius(0).outerRadius(10).startAngle(0).endAngle(Math.PI / 2);
		String wedge = arc.getValue(null, null, 0, 0);
		assertTrue(wedge, wedge.matches("M[-0-9.E]+,-10\\.0A10\\.0,10\\.0 0 0,1 10\\.0,[-0-9.E]+L0\\.0,0\\.0Z"));
		// The centroid is at mid angle PI / 4 and mid radius 5, so x = 5 * sqrt(.5) and y = -5 *
		// sqrt(.5).
		double[] c = arc.centroid(null, 0, 0);
		assertEquals(5 * Math.sqrt(.5), c[0], 1e-9);
		assertEquals(-5 * Math.sqrt(.5), c[1], 1e-9);
		// A donut segment goes back along the inner radius, counter-clockwise; past a half turn the
		// large-arc flag is set.
		String donut = arc.innerRadius(5).endAngle(1.5 * Math.PI).getValue(null, null, 0, 0);
		assertTrue(donut, donut.contains("A10.0,10.0 0 1,1 ") && donut.contains("A5.0,5.0 0 1,0 "));
		// A full turn is drawn as two half circles on each radius, with the inner ring as its own
		// sub-path so the hole stays open.
		assertEquals("M0,10.0A10.0,10.0 0 1,1 0,-10.0A10.0,10.0 0 1,1 0,10.0M0,5.0A5.0,5.0 0 1,0 0,-5.0A5.0,5.0 0 1,0 0,5.0Z",
				arc.endAngle(2 * Math.PI).getValue(null, null, 0, 0));
		// Rounded corners add small arcs of the corner radius.
		assertTrue(arc.endAngle(1).cornerRadius(2).getValue(null, null, 0, 0).contains("A2.0,2.0 0 0,"));
	}

	@Test
	public void arcReadsArcDataAndPadAngle() {
		// With no accessors set, Arc reads the fields of ArcData; inner radius and start angle
		// stay at their default of 0.
		ArcData d = new ArcData();
		d.outerRadius = 10;
		d.endAngle = Math.PI / 2;
		Arc arc = new Arc();
		String plain = arc.getValue(null, d, 0, 0);
		// The end at a quarter turn lands at (10, 0) on the outer radius.
		assertTrue(plain, plain.endsWith(" 10.0,0.0L0.0,0.0Z"));
		d.padAngle = .2;
		assertTrue(!arc.getValue(null, d, 0, 0).equals(plain));
		// Accessor functions and negative radii (clamped to 0).
		ValueFunction<Object, Double> minus = new ValueFunction<Object, Double>() {
			@Override
			public Double getValue(Object context, Object data, int index, int groupIndex) {
				return -3.0;
			}
		};
		// Padding is reset so the next comparison checks only the radius.
		d.padAngle = 0;
		// An inner radius of -3 draws the same as 0.
		assertEquals(plain, arc.innerRadius(minus).getValue(null, d, 0, 0));
		// The accessor still returns -3 unchanged, so clamping happens only while the path is
		// built.
		assertEquals(-3.0, arc.innerRadius().getValue(arc, d, 0, 0));
	}

	@Test
	public void lineInterpolators() {
		// Three points that rise and fall give distinct results for each interpolation.
		List<Object> data = points(0, 0, 10, 10, 20, 0);
		assertEquals("M0.0,0.0L10.0,10.0L20.0,0.0", line("linear", data));
		assertEquals("M0.0,0.0L10.0,10.0L20.0,0.0Z", line("linear-closed", data));
		// step turns halfway between points, at x = 5 and x = 15; step-before goes vertical first
		// and step-after horizontal first.
		assertEquals("M0.0,0.0H5.0V10.0H15.0V0.0H20.0", line("step", data));
		assertEquals("M0.0,0.0V10.0H10.0V0.0H20.0", line("step-before", data));
		assertEquals("M0.0,0.0H10.0V10.0H20.0V0.0", line("step-after", data));
		// With three points, the two segments are quadratic curves whose control points sit 2
		// units either side of the middle point, at its height.
		assertEquals("M0.0,0.0Q8.0,10.0,10.0,10.0Q12.0,10.0,20.0,0.0", line("cardinal", data));
		assertEquals("M0.0,0.0C0.8333333333333334,0.8333333333333334,6.666666666666666,10.0,10.0,10.0S19.166666666666668,0.8333333333333334,20.0,0.0",
				line("monotone", data));
		String basis = line("basis", data);
		// Basis starts with a straight line to one sixth of the way toward the second point, then
		// curves, ending with a line to the last point.
		assertTrue(basis, basis.startsWith("M0.0,0.0L1.6666666666666665,1.6666666666666665C") && basis.endsWith("L20.0,0.0"));
		for (String key : new String[] { "basis-open", "basis-closed", "bundle", "cardinal-open", "cardinal-closed" }) {
			// These keys are checked only for the form of the path, on four points.
			assertTrue(key, line(key, points(0, 0, 10, 10, 20, 0, 30, 10)).matches("M[-0-9.,]+([CSQLZ][-0-9.,]+)+Z?"));
		}
	}

	@Test
	public void lineEdgeCases() {
		// Unknown keys fall back to linear; a lone point is closed so that it still draws.
		LinePathGenerator gen = new LinePathGeneratorFactory().create().interpolate("nonsense");
		assertEquals("linear", gen.interpolate());
		// One point gives "M5.0,5.0Z".
		assertEquals("M5.0,5.0Z", gen.getValue(null, points(5, 5), 0, 0));
		assertEquals("M5.0,5.0Z", line("cardinal-closed", points(5, 5)));
		// With only two points, monotone has no curve to fit and draws a straight line.
		assertEquals("M0.0,0.0L1.0,1.0", line("monotone", points(0, 0, 1, 1)));
		// An empty list yields null rather than an empty path.
		assertNull(gen.getValue(null, points(), 0, 0));
		// A flat monotone run has zero tangents rather than NaN.
		assertTrue(line("monotone", points(0, 1, 1, 1, 2, 1)).indexOf("NaN") < 0);
	}

	@Test
	public void areaAndRadialPaths() {
		// An area through (0,5) and (10,10) with its baseline at y = 0.
		List<Object> data = points(0, 5, 10, 10);
		ArrayEx<Object> area = new ArrayEx<Object>(data.toArray());
		// Top line left to right, then the baseline right to left back to x = 0, closed.
		assertEquals("M0.0,5.0L10.0,10.0L10.0,0.0L0.0,0.0Z", new AreaPathGeneratorFactory().getValue().create(null, area));
		// step-before on top uses step-after for the bottom line, drawn backwards.
		assertEquals("M0.0,5.0V10.0H10.0L10.0,0.0H0.0V0.0Z",
				new AreaPathGeneratorFactory().getValue().interpolate("step-before").create(null, area));
		// Radial points are (radius, angle): angle 0 maps to (0, -10) and a quarter turn to (10,
		// 0).
		String radial = new LinePathGeneratorFactory().radial().getValue(null, points(10, 0, 10, Math.PI / 2), 0, 0);
		assertTrue(radial, radial.matches("M[-0-9.E]+,-10\\.0L10\\.0,[-0-9.E]+"));
		ArrayEx<Object> polar = new ArrayEx<Object>(points(10, 0, 10, Math.PI / 2).toArray());
		// An inner radius of 0 collapses the inner line to the origin, so the area is the radial
		// line followed by lines to the centre.
		String radialArea = new AreaPathGeneratorFactory().radial().innerRadius(0).create(null, polar);
		assertTrue(radialArea, radialArea.startsWith(radial + "L0.0,") && radialArea.endsWith("Z"));
	}
}
