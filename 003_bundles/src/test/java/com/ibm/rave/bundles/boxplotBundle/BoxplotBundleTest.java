/*
 * Draws boxplots and checks where each box, whisker, median, outlier and extreme lands against the
 * value scale. It also checks that deselectAll clears a selection made with toggleSelect.
 */
package com.ibm.rave.bundles.boxplotBundle;

import static com.ibm.rave.bundles.Charts.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.data.BoxplotDatum;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BoxplotBundleTest {

	/**
	 * A/s1 holds 10, 12, 14, 16, 18, 20, 22, 40, 60: hinges 14 and 22, median 18, fences 10 (the
	 * minimum) and 22 + 1.5 * 8 = 34, so 40 is an outlier and 60, past 22 + 3 * 8 = 46, an extreme.
	 */
	static final String DATA = "x,c,y;A,s1,10;A,s1,12;A,s1,14;A,s1,16;A,s1,18;A,s1,20;A,s1,22;A,s1,40;A,s1,60;"
			+ "A,s2,5;A,s2,6;A,s2,7;B,s1,1;B,s1,2;B,s1,3;B,s2,4;B,s2,5;B,s2,6";

	@Test
	public void drawsOneClusteredBoxPerCategoryWithWhiskersAndOutliersAtTheirValues() {
		Charts.chart("boxplot", c -> {
			Charts.data(c, "data", Charts.rows(DATA), "x=x", "y=y", "color=c");
			c.property("data.handling", "Clustered");
		}, (c, svg, image) -> {
			// get(0) is the first group of the selection, which holds every element box.
			List<SceneNode> boxes = svg.selectAll("g.element").get(0);
			// Clustered by colour, there is one box each for A/s1, A/s2, B/s1 and B/s2.
			assertEquals(4, boxes.size());
			HashSet<Double> lefts = new HashSet<Double>();
			SceneNode a1 = null;
			for (SceneNode box : boxes) {
				lefts.add(number(Rave.select(box).select("rect").node(), "x"));
				// Only A/s1 has nine rows, so this finds its box.
				if (((BoxplotDatum) box.getData()).originalDataList().size() == 9) {
					a1 = box;
				}
			}
			// Four distinct left edges show the clustered boxes do not overlap.
			assertEquals(4, lefts.size());
			CoordinateScaleImpl y = (CoordinateScaleImpl) c.getCoordinateScale("ROLE_Y1");
			Selector box = Rave.select(a1);
			SceneNode rect = box.select("rect.element-shape").node();
			// The rect's y is the pixel of the upper hinge 22, and y plus height is the pixel of
			// the lower hinge 14.
			assertEquals(y.center(22.0).doubleValue(), number(rect, "y"), 1e-6);
			assertEquals(y.center(14.0).doubleValue(), number(rect, "y") + number(rect, "height"), 1e-6);
			String whisker = (String) box.select("path.whisker").attr("d");
			// The whisker path must reach the pixels of both fence values.
			assertTrue(whisker.contains("," + y.center(10.0)) && whisker.contains("," + y.center(34.0)));
			assertTrue(((String) box.select("path.median").attr("d")).endsWith("," + y.center(18.0)));
			assertEquals(y.center(40.0).doubleValue(), number(box.select("circle.outlier").node(), "cy"), 1e-6);
			assertEquals(y.center(60.0).doubleValue(), number(box.select("circle.extreme").node(), "cy"), 1e-6);
			assertEquals(2, svg.selectAll(".legendShape").size());
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void clickingTheBackgroundDeselectsTheBoxesThatClicksSelected() {
		// Without a colour slot there is one box per x category.
		Charts.chart("boxplot", c -> Charts.data(c, "data", Charts.rows(DATA), "x=x", "y=y"), (c, svg, image) -> {
			Selector shapes = svg.selectAll(".chart .element-shape");
			Selector first = Rave.select(shapes.get(0).get(0));
			c.action("toggleSelect").call(first);
			assertTrue(ObjectConverter.toBoolean(first.property("selected")));
			// deselectAll is given the background selection, and the property then reads as null
			// rather than false.
			c.action("deselectAll").call(svg.selectAll(".background"));
			assertNull(first.property("selected"));
		});
	}
}
