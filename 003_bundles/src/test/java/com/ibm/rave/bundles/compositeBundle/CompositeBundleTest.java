/*
 * Checks the composite chart, which combines columns and lines over one category axis. Columns use
 * y and color, while lines use yLine and colorLine on a right axis, and each kind gets its own
 * legend. Further tests cover lines without point markers, x slots of different types that draw
 * nothing, zoom following the chosen axis when lines and columns swap, and aligned axes with
 * matching tick counts.
 */
package com.ibm.rave.bundles.compositeBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.library.framework.Controller;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CompositeBundleTest {

	/**
	 * Two months by two regions: sales feed the columns and cost feeds the lines.
	 */
	static final String DATA = "month,region,sales,cost;Jan,North,120,30;Jan,South,80,45;Feb,North,150,60;Feb,South,95,20";

	private static void data(Controller c) {
		Charts.data(c, "composite", Charts.rows(DATA), "x=month", "y=sales", "color=region", "yLine=cost", "colorLine=region");
	}

	@Test
	public void columnsOfSalesWithLinesOfCostOnASecondAxis() {
		Charts.chart("composite", CompositeBundleTest::data, (c, g, image) -> {
			assertEquals(4, g.selectAll("rect.element-shape").size());
			// Two lines, one per region, plus four points, one for each row.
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
			// The legend shape's path data shows which symbol it draws.
			String line = g.select(".legend.line .legendShape").attr("d").toString();
			// neither the circle (arcs) that unknown symbols fall back to, nor the columns' square
			assertFalse(line.contains("A"));
			assertNotEquals(g.select(".legend.column .legendShape").attr("d"), line);
		});
	}

	@Test
	public void columnsAndLinesOverXOfDifferentTypesDrawNothing() {
		Charts.chart("composite", c -> {
			// The columnLine model takes separate column and line data sets. Here months are text
			// while days look numeric, so the two x slots differ in type.
			c.createDataModel("columnLine");
			Charts.data(c, "column", Charts.rows("month,sales;Jan,120;Feb,150"), "x=month", "y=sales");
			Charts.data(c, "line", Charts.rows("day,cost;1,30;2,60"), "x=day", "y=cost");
		}, (c, g, image) -> {
			assertEquals(0, g.selectAll("rect.element-shape").size());
			assertEquals(0, g.selectAll(".element-line path.element-shape").size());
			assertEquals(0, g.selectAll(".axis.bottom .axis-label").size());
		});
	}

	@Test
	public void withLinesAndColumnsSwappedEachZoomTakesItsOwnAxis() {
		for (String[] zoom : new String[][] { { "y", "ROLE_Y1" }, { "y2", "ROLE_Y2" } }) {
			Charts.chart("composite", c -> {
				data(c);
				// With swapLineColumn set, zoom on y must drive the ROLE_Y1 scale and y2 the
				// ROLE_Y2 scale, checked by identity against the zoom behaviour's y scale.
				c.property("swapLineColumn", true).property("zoom", zoom[0]);
			}, (c, g, image) -> assertSame(zoom[0], c.getCoordinateScale(zoom[1]).scale(), ((Zoom) c.action("zoom").get("zoom")).y()));
		}
	}

	@Test
	public void alignedAxesWithALineAxisAwayFromZeroHaveAsManyTicks() {
		Charts.chart("composite", c -> {
			Charts.data(c, "composite", Charts.rows("month,sales,cost;Jan,200,52;Feb,150,90;Mar,100,60"), "x=month", "y=sales", "yLine=cost");
			// Cost runs from 52 to 90. Without zero on the second axis, its first tick is not 0,
			// yet it must match the left axis in tick count.
			c.property("alignAxes", true).property("axis.y2.scale.includeZero", false);
		}, (c, g, image) -> {
			List<String> left = texts(g.selectAll(".axis.left .axis-label")), right = texts(g.selectAll(".axis.right .axis-label"));
			assertEquals(left.size(), right.size());
			assertNotEquals("0", right.get(0));
		});
	}
}
