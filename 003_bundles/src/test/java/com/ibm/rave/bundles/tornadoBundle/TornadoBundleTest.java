/*
 * Checks the tornado chart. bars reads each bar's bound IntervalData and its x, y and width
 * attributes to index bars by category and series as {left, top, right}. The tests compare bar
 * edges with the centre of the ROLE_Y1 coordinate scale, taken as the scale's position for value
 * 0.
 */
package com.ibm.rave.bundles.tornadoBundle;

import static com.ibm.rave.bundles.Charts.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.components.IntervalDataUtilities.IntervalData;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TornadoBundleTest {

	/** Bars of the chart by "category/series" (or category alone), as {left, top, right}. */
	static Map<String, double[]> bars(Selector svg) {
		Map<String, double[]> bars = new HashMap<String, double[]>();
		svg.selectAll(".element-shape").each((node, d, i, j) -> {
			IntervalData bar = (IntervalData) d;
			String x = ObjectConverter.toString(bar.ind1);
			double left = number(node, "x");
			// The key is the category alone when the bar has no colour, otherwise category/series.
			// A repeated key overwrites the earlier bar.
			bars.put(bar.color == null ? x : x + "/" + bar.color, new double[] { left, number(node, "y"), left + number(node, "width") });
		});
		return bars;
	}

	@Test
	public void barsOfTwoSeriesDivergeFromTheCentreLargestCategoryFirst() {
		Charts.chart("tornado", c -> Charts.data(c, "data",
				Charts.rows("factor,case,change;Price,Low,30;Price,High,50;Volume,Low,10;Volume,High,5;Cost,Low,40;Cost,High,60"),
				"x=factor", "y=change", "color=case"), (c, svg, image) -> {
					Map<String, double[]> bars = bars(svg);
					assertEquals(6, bars.size());
					// Every bar edge is compared with this position of 0 on the value scale.
					double centre = ((CoordinateScaleImpl) c.getCoordinateScale("ROLE_Y1")).center(0.0).doubleValue();
					for (String factor : new String[] { "Price", "Volume", "Cost" }) {
						// Low bars end at the centre and extend left, while High bars start there
						// and extend right.
						assertEquals(centre, bars.get(factor + "/Low")[2], 1e-6);
						assertEquals(centre, bars.get(factor + "/High")[0], 1e-6);
					}
					double price = bars.get("Price/High")[2] - centre;
					// Bar lengths are linear in value. Price High is 50, so Cost High at 60 is
					// 60/50 of it on the right, and Cost Low at 40 is 40/50 of it on the left.
					assertEquals(60 / 50.0 * price, bars.get("Cost/High")[2] - centre, 1e-6);
					assertEquals(40 / 50.0 * price, centre - bars.get("Cost/Low")[0], 1e-6);
					// A smaller top is higher up. Cost totals 100, Price 80 and Volume 15, so the
					// largest category comes first.
					assertTrue(bars.get("Cost/Low")[1] < bars.get("Price/Low")[1]);
					assertTrue(bars.get("Price/Low")[1] < bars.get("Volume/Low")[1]);
					assertEquals(2, svg.selectAll(".legendShape").size());
					assertFalse(Charts.blank(image));
				});
	}

	@Test
	public void withoutSeriesEachBarTakesTheSideOfItsSign() {
		Charts.chart("tornado", c -> Charts.data(c, "data", Charts.rows("factor,change;Price,-30;Cost,20"), "x=factor", "y=change"),
				(c, svg, image) -> {
					Map<String, double[]> bars = bars(svg);
					double centre = ((CoordinateScaleImpl) c.getCoordinateScale("ROLE_Y1")).center(0.0).doubleValue();
					// Price at -30 ends at the centre on the left, and Cost at 20 starts there on
					// the right. Price, the first row, is drawn above Cost.
					assertEquals(centre, bars.get("Price")[2], 1e-6);
					assertEquals(centre, bars.get("Cost")[0], 1e-6);
					assertTrue(bars.get("Price")[1] < bars.get("Cost")[1]);
				});
	}
}
