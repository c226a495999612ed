/*
 * Draws the bubble chart twice from the same four-row table. With x and y slots, the bubbles
 * scatter over two axes and get colour and size legends. With only size, colour and label slots,
 * the bubbles are packed with no axes. Each check counts scene nodes found by CSS selectors and
 * confirms that the rendered image is not blank.
 */
package com.ibm.rave.bundles.bubbleBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;

import java.util.Arrays;

import org.junit.Test;

public class BubbleBundleTest {

	static final String DATA = "city,region,sales,cost;A,North,120,30;B,South,80,45;C,North,150,60;D,South,95,20";

	@Test
	public void scatteredBubblesAreSizedAndColoured() {
		Charts.chart("bubble", c -> Charts.data(c, "data", Charts.rows(DATA), "x=sales", "y=cost", "size=cost", "color=region"),
				(c, g, image) -> {
					assertEquals(4, g.selectAll(".elements path.element-shape").size());
					double[] r = g.selectAll(".elements path.element-shape").get(0).stream()
							.mapToDouble(n -> n.getBBox().width).toArray();
					// Size follows cost, which is 30, 45, 60 and 20 for A to D. By bounding-box
					// width, C must be widest, then B, then A, and D smallest.
					assertTrue(r[2] > r[1] && r[1] > r[0] && r[0] > r[3]);
					assertFalse(texts(g.selectAll(".axis.bottom .axis-label")).isEmpty());
					assertFalse(texts(g.selectAll(".axis.left .axis-label")).isEmpty());
					assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legendColor .legendLabel")));
					assertEquals(2, g.selectAll(".legendSize .legendShape").size());
					assertFalse(Charts.blank(image));
				});
	}

	@Test
	public void withoutCoordinatesBubblesArePacked() {
		Charts.chart("bubble", c -> Charts.data(c, "data", Charts.rows(DATA), "size=sales", "color=region", "label=city"),
				(c, g, image) -> {
					// Four packed children, one per row, sized by sales.
					assertEquals(4, g.selectAll(".packed-bubble-child").size());
					assertEquals(0, g.selectAll(".axis-label").size());
					assertEquals(Arrays.asList("North", "South"), texts(g.selectAll(".legendColor .legendLabel")));
					assertFalse(Charts.blank(image));
				});
	}
}
