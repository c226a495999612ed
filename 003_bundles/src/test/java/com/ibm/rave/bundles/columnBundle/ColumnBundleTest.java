/*
 * The helper columns draws SALES with a given data handling and transpose flag. It runs the shared
 * checks (six bars, month labels on the category axis, region legend, non-blank image) and then
 * hands the controller, scene and image to a test-specific Check. The tests read bar geometry with
 * numbers and count distinct x values to tell clustered, stacked and transposed layouts apart.
 * They also cover a single-series chart and percent-of-category labels.
 */
package com.ibm.rave.bundles.columnBundle;

import static com.ibm.rave.bundles.Charts.numbers;
import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.selector.Selector;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Column charts drawn from data: one bar per row, axes for month and sales, a legend of regions. */
public class ColumnBundleTest {

	/**
	 * Two regions for each of three months. The constant is public because ColumnControllerTest
	 * draws the same rows.
	 */
	public static final String SALES = "month,region,sales;Jan,North,120;Jan,South,80;Feb,North,150;Feb,South,95;Mar,North,110;Mar,South,130";
	static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar");

	/** Draws the sales by month and region with the data handling, then checks the bars. */
	private static void columns(String handling, boolean transpose, Charts.Check check) {
		Charts.chart("column", c -> {
			Charts.data(c, "data", Charts.rows(SALES), "x=month", "y=sales", "color=region");
			c.property("data.handling", handling).property("transpose", transpose);
		}, (c, g, image) -> {
			assertEquals(6, g.selectAll("rect.element-shape").size());
			// With transpose the months move to the left axis, so the label selector depends on
			// the flag.
			assertEquals(MONTHS, texts(g.selectAll(transpose ? ".axis.left .axis-label" : ".axis.bottom .axis-label")));
			assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legend .legendLabel")));
			assertFalse(Charts.blank(image));
			check.check(c, g, image);
		});
	}

	private static long distinct(double[] values) {
		// Counts the separate values in the array, for example 6 bar x positions when clustered
		// and 3 when stacked.
		return Arrays.stream(values).distinct().count();
	}

	@Test
	public void withoutColoursASimpleChartHasOneColumnPerMonth() {
		// The regex removes each ';' followed by three characters, ',North,' and three more
		// characters, which drops the North rows and leaves the South sales 80, 95 and 130.
		Charts.chart("column", c -> Charts.data(c, "data", Charts.rows(SALES.replaceAll(";...,North,...", "")), "x=month", "y=sales"),
				(c, g, image) -> {
					// The heights are rescaled so the first reads 80. The others must then read 95
					// and 130, which shows that heights are proportional to sales.
					assertArrayEquals(new double[] { 80, 95, 130 }, heights(g, 80), 1e-6);
					assertEquals(MONTHS, texts(g.selectAll(".axis.bottom .axis-label")));
					assertEquals("sales", g.select(".axis-title.left").text());
					// With no colour slot, the chart draws no legend shapes.
					assertEquals(0, g.selectAll(".legendShape").size());
				});
	}

	/** The heights of the bars, scaled so that the first is first. */
	private static double[] heights(Selector g, double first) {
		double[] h = numbers(g.selectAll("rect.element-shape"), "height");
		// Every height is multiplied by first / h[0]. Bar heights of 40, 47.5 and 65 with first =
		// 80 give 80, 95 and 130.
		return Arrays.stream(h).map(v -> v / h[0] * first).toArray();
	}

	@Test
	public void clusteredColumnsStandSideBySide() {
		// When clustered, each of the six bars has its own x.
		columns("Clustered", false, (c, g, image) -> assertEquals(6, distinct(numbers(g.selectAll("rect.element-shape"), "x"))));
	}

	@Test
	public void stackedColumnsStandOnEachOther() {
		columns("Stacked", false, (c, g, image) -> {
			Selector bars = g.selectAll("rect.element-shape");
			double[] y = numbers(bars, "y"), h = numbers(bars, "height");
			assertEquals(3, distinct(numbers(bars, "x")));
			// South (second of each month) sits on top of North
			for (int i = 0; i < 6; i += 2) {
				// Pairs are i (North) and i + 1 (South). Because SVG y grows downward, South's
				// bottom edge y[i+1] + h[i+1] must equal North's top y[i].
				assertEquals(y[i], y[i + 1] + h[i + 1], 1e-6);
			}
		});
	}

	@Test
	public void transposedColumnsAreBarsFromTheLeftAxis() {
		columns("Clustered", true, (c, g, image) -> {
			Selector bars = g.selectAll("rect.element-shape");
			// Transposed bars all start from the same x, the left axis.
			assertEquals(1, distinct(numbers(bars, "x")));
			double[] w = numbers(bars, "width");
			// w[1] is Jan South (80) and w[2] is Feb North (150), so the widths must keep the
			// ratio 150 : 80.
			assertEquals(150.0 / 80, w[2] / w[1], 1e-6);
		});
	}

	@Test
	public void percentOfCategoryLabelsAreSharesOfEachNumericYear() {
		// Both handlings must produce the same share labels.
		for (String handling : new String[] { "Clustered", "Stacked" }) {
			Charts.chart("column", c -> {
				// The years are numbers but still serve as the x categories.
				Charts.data(c, "data", Charts.rows("year,region,sales;2020,North,30;2020,South,10;2021,North,20;2021,South,40"), "x=year", "y=sales",
						"color=region");
				// In 2020 the total is 30 + 10 = 40, giving 75.0% and 25.0%. In 2021 it is 20 + 40
				// = 60, giving 33.3% and 66.7%.
				c.property("data.handling", handling).property("data.label.display", true).property("data.label.type", "PercentOfCategory");
			}, (c, g, image) -> assertEquals(handling, Arrays.asList("75.0%", "25.0%", "33.3%", "66.7%"), texts(g.selectAll("text.element-label"))));
		}
	}
}
