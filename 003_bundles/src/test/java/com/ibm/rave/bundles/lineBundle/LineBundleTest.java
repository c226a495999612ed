/*
 * Checks the line chart. Each test builds a chart through Charts.chart or Charts.scene, feeding
 * rows and slot mappings into the controller, then asserts on the rendered scene and the image.
 * The cases are one series per colour value, one series in a palette colour, labels redrawn after
 * new data, and percent-of-category labels.
 */
package com.ibm.rave.bundles.lineBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.columnBundle.ColumnBundleTest;
import com.ibm.rave.library.framework.Controller;

import java.util.Arrays;

import org.junit.Test;

public class LineBundleTest {

	@Test
	public void aLineWithPointsPerRegionOverTheMonths() {
		Charts.chart("line", c -> Charts.data(c, "data", Charts.rows(ColumnBundleTest.SALES), "x=month", "y=sales", "color=region"),
				(c, g, image) -> {
					// Two regions over three months give two line paths and six points, matching
					// the axis and legend labels checked below.
					assertEquals(2, g.selectAll(".element-line path.element-shape").size());
					assertEquals(6, g.selectAll(".element-point path.element-shape").size());
					assertEquals(Arrays.asList("Jan", "Feb", "Mar"), texts(g.selectAll(".axis.bottom .axis-label")));
					assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legend .legendLabel")));
					assertFalse(Charts.blank(image));
				});
	}

	/** Without a colour slot the one series takes a colour of the palette, with no legend entry. */
	@Test
	public void oneSeriesIsDrawnInAPaletteColour() {
		Charts.chart("line", c -> Charts.data(c, "data", Charts.rows("day,temp;1,10;2,14;3,12"), "x=day", "y=temp"), (c, g, image) -> {
			Object stroke = g.select(".element-line path.element-shape").node().getStyle("stroke");
			assertNotNull(stroke);
			// The point's fill equals the line's stroke, so the single series uses one colour for
			// both marks.
			assertEquals(stroke, g.select(".element-point path.element-shape").node().getStyle("fill"));
			assertEquals(0, g.selectAll(".legend .legendLabel").size());
		});
	}

	@Test
	public void dataLabelsAreReplacedOnARedraw() {
		Charts.scene(root -> {
			Controller c = Charts.render("line", root, x -> {
				Charts.data(x, "data", Charts.rows("day,temp;1,10;2,14;3,12"), "x=day", "y=temp");
				x.property("data.label.display", true);
			});
			// The new rows go through the same controller and the explicit render redraws. Three
			// labels afterwards means the old labels were replaced, not added to.
			Charts.data(c, "data", Charts.rows("day,temp;1,11;2,15;3,13"), "x=day", "y=temp");
			c.render();
		}, (c, g, image) -> assertEquals(3, g.selectAll("text.element-label").size()));
	}

	@Test
	public void percentOfCategoryLabelsAreSharesOfEachNumericDay() {
		Charts.chart("line", c -> {
			Charts.data(c, "data", Charts.rows("day,region,temp;1,N,30;1,S,10;2,N,20;2,S,20"), "x=day", "y=temp", "color=region");
			// Each label is a row's share of its day's total. Day 1 sums 30+10=40, so N gives
			// 75.0% and S gives 25.0%. Day 2 sums 20+20, so both give 50.0%. The expected list
			// runs by series, then by day.
			c.property("data.label.display", true).property("data.label.type", "PercentOfCategory");
		}, (c, g, image) -> assertEquals(Arrays.asList("75.0%", "50.0%", "25.0%", "50.0%"), texts(g.selectAll("text.element-label"))));
	}
}
