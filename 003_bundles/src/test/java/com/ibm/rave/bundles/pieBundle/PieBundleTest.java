package com.ibm.rave.bundles.pieBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.rave.bundles.Charts;

import java.util.Arrays;

import org.junit.Test;

public class PieBundleTest {

	/** A pie of three months; each slice path has one arc, a donut slice two. */
	private static void pie(double donutRadius, int arcs) {
		Charts.chart("pie", c -> {
			Charts.data(c, "data", Charts.rows("month,sales;Jan,120;Feb,150;Mar,110"), "value=sales", "color=month");
			c.property("donutRadius", donutRadius);
		}, (c, g, image) -> {
			g.selectAll("path.slice").each((node, d, i, j) -> assertEquals(arcs, node.getAttribute("d").toString().split("A").length - 1));
			assertEquals(3, g.selectAll("path.slice").size());
			assertEquals(0, g.selectAll(".axis-label").size());
			assertEquals(Arrays.asList("Jan", "Feb", "Mar"), texts(g.selectAll(".legend .legendLabel")));
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void aPieHasOneSlicePerMonth() {
		pie(1, 1);
	}

	@Test
	public void aDonutLeavesAHole() {
		pie(0.5, 2);
	}
}
