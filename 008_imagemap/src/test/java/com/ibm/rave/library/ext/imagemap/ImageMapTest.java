/*
 * Tests image-map generation end to end: each case builds a small scene, lets the AWT image
 * service draw it, then asks ImageMap for the areas of the requested item types and checks their
 * points, data, order and error codes. map passes the scene builder to the service's create step
 * and does the mapping in its ready step, once the picture exists. text and round turn the
 * returned points into short strings that are easy to compare. The drawn picture is kept in a
 * static field so a test can check pixel colours under the areas it gets back.
 */
package com.ibm.rave.library.ext.imagemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class ImageMapTest {

	/** The picture of the last scene mapped. */
	static BufferedImage image;

	/**
	 * Builds the scene on an image service root and maps it, with the given pixel settings and
	 * types, once the picture is drawn.
	 */
	public static ImageMapResult map(double flatten, double outline, double expand, Consumer<Selector> scene, String... types) {
		// One-element arrays let the anonymous runnable and the result lambda hand values back
		// out, since locals they capture must be effectively final; out[0] stays null if the
		// callback never runs.
		ImageMapResult[] out = new ImageMapResult[1];
		Exception[] failure = new Exception[1];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			// Kept from create so that ready, which only receives the picture, can build the
			// arguments on the same scene.
			SceneNode root;

			public void create(Selector r) {
				root = r.node();
				scene.accept(r);
			}

			public void ready(Object picture) {
				image = (BufferedImage) picture;
				// the registries live in the service's context
				ImageMap.init();
				assertSame(ImageMap.INSTANCE, Library.extensions.extension(ImageMap.IMAGEMAP_EXTENSION_NAME));
				// The pixel settings are assigned after makeArguments, so they replace whatever it
				// set; each type name passed to map is added to the argument's list.
				ImageMapArguments args = ImageMap.INSTANCE.makeArguments(root);
				args.types.addAll(Arrays.asList(types));
				args.flattenPixels = flatten;
				args.outlinePixels = outline;
				args.expandPixels = expand;
				// The tests read mapping errors, such as an unknown type, from the result the
				// callback stores, not from this return value.
				assertEquals(ImageMapErrorCodes.ERROR_NONE, ImageMap.INSTANCE.createImageMap(args, r -> out[0] = r));
			}

			public int getWidth() {
				return 600;
			}

			public int getHeight() {
				return 400;
			}

			public String css() {
				return null;
			}

			// The service reports failures here; only the last one reported is kept, and map
			// rethrows it as an AssertionError once run returns, so the test fails.
			public void setException(Exception ex) {
				failure[0] = ex;
			}
		}, "root");
		if (failure[0] != null) throw new AssertionError(failure[0]);
		return out[0];
	}

	/** "x,y x,y ..." with values rounded to 3 decimals. */
	public static String text(List<PointStruct> points) {
		// The first point gets no leading space because the builder is still empty, so (50,
		// 20.0004) and (70, 20) give "50,20 70,20".
		StringBuilder s = new StringBuilder();
		for (PointStruct p : points) s.append(s.length() == 0 ? "" : " ").append(round(p.x)).append(',').append(round(p.y));
		return s.toString();
	}

	private static String round(double v) {
		// Rounds at the third decimal and prints whole values without a decimal part: 14.82842
		// gives 14.828, 12.0 gives 12, and -2.82843 gives -2.828 because Math.round(-2828.43) is
		// -2828.
		double r = Math.round(v * 1000) / 1000.0;
		return r == (long) r ? Long.toString((long) r) : Double.toString(r);
	}

	/**
	 * Minimal BundleDatum over a fixed list of rows; originalData returns the first row, so a
	 * Datum built with no rows throws there. The mapped item's data is this whole list.
	 */
	static class Datum implements BundleDatum {
		final List<Object> rows;

		Datum(Object... rows) {
			this.rows = Arrays.asList(rows);
		}

		public Object originalData() {
			return rows.get(0);
		}

		public List<Object> originalDataList() {
			return rows;
		}
	}

	@Test
	public void aColumnChartGivesOneAreaPerBarWithItsRow() {
		// Sales of 100, 50 and 150; March has the tallest bar, which serves as the reference
		// height below.
		JSONArray rows = new JSONArray();
		for (String[] r : new String[][] { { "Jan", "100" }, { "Feb", "50" }, { "Mar", "150" } }) {
			JSONObject row = new JSONObject();
			row.put("month", r[0]);
			row.put("sales", Double.valueOf(r[1]));
			rows.add(row);
		}
		ImageMapResult r = map(4, 1, 1, root -> {
			Controller c = BundleLookup.getBundle("rave-library-column").create();
			DataSet ds = c.dataModel().dataset("data");
			ds.data(rows);
			ds.slot("x").push().type("string").accessor(row -> ((JSONObject) row).get("month"));
			ds.slot("y").push().type("numeric").accessor(row -> ((JSONObject) row).get("sales"));
			c.node(root.append("g").style("width", "600px").style("height", "400px"));
			c.render();
		}, ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE);
		assertEquals(ImageMapErrorCodes.ERROR_NONE, r.errorCode());
		assertEquals(3, r.sceneItems().size());
		double bottom = Double.NaN, left = -1;
		for (int i = 0; i < 3; i++) {
			// Items come back in reverse row order: item 0 is March, item 1 February and item 2
			// January.
			ImageMapSceneItem bar = r.sceneItems().get(i);
			JSONObject row = (JSONObject) rows.get(2 - i);
			assertEquals(Arrays.asList(row), bar.data());
			assertEquals("rect", bar.node().getName());
			List<PointStruct> p = bar.points();
			assertEquals(4, p.size());
			// an upright box, its bottom on the axis and its height, less the expansion of 1 pixel a
			// side, in proportion to the sales
			assertEquals(p.get(0).y, p.get(1).y, 1e-9);
			assertEquals(p.get(1).x, p.get(2).x, 1e-9);
			assertEquals(p.get(2).y, p.get(3).y, 1e-9);
			assertEquals(p.get(3).x, p.get(0).x, 1e-9);
			// The edge checks above show the corners run top-left, top-right, bottom-right,
			// bottom-left. The first bar's bottom edge is the axis that every other bar must
			// share.
			if (i == 0) bottom = p.get(2).y;
			assertEquals(bottom, p.get(2).y, 1e-9);
			// Subtracting 2 removes the 1-pixel expansion at the top and at the bottom. The ratio
			// to March's height (item 0) must equal sales / 150, so February's 50 gives one third
			// and January's 100 gives two thirds.
			double height = p.get(2).y - p.get(0).y - 2;
			assertEquals((Double) row.get("sales") / 150, height / (bottom - r.sceneItems().get(0).points().get(0).y - 2), 1e-9);
			// the bars go right to left in this order, and each area covers its painted bar
			assertTrue(left < 0 || p.get(1).x < left);
			// left starts at -1 so the first bar passes; each later bar's right edge must lie left
			// of the previous bar's left edge.
			left = p.get(0).x;
			// The colour at the area's centre must match the colour 3 pixels inside its top-left
			// corner, past the expansion, and must differ from the pixel at (0,0). The int cast
			// applies to the sum before it is halved.
			int rgb = image.getRGB((int) (p.get(0).x + p.get(1).x) / 2, (int) (p.get(0).y + p.get(2).y) / 2);
			assertEquals(rgb, image.getRGB((int) p.get(0).x + 3, (int) p.get(0).y + 3));
			assertNotEquals(image.getRGB(0, 0), rgb);
		}
	}

	@Test
	public void itemsOfTheRequestedTypesCarryTheirDataInReverseOrder() {
		// Both rows come back as the element's data.
		Datum b = new Datum("row b", "row c");
		ImageMapResult r = map(4, 1, 0, root -> {
			// Scale 2, then translate by (10,20): the rect's local box from (20,0) to (30,15)
			// lands at x 2·20+10=50 to 2·30+10=70 and y 20 to 2·15+20=50, which gives the asserted
			// corners with expand 0.
			Selector g = root.append("g").attr("transform", "translate(10,20) scale(2)");
			g.append("rect").attr("class", "element-shape").attr("x", 20).attr("width", 10).attr("height", 15).property("__data__", b);
			g.append("text").attr("class", "axis-label").property("__data__", "tick").text("x");
			g.append("rect").attr("class", "axis-title").attr("width", 1).attr("height", 1).property("__data__", "title");
			root.append("rect").attr("class", "legendShape").attr("width", 1).attr("height", 1);
		}, "element-shape", "element-*", "axis-title", "axis-label");
		assertEquals(ImageMapErrorCodes.ERROR_NONE, r.errorCode());
		List<ImageMapSceneItem> items = r.sceneItems();
		assertEquals(3, items.size());
		// Reverse document order again: the rect, appended first, comes last.
		ImageMapSceneItem bar = items.get(2);
		assertEquals(ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE, bar.type());
		assertEquals(ImageMapSceneItemDataTypes.DATA_TYPE_ELEMENT, bar.dataType());
		assertEquals(Arrays.asList("row b", "row c"), bar.data());
		assertEquals("50,20 70,20 70,50 50,50", text(bar.points()));
		assertEquals(ImageMapSceneItemTypes.TYPE_AXIS_LABEL, items.get(1).type());
		assertEquals("tick", items.get(1).data());
		assertEquals(ImageMapSceneItemTypes.TYPE_AXIS_TITLE, items.get(0).type());
		// The axis title's item has null data even though its node was given a value.
		assertNull(items.get(0).data());
	}

	@Test
	public void errorsReachTheCallerWithTheirCodes() {
		ImageMapResult[] got = new ImageMapResult[1];
		// With no callback there is nowhere to deliver a result, so the code is returned directly;
		// the calls below receive theirs through the callback.
		assertEquals(ImageMapErrorCodes.ERROR_NULL_CALLBACK, ImageMap.INSTANCE.createImageMap(null, null));
		ImageMap.INSTANCE.createImageMap(null, r -> got[0] = r);
		assertEquals(ImageMapErrorCodes.ERROR_NULL_ARGUMENTS, got[0].errorCode());
		// Arguments made without a scene root give NULL_SCENE and an empty item list rather than
		// null.
		ImageMap.INSTANCE.createImageMap(ImageMap.INSTANCE.makeArguments(null), r -> got[0] = r);
		assertEquals(ImageMapErrorCodes.ERROR_NULL_SCENE, got[0].errorCode());
		assertEquals(0, got[0].sceneItems().size());

		// One unknown name fails the whole request: no items come back, even for the valid
		// element-shape, and the error location is the bad name.
		ImageMapResult r = map(4, 1, 1, root -> root.append("rect").attr("class", "element-shape"), "element-shape", "bogus");
		assertEquals(ImageMapErrorCodes.ERROR_UNKNOWN_SCENE_TYPE, r.errorCode());
		assertEquals("bogus", r.errorLocation());
		assertEquals(0, r.sceneItems().size());

		// For a g node the error names the tag, yet the item is still listed, with no points.
		r = map(4, 1, 1, root -> root.append("g").attr("class", "axis-line"), "axis-*");
		assertEquals(ImageMapErrorCodes.ERROR_UNKNOWN_SHAPE_TYPE, r.errorCode());
		assertEquals("g", r.errorLocation());
		assertEquals(0, r.sceneItems().get(0).points().size());
	}
}
