/*
 * Checks that RaveSymbol registers its extra symbol types and that a requested size comes out as
 * the shape's area. Polygon paths are measured with a shoelace sum over their corners; the donut,
 * made of arcs, is checked by its radii instead.
 */
package com.ibm.rave.ext.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.ext.Scenes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RaveSymbolTest {

	/** Area of an absolute M/L/h/v/Z polygon path, from its corners. */
	private static double area(String path) {
		List<double[]> corners = new ArrayList<double[]>();
		double[] at = { 0, 0 };
		// Splitting before each command letter or space keeps that character first in each part; a
		// part that starts with a space is read like L, as a further absolute point, while h and v
		// move from the last corner.
		for (String part : path.split("(?=[MLhvZ ])")) {
			char c = part.charAt(0);
			String[] n = part.substring(1).trim().split(",");
			// Z only closes the path; the shoelace loop below already wraps from the last corner
			// back to the first.
			if (c == 'Z') {
				break;
			}
			at = c == 'h' ? new double[] { at[0] + Double.parseDouble(n[0]), at[1] }
					: c == 'v' ? new double[] { at[0], at[1] + Double.parseDouble(n[0]) }
							: new double[] { Double.parseDouble(n[0]), Double.parseDouble(n[1]) };
			corners.add(at);
		}
		double sum = 0;
		for (int i = 0; i < corners.size(); i++) {
			double[] a = corners.get(i), b = corners.get((i + 1) % corners.size());
			// Half the absolute sum of the cross products of consecutive corners is the polygon's
			// area.
			sum += a[0] * b[1] - b[0] * a[1];
		}
		return Math.abs(sum / 2);
	}

	@Test
	public void registersTheExtraSymbolsWithTheSizeAsArea() {
		Scenes.run(null, root -> {
			RaveSymbol.init();
			for (String type : new String[] { "star", "horizontal-rectangle", "vertical-rectangle", "triangle-left", "triangle-right" }) {
				assertTrue(type, Rave.svg.symbolTypes.contains(type));
				// Size 64 must give an area of 64, within 1e-6, for every polygon type.
				assertEquals(type, 64, area(Rave.svg.symbol().type(type).size(64).getValue(null, null, 0, 0)), 1e-6);
			}
			assertTrue(Rave.svg.symbolTypes.contains("donut"));
			// the donut is a ring 70% of its radius thick: its hole is 30% of the radius
			String donut = Rave.svg.symbol().type("donut").size(Math.PI * 100).getValue(null, null, 0, 0);
			// Size 100 pi gives an outer radius of sqrt(100 pi / pi) = 10 and a hole radius of 0.3
			// x 10 = 3.
			assertTrue(donut, donut.startsWith("M0,0m-10.0,0a10.0,10.0 ") && donut.contains("M0,0m-3.0,0a3.0,3.0 "));
			// the left triangle points to -x
			String left = Rave.svg.symbol().type("triangle-left").size(64).getValue(null, null, 0, 0);
			assertTrue(left, left.startsWith("M-"));
			// horizontal rectangles are twice as wide as high
			root.append("path").attr("d", Rave.svg.symbol().type("horizontal-rectangle").size(50).getValue(null, null, 0, 0));
			// Size 50 gives a width of sqrt(50 x 2) = 10 and a height of sqrt(50 / 2) = 5.
			assertEquals(10, root.select("path").node().getBBox().width, 1e-6);
			assertEquals(5, root.select("path").node().getBBox().height, 1e-6);
		});
	}
}
