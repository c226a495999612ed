/*
 * Checks the map chart against a GeoJSON collection built in code: three adjacent squares whose
 * ids and code property match the rows of DATA. One test draws through the chart controller and
 * checks region fills, bubble radii and positions, and both legends. The other drives
 * MapComponentImpl directly and reads one bubble's centre after each redraw. This checks that zoom
 * is clamped to its extent, keeps the centre, and that pan shifts the map.
 */
package com.ibm.rave.bundles.mapBundle;

import static com.ibm.rave.bundles.Charts.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.components.MapComponentImpl;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class MapBundleTest {

	/** Three 10-degree squares side by side on the equator, A to C from west to east. */
	static JSONObject squares() {
		StringBuilder features = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Square i spans longitude 10i to 10i+10 and latitude -5 to 5, so A covers 0..10, B
			// 10..20 and C 20..30. Each ring repeats its first corner to close.
			int x = 10 * i;
			// A comma goes before every feature except the first, keeping the JSON array valid.
			features.append(i == 0 ? "" : ",").append("{\"type\":\"Feature\",\"id\":\"").append((char) ('A' + i))
					.append("\",\"properties\":{\"code\":\"").append((char) ('A' + i)).append("\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[")
					.append(x).append(",-5],[").append(x).append(",5],[").append(x + 10).append(",5],[").append(x + 10).append(",-5],[").append(x)
					.append(",-5]]]}}");
		}
		try {
			return JSONObject.parse("{\"type\":\"FeatureCollection\",\"features\":[" + features + "]}");
		} catch (IOException e) {
			// A parse failure becomes an AssertionError, so callers need not handle IOException.
			throw new AssertionError(e);
		}
	}

	/**
	 * Values and sizes both rise from A to C, which the bubble order checks depend on.
	 */
	static final String DATA = "code,value,size;A,10,1;B,20,5;C,30,10";

	@Test
	public void fillsRegionsByValueWithBubblesSizedByValueAndLegends() {
		Charts.chart("map", c -> {
			Charts.data(c, "data", Charts.rows(DATA), "featureId=code", "featureColor=value", "bubbleSize=size");
			c.property("geoJSONObject", squares()).property("idLookup", "code");
		}, (c, svg, image) -> {
			List<SceneNode> regions = svg.selectAll("g.feature path.element-shape-path").get(0);
			assertEquals(3, regions.size());
			assertNotEquals(regions.get(0).getStyle("fill"), regions.get(2).getStyle("fill"));
			List<SceneNode> bubbles = svg.selectAll("g.region circle.bubble").get(0);
			assertEquals(3, bubbles.size());
			// Bubbles come in A, B, C order, west to east, so each step must grow both the radius
			// and cx.
			for (int i = 1; i < 3; i++) {
				assertTrue(number(bubbles.get(i), "r") > number(bubbles.get(i - 1), "r"));
				assertTrue(number(bubbles.get(i), "cx") > number(bubbles.get(i - 1), "cx"));
			}
			assertTrue(svg.selectAll("g.legend.feature .legendShape").size() > 0);
			assertTrue(svg.selectAll("g.legend.size .legendShape").size() > 0);
			assertFalse(Charts.blank(image));
		});
	}

	@Test
	public void zoomIsClampedToTheExtentAndKeepsTheCentreWhilePanMovesTheMap() {
		// Arrays let the scene lambda pass values out to the assertions that run after
		// Charts.scene returns.
		double[] scales = new double[3];
		double[][] middle = new double[3][];
		Charts.scene(root -> {
			MapComponentImpl map = new MapComponentImpl();
			map.geoJSONObject(squares());
			// no id property: features match rows by their own id
			map.regionsAndBubblesData(Charts.rows(DATA).toArray()).featureId(row -> ((JSONObject) row).get("code"))
					.bubbleSize(row -> ((JSONObject) row).get("size")).bounds(new RectStruct(0, 0, 200, 100)).setZoomExtent(1, 4);
			// Only the bubble at index 1, B, is kept. Its node is read again after each root.call
			// redraw.
			Selector bubble = root.call(map).selectAll("circle.bubble").filter((n, d, i, j) -> i == 1);
			scales[0] = map.scaleProjection();
			middle[0] = new double[] { number(bubble.node(), "cx"), number(bubble.node(), "cy") };
			// Ten times the starting scale exceeds the zoom extent, so the scale is clamped to 4
			// times the start, as the first assertion after the scene shows.
			map.zoomMap(scales[0] * 10);
			scales[1] = map.scaleProjection();
			root.call(map);
			middle[1] = new double[] { number(bubble.node(), "cx"), number(bubble.node(), "cy") };
			// A tenth of the starting scale is clamped back up to 1 times the start, and the pan
			// then shifts the map by (5, -3).
			map.zoomMap(scales[0] / 10).panMap(5, -3);
			scales[2] = map.scaleProjection();
			root.call(map);
			middle[2] = new double[] { number(bubble.node(), "cx"), number(bubble.node(), "cy") };
		}, (c, svg, image) -> {
		});
		assertEquals(4 * scales[0], scales[1], 1e-9);
		assertEquals(scales[0], scales[2], 1e-9);
		// B lies in the middle of the map, so its bubble stays at the centre of the bounds under zoom
		assertEquals(100, middle[0][0], 1e-6);
		assertEquals(50, middle[0][1], 1e-6);
		assertEquals(100, middle[1][0], 1e-6);
		assertEquals(50, middle[1][1], 1e-6);
		// The bounds are 200 by 100, so the centre is (100, 50). After the pan of (5, -3) it moves
		// to (105, 47).
		assertEquals(105, middle[2][0], 1e-6);
		assertEquals(47, middle[2][1], 1e-6);
	}
}
