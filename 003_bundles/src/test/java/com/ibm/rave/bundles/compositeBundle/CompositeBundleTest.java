package com.ibm.rave.bundles.compositeBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.library.framework.Controller;

import java.util.Arrays;

import org.junit.Test;

public class CompositeBundleTest {

	static final String DATA = "month,region,sales,cost;Jan,North,120,30;Jan,South,80,45;Feb,North,150,60;Feb,South,95,20";

	private static void data(Controller c) {
		Charts.data(c, "composite", Charts.rows(DATA), "x=month", "y=sales", "color=region", "yLine=cost", "colorLine=region");
	}

	@Test
	public void columnsOfSalesWithLinesOfCostOnASecondAxis() {
		Charts.chart("composite", CompositeBundleTest::data, (c, g, image) -> {
			assertEquals(4, g.selectAll("rect.element-shape").size());
			assertEquals(2, g.selectAll(".element-line path.element-shape").size());
			assertEquals(4, g.selectAll(".element-point path.element-shape").size());
			assertEquals(Arrays.asList("Jan", "Feb"), texts(g.selectAll(".axis.bottom .axis-label")));
			assertEquals("sales", g.select(".axis-title.left").text());
			assertEquals("cost", g.select(".axis-title.right").text());
			assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legend.line .legendLabel")));
			assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legend.column .legendLabel")));
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void linesWithoutPointsHaveALineSymbolInTheLegend() {
		Charts.chart("composite", c -> {
			data(c);
			c.property("lineWithPoints.display", "line");
		}, (c, g, image) -> {
			assertEquals(0, g.selectAll(".element-point path.element-shape").size());
			String line = g.select(".legend.line .legendShape").attr("d").toString();
			// neither the circle (arcs) that unknown symbols fall back to, nor the columns' square
			assertFalse(line.contains("A"));
			assertNotEquals(g.select(".legend.column .legendShape").attr("d"), line);
		});
	}
}
