/*
 * Renders area charts through Charts and checks the stacked paths, axis labels and legend on the
 * finished scene.
 */
package com.ibm.rave.bundles.areaBundle;

import static com.ibm.rave.bundles.Charts.numbers;
import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.columnBundle.ColumnBundleTest;

import java.util.Arrays;

import org.junit.Test;

public class AreaBundleTest {

	@Test
	public void stackedAreasReachTheTotalOfTheRegions() {
		Charts.chart("area", c -> {
			Charts.data(c, "data", Charts.rows(ColumnBundleTest.SALES), "x=month", "y=sales", "color=region");
			c.property("data.handling", "Stacked");
		}, (c, g, image) -> {
			assertEquals(2, g.selectAll("path.element-shape").size());
			assertEquals(Arrays.asList("Jan", "Feb", "Mar"), texts(g.selectAll(".axis.bottom .axis-label")));
			// Feb: 150 + 95
			double top = Double.parseDouble(texts(g.selectAll(".axis.left .axis-label")).stream().reduce((a, b) -> b).get());
			// The top tick must reach at least the largest monthly stack.
			assertTrue(top >= 245);
			assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legend .legendLabel")));
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void aStackWithARowWithoutRegionStillDrawsTheRegions() {
		Charts.chart("area", c -> {
			// The Jan row with an empty region gets a null colour.
			Charts.data(c, "data", Charts.rows("month,region,sales;Jan,North,120;Jan,,80;Feb,North,150;Feb,South,95"), "x=month", "y=sales",
					"color=region");
			c.property("data.handling", "Stacked");
		}, (c, g, image) -> {
			// Still one path per named region; the null-region row adds no third path.
			assertEquals(2, g.selectAll("path.element-shape").size());
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void aHundredPercentStackWithAMonthOfOnlyZeroAndLossesStillDraws() {
		Charts.chart("area", c -> {
			// In Jan, North is 0 and South -10, so South alone makes up the whole, negative,
			// month.
			Charts.data(c, "data", Charts.rows("month,region,sales;Jan,North,0;Jan,South,-10;Feb,North,20;Feb,South,30;Mar,North,10;Mar,South,10"),
					"x=month", "y=sales", "color=region");
			c.property("data.handling", "Stacked100");
		}, (c, g, image) -> {
			assertEquals(2, g.selectAll("path.element-shape").size());
			// No path may contain NaN from the percentage division.
			g.selectAll("path.element-shape").each((node, d, i, j) -> assertFalse(String.valueOf(node.getAttribute("d")).contains("NaN")));
			// The first left-axis label shows the axis reaching -100%.
			assertEquals("-100%", texts(g.selectAll(".axis.left .axis-label")).get(0));
		});
	}
}
