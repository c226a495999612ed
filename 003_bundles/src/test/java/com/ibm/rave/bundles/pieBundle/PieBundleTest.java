package com.ibm.rave.bundles.pieBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.rave.bundles.Charts;

import java.util.Arrays;

import org.junit.Test;

public class PieBundleTest {

	/** A donut of three months: each slice path has two arcs, where a pie slice has one. */
	@Test
	public void aDonutHasOneSlicePerMonthAroundAHole() {
		Charts.chart("pie", c -> {
			Charts.data(c, "data", Charts.rows("month,sales;Jan,120;Feb,150;Mar,110"), "value=sales", "color=month");
			c.property("donutRadius", 0.5);
		}, (c, g, image) -> {
			g.selectAll("path.slice").each((node, d, i, j) -> assertEquals(2, node.getAttribute("d").toString().split("A").length - 1));
			assertEquals(3, g.selectAll("path.slice").size());
			assertEquals(0, g.selectAll(".axis-label").size());
			assertEquals(Arrays.asList("Jan", "Feb", "Mar"), texts(g.selectAll(".legend .legendLabel")));
			assertFalse(Charts.blank(image));
		});
	}
}
