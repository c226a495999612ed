/*
 * Checks the second tiled map chart. Given a token, it draws region, point and size legends from
 * the tiled map test's rows, and it reuses that test's configure check under its own bundle id.
 */
package com.ibm.rave.bundles.tiledmapV2Bundle;

import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.tiledmapBundle.TiledmapBundleTest;

import org.junit.Test;

public class TiledmapV2BundleTest {

	@Test
	public void drawsTheLegendsOfItsRegionAndPointLayers() {
		// the view sizes points by the box of its node's grandparent, so the node is a group in the root
		Charts.scene(root -> Charts.render("tiledmapV2", root.append("g"), c -> {
			// Regions are keyed through featureLvl1 instead of featureId, and no point id slot is
			// mapped.
			Charts.data(c, "data", Charts.rows(TiledmapBundleTest.DATA), "featureLvl1=state", "value=sales", "pointSize=people",
					"pointColor=kind");
			c.property("tiledmap.token", "pk.test");
		}), (c, svg, image) -> {
			assertTrue(svg.selectAll("g.legend.region .legendShape").size() > 0);
			assertTrue(svg.selectAll("g.legend.point .legendShape").size() > 0);
			assertTrue(svg.selectAll("g.legend.size .legendShape").size() > 0);
		});
	}

	@Test
	public void configureWithAnAccountAddsItsStylesFromTheStylesService() throws Exception {
		TiledmapBundleTest.configureFillsStyleOptionsFromTheService("rave-library-tiledmapV2");
	}
}
