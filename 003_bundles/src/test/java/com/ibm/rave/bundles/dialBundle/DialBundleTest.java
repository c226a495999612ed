/*
 * Checks the dial chart, which draws one arc per category whose sweep is the value as a share of
 * its maximum. The helper sweeps reads the end point of each shape's first arc and converts it to
 * a fraction of a full turn, so the tests compare values such as 0.70 directly. A third test
 * checks that dials come back after an update with no rows.
 */
package com.ibm.rave.bundles.dialBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.Controller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DialBundleTest {

	/** The sweep of each dial's arc as a part of a full turn, read from the end of its outer arc. */
	static List<Double> sweeps(Selector svg) {
		List<Double> sweeps = new ArrayList<Double>();
		svg.selectAll(".element-shape").each((node, d, i, j) -> {
			String path = (String) node.getAttribute("d");
			// Keeps the numbers of the first A command: rx, ry, rotation, two flags, then the end
			// point at indices 5 and 6.
			String[] arc = path.split("A")[1].split("L")[0].trim().split("[ ,]+");
			// atan2(x, -y) gives the clockwise angle from the top, and dividing by 2π makes it a
			// turn. An end point at (r, 0) gives 0.25.
			double turn = Math.atan2(Double.parseDouble(arc[5]), -Double.parseDouble(arc[6])) / (2 * Math.PI);
			// a full ring is drawn as two half circles on each side
			sweeps.add(path.split("A").length > 3 ? 1 : Math.round((turn < -1e-9 ? turn + 1 : turn) * 1e6) / 1e6);
		});
		return sweeps;
	}

	@Test
	public void oneDialPerCategoryWithItsArcUpToTheValue() {
		Charts.chart("dial", c -> Charts.data(c, "data", Charts.rows("region,sales,target;North,70,100;South,45,100;East,90,100"),
				"category=region", "value=sales", "maxValue=target", "color=region"), (c, svg, image) -> {
					assertEquals(3, svg.selectAll(".category").size());
					List<Double> sweeps = sweeps(svg);
					assertEquals(.70, sweeps.get(0), 1e-6);
					assertEquals(.45, sweeps.get(1), 1e-6);
					assertEquals(.90, sweeps.get(2), 1e-6);
					assertEquals(List.of("70", "45", "90"), texts(svg.selectAll(".value-label")));
					assertEquals(List.of("North", "South", "East"), texts(svg.selectAll(".reached-label")));
				});
	}

	@Test
	public void withoutMaximumTheLargestValueFillsTheDialAndZeroLeavesItEmpty() {
		Charts.chart("dial", c -> Charts.data(c, "data", Charts.rows("region,sales;North,0;South,50;East,25"), "category=region", "value=sales"),
				(c, svg, image) -> assertEquals(List.of(0.0, 1.0, .5), sweeps(svg)));
	}

	@Test
	public void dialsComeBackAfterAnUpdateWithNoRows() {
		Charts.scene(root -> {
			Controller c = Charts.render("dial", root, x -> Charts.data(x, "data", Charts.rows("region,sales,target;A,70,100;B,45,100"),
					"category=region", "value=sales", "maxValue=target"));
			// The chart is rendered with no rows, then with B kept and C new; both dials must be
			// drawn after the last render.
			c.dataModel().dataset("data").data(Charts.array());
			c.render();
			c.dataModel().dataset("data").data(Charts.rows("region,sales,target;B,70,100;C,45,100"));
			c.render();
		}, (c, svg, image) -> assertEquals(2, svg.selectAll(".category").size()));
	}
}
