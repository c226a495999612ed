/*
 * Draws the categorical plot with no data and checks that its single text node carries the
 * placeholder message, sits at half of Charts.W and Charts.H, and leaves a non-blank image.
 */
package com.ibm.rave.bundles.categoricalplotBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.scene.SceneNode;

import org.junit.Test;

public class CategoricalplotBundleTest {

	@Test
	public void itsPlaceholderTextIsDrawnInTheMiddle() {
		Charts.chart("categoricalplot", c -> {
		}, (c, svg, image) -> {
			SceneNode text = svg.select("text").node();
			assertEquals("I'm a categorical plot!", text.getText());
			assertEquals(Charts.W / 2.0, Charts.number(text, "x"), 0);
			assertEquals(Charts.H / 2.0, Charts.number(text, "y"), 0);
			assertFalse(Charts.blank(image));
		});
	}
}
