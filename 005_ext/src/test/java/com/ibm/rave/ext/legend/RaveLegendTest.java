/*
 * Checks the two legend capabilities by drawing each into a group of a fresh scene and reading
 * back the nodes it made: for the swatch legend the title, swatches, labels and row layout, and
 * for the continuous legend the gradient stops, the fill that refers to the gradient, and the
 * labels. Each test registers the legends, then looks up the capability by name and casts it.
 */
package com.ibm.rave.ext.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.ext.Scenes;

import java.util.Arrays;

import org.junit.Test;

public class RaveLegendTest {

	@Test
	public void swatchLegendShowsOneSwatchAndLabelPerCategory() {
		Scenes.run(null, root -> {
			RaveLegend.init();
			Selector g = root.append("g");
			// The label format gets the datum as its second argument, so the labels should read
			// "a!", "b!" and "c!".
			AbstractLegend<?> legend = ((RaveLegend.SwatchLegend) Rave.capabilities.extension("SwatchLegend"))
					.scale(Rave.scale.ordinal().domain(Arrays.asList("a", "b", "c"))
							.range(Arrays.asList("#ff0000", "#00ff00", "#0000ff")))
					.title("Kinds").labelFormat((c, d, i, j) -> d + "!");
			g.call(legend);
			assertEquals("Kinds", g.select("text.legendTitle").text());
			Selector swatches = g.selectAll("path.legendShape"), labels = g.selectAll("text.legendLabel");
			assertEquals(3, swatches.size());
			// y starts at the title's bounding-box height and then follows the bottom of the
			// previous swatch, so each row must begin at or below the one before it.
			double top = g.select("text.legendTitle").node().getBBox().height, y = top;
			for (int i = 0; i < 3; i++) {
				SceneNode swatch = swatches.get(0).get(i), label = labels.get(0).get(i);
				// Both sides go through Rave.rgb's string form, so the fill compares with the
				// range colour however it is written on the node.
				assertEquals(new String[] { "#ff0000", "#00ff00", "#0000ff" }[i], Rave.rgb(swatch.getStyle("fill")).toString());
				assertEquals("abc".charAt(i) + "!", label.getText());
				// rows stacked below the title, label right of the swatch, inside the same row
				double rowTop = swatch.getBoundingClientRect().top;
				assertTrue(rowTop >= y);
				assertTrue(label.getBoundingClientRect().left > swatch.getBoundingClientRect().right);
				y = swatch.getBoundingClientRect().bottom;
			}
			// a second draw replaces the first
			g.call(legend);
			// Still three swatches after the second call, not six.
			assertEquals(3, g.selectAll("path.legendShape").size());
		});
	}

	@Test
	public void continuousLegendRunsAGradientThroughTheDomain() {
		Scenes.run(null, root -> {
			RaveLegend.init();
			Selector g = root.append("g");
			g.call(((RaveLegend.ContinuousLegend) Rave.capabilities.extension("ContinuousLegend"))
					.scale(Rave.scale.linear().domain(Arrays.asList(0, 50, 200)).range(Arrays.asList("white", "gray", "red"))));
			Selector stops = g.selectAll("linearGradient stop");
			assertEquals(3, stops.size());
			// With the domain 0, 50, 200, the middle stop sits at 50 / 200 = 0.25 of the gradient.
			assertEquals(0.25, ((Number) stops.get(0).get(1).getAttribute("offset")).doubleValue(), 1e-9);
			assertEquals("#ff0000", Rave.rgb(stops.get(0).get(2).getAttribute("stop-color")).toString());
			// The rect's fill must refer to the gradient by that gradient's own id.
			assertEquals("url(#" + g.select("linearGradient").attr("id") + ")", g.select("rect.legendShape").node().getStyle("fill"));
			assertEquals(Arrays.asList("0", "50", "200"), Arrays.asList(g.selectAll("text.legendLabel").get(0).stream()
					.map(SceneNode::getText).toArray()));
		});
	}
}
