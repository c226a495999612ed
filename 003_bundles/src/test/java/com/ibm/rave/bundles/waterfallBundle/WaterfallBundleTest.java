/*
 * Checks the waterfall chart: bars that step up and down before a total bar, with connectors and a
 * legend. It also checks that a zero divider is removed once new data no longer crosses zero.
 */
package com.ibm.rave.bundles.waterfallBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.library.framework.Controller;

import java.util.Arrays;

import org.junit.Test;

public class WaterfallBundleTest {

	@Test
	public void increasesAndDecreasesStepUpToTheTotal() {
		Charts.chart("waterfall", c -> Charts.data(c, "data", Charts.rows("month,sales;Jan,120;Feb,-40;Mar,60"), "x=month", "y=sales"),
				(c, g, image) -> {
					// Three months plus Total make four bars, and three connector lines join
					// neighbouring bars.
					assertEquals(4, g.selectAll("rect.element-shape").size());
					assertEquals(3, g.selectAll(".element-line line").size());
					Object[] fills = g.selectAll("rect.element-shape").get(0).stream().map(n -> n.getStyle("fill")).toArray();
					// Jan and Mar are increases and share a fill, while Feb is a decrease and
					// differs.
					assertEquals(fills[0], fills[2]);
					assertNotEquals(fills[0], fills[1]);
					assertEquals(Arrays.asList("Jan", "Feb", "Mar", "Total"), texts(g.selectAll(".axis.bottom .axis-label")));
					// Three legend shapes are expected, one per kind of bar shown.
					assertEquals(3, g.selectAll(".legend .legendShape").size());
					assertFalse(Charts.blank(image));
				});
	}

	@Test
	public void theZeroDividerGoesWhenNewDataNoLongerCrossesZero() {
		Charts.scene(root -> {
			Controller c = Charts.render("waterfall", root,
					x -> Charts.data(x, "data", Charts.rows("month,sales;Jan,120;Feb,-200;Mar,60"), "x=month", "y=sales"));
			// Jan 120 followed by Feb -200 takes the running sum to -80, below zero, so one
			// divider is drawn. With Feb at 40 the sums stay positive and the redraw must remove
			// it.
			assertEquals(1, root.selectAll("line.element-divider").size());
			c.dataModel().dataset("data").data(Charts.rows("month,sales;Jan,120;Feb,40;Mar,60"));
			c.render();
		}, (c, g, image) -> assertEquals(0, g.selectAll("line.element-divider").size()));
	}
}
