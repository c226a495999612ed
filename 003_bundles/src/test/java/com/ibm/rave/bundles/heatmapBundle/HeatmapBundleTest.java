/*
 * Checks the heatmap, which places day and hour categories on a grid with one cell per row,
 * coloured by temperature. The tests cover a full three-by-three grid with labels and a gradient
 * legend, a single cell limited by the maxCellSize property, and a header-only table that draws no
 * cells.
 */
package com.ibm.rave.bundles.heatmapBundle;

import static com.ibm.rave.bundles.Charts.number;
import static com.ibm.rave.bundles.Charts.numbers;
import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.CSSConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class HeatmapBundleTest {

	/**
	 * Three days by three times of day, with nine different temperatures.
	 */
	static final String TEMPS = "day,hour,temp;Mon,Morning,12;Mon,Noon,20;Mon,Evening,15;Tue,Morning,10;Tue,Noon,24;Tue,Evening,18;"
			+ "Wed,Morning,8;Wed,Noon,19;Wed,Evening,13";

	@Test
	public void gridCellsAreColouredByAContinuousPaletteAndLabelled() {
		Charts.chart("heatmap", c -> {
			Charts.data(c, "data", Charts.rows(TEMPS), "x=day", "y=hour", "color=temp");
			c.property("itemLabel", true);
		}, (c, svg, image) -> {
			Selector cells = svg.selectAll(".element-shape");
			assertEquals(9, cells.size());
			// Every cell has the same width.
			assertEquals(1, Arrays.stream(numbers(cells, "width")).distinct().count());
			// nine temperatures, nine shades
			Set<Object> fills = cells.get(0).stream().map(n -> n.getStyle("fill")).collect(Collectors.toSet());
			assertEquals(9, fills.size());
			// Each cell has a temperature, so none may take the null colour.
			assertTrue(!fills.contains(c.property("color.null")));
			// Labels come in data order, day by day.
			assertEquals(List.of("12", "20", "15", "10", "24", "18", "8", "19", "13"), texts(svg.selectAll(".element-label")));
			assertEquals(List.of("Mon", "Tue", "Wed"), texts(svg.selectAll(".axis.bottom .tick text")));
			// The legend shape is filled by reference to a gradient, so its fill starts with url(.
			assertTrue(svg.select(".legendShape").node().getStyle("fill").toString().startsWith("url("));
		});
	}

	@Test
	public void aSingleCellIsCutToTheMaximumCellSize() {
		Charts.chart("heatmap", c -> Charts.data(c, "data", Charts.rows("day,hour,temp;Mon,Noon,20"), "x=day", "y=hour", "color=temp"),
				(c, svg, image) -> {
					// maxCellSize is converted from a CSS size to pixels. The lone cell's width
					// and height must then match it within 3 pixels.
					double max = CSSConverter.convertCSSSizeToPixelNumber(c.property("maxCellSize"), 100, 10);
					assertEquals(max, number(svg.select(".element-shape").node(), "width"), 3);
					assertEquals(max, number(svg.select(".element-shape").node(), "height"), 3);
				});
	}

	@Test
	public void noRowsDrawAnEmptyChart() {
		// Only the header row is given, so the data set has no rows.
		Charts.chart("heatmap", c -> Charts.data(c, "data", Charts.rows("day,hour,temp"), "x=day", "y=hour", "color=temp"),
				(c, svg, image) -> assertEquals(0, svg.selectAll(".element-shape").size()));
	}
}
