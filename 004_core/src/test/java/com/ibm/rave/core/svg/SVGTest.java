/*
 * Exercises the symbol and arc generators reached through Rave.svg, fed by the pie layout in the
 * second test. The symbol test adds a custom type through Rave.svg.symbolCreator, which
 * Rave.svg.symbolTypes then lists. So that entry lives on the shared Rave.svg object, not on one
 * generator.
 */
package com.ibm.rave.core.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.SliceData;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SVGTest {

	@Test
	@SuppressWarnings("unchecked")
	public void symbolPathsForBuiltInAndCustomTypes() {
		Set<String> paths = new HashSet<String>();
		for (String type : new String[] { "circle", "cross", "diamond", "square", "triangle-down", "triangle-up" }) {
			assertTrue(type, Rave.svg.symbolTypes.contains(type));
			paths.add(Rave.svg.symbol().type(type).getValue(null, null, 0, 0));
		}
		// Six distinct strings show that no two built-in types draw the same path at the default
		// size.
		assertEquals(6, paths.size());
		// Size is an area: 100 gives a square of side 10, so its corners sit at plus or minus 5 on
		// each axis.
		assertEquals("M-5.0,-5.0L5.0,-5.0 5.0,5.0 -5.0,5.0Z", Rave.svg.symbol().type("square").size(100).getValue(null, null, 0, 0));
		String circle = Rave.svg.symbol().getValue(null, null, 0, 0);
		// With no size set, the circle's radius is sqrt(64 / PI), about 4.51, so the default area
		// is 64.
		assertTrue(circle, circle.startsWith("M0," + Math.sqrt(64 / Math.PI) + "A"));
		// Unknown types draw a circle.
		assertEquals(circle, Rave.svg.symbol().type("nonsense").getValue(null, null, 0, 0));

		// The creator gets the symbol's size and returns the path text.
		Rave.svg.symbolCreator("bar", new SymbolCreator() {
			@Override
			public String create(double size) {
				return "M0,0H" + size;
			}
		});
		assertTrue(Rave.svg.symbolTypes.contains("bar"));
		// Type and size may each be functions of the datum and index, looked up per call.
		Symbol<Object> bar = Rave.svg.symbol().type(new ValueFunction<Object, String>() {
			@Override
			public String getValue(Object context, Object d, int i, int j) {
				return (String) d;
			}
		}).size(new ValueFunction<Object, Integer>() {
			@Override
			public Integer getValue(Object context, Object d, int i, int j) {
				return i * 10;
			}
		});
		// With d = "bar" and i = 2 the size function gives 2 * 10 = 20, so the path ends "H20.0".
		assertEquals("M0,0H20.0", bar.getValue(null, "bar", 2, 0));
	}

	@Test
	public void pieSlicesAsArcs() {
		// Values 1 and 3 total 4, so the 3 takes 3/4 of a full turn, 0 to 1.5 PI, and the 1 takes
		// 1.5 PI to 2 PI.
		SliceData[] slices = Rave.layout.pie().pie(new ArrayEx<Object>(1, 3));
		Arc arc = Rave.svg.arc().innerRadius(0).outerRadius(10);
		// The larger value comes first, from 12 o'clock clockwise.
		assertEquals(1.5 * Math.PI, slices[1].endAngle, 1e-12);
		String small = arc.getValue(null, slices[0], 0, 0);
		// The small slice starts at angle 1.5 PI, where x = 10 * sin(1.5 PI) = -10, and closes at
		// the centre.
		assertTrue(small, small.startsWith("M-10.0,") && small.contains("A10.0,10.0 0 0,1 ") && small.endsWith("L0.0,0.0Z"));
		// The centroid lies at the mid angle 1.75 PI and mid radius 5: x = 5 * sin(1.75 PI) and y
		// = -5 * cos(1.75 PI), both -5 * sqrt(.5).
		double[] c = arc.centroid(slices[0], 0, 0);
		assertEquals(-5 * Math.sqrt(.5), c[0], 1e-9);
		assertEquals(-5 * Math.sqrt(.5), c[1], 1e-9);
		// All-zero values give empty slices, not NaN paths.
		for (SliceData empty : Rave.layout.pie().pie(new ArrayEx<Object>(0, 0))) {
			// With a zero total each slice's share would be 0 / 0.
			assertFalse(arc.getValue(null, empty, 0, 0).contains("NaN"));
		}
	}
}
