/*
 * Checks the bullet chart, which draws one bullet per KPI row: three ranges (min, mid and max),
 * two measure bars (actual and forecast) and one goal marker. The first test matches each shape's
 * fill to a colour property and compares its width with its value. The second renders the same
 * controller three times and checks that titles and subtitles appear once per bullet and leave no
 * stray elements.
 */
package com.ibm.rave.bundles.bulletBundle;

import static com.ibm.rave.bundles.Charts.number;
import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.library.framework.Controller;

import java.util.List;

import org.junit.Test;

public class BulletBundleTest {

	/**
	 * Two rows; Revenue spans 150 to 300, so its max range is the full width the other shapes are
	 * measured against.
	 */
	static final String KPIS = "title,subtitle,min,mid,max,actual,forecast,goal;Revenue,USD k,150,225,300,270,290,250;"
			+ "Profit,%,20,25,30,22,26,27";

	@Test
	public void rangesActualAndForecastBarsAndGoalMarkerPerRow() {
		Charts.chart("bullet", c -> c.dataModel().dataset("bulletData").data(Charts.rows(KPIS)), (c, svg, image) -> {
			assertEquals(2, svg.selectAll(".bullet").size());
			List<SceneNode> ranges = svg.selectAll(".range").get(0), measures = svg.selectAll(".measure").get(0);
			assertEquals(6, ranges.size());
			assertEquals(4, measures.size());
			assertEquals(2, svg.selectAll(".Marker").size());
			// largest first: max, mid and min ranges, then forecast and actual bars, coloured by the
			// conditional palette of the colour properties
			SceneNode[] first = { ranges.get(0), ranges.get(1), ranges.get(2), measures.get(0), measures.get(1) };
			String[] colours = { "color.good", "color.satisfactory", "color.unsatisfactory", "color.forecast", "color.actual" };
			double[] values = { 300, 225, 150, 290, 270 };
			for (int i = 0; i < first.length; i++) {
				assertEquals(colours[i], c.property(colours[i]), first[i].getStyle("fill"));
				// Each width is taken relative to the max range, ranges.get(0). For example, the
				// forecast of 290 must come to 290 / 300, about 0.967 of that width.
				assertEquals(values[i] / 300, number(first[i], "width") / number(ranges.get(0), "width"), 1e-6);
			}
			assertEquals(List.of("Revenue", "Profit"), texts(svg.selectAll(".title")));
		});
	}

	@Test
	public void renderingAgainKeepsOneTitlePerBullet() {
		Charts.scene(root -> {
			Controller c = Charts.render("bullet", root, x -> x.dataModel().dataset("bulletData").data(Charts.rows(KPIS)));
			c.render();
			c.render();
		}, (c, svg, image) -> {
			assertEquals(List.of("Revenue", "Profit"), texts(svg.selectAll(".title")));
			assertEquals(2, svg.selectAll(".subtitle").size());
			// These selectors match elements named title and subtitle, not the classes, so none
			// may be left over after the repeated renders.
			assertEquals(0, svg.selectAll("title").size());
			assertEquals(0, svg.selectAll("subtitle").size());
		});
	}
}
