/*
 * Builds coordinate scales with ScaleManager from a four-row data set and checks how domains,
 * ranges and padding map values to pixels. It covers linear, ordinal and clustered scales. setUp
 * reloads the configuration and the rows before each test, and adds a colour slot entry that the
 * clustered test uses as its inner key.
 */
package com.ibm.rave.library.framework.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Scales built by ScaleManager from a data set, as the views build them, mapping data to pixels.
 */
public class CoordinateScaleTest {

	private List<Object> rows;
	private DataSet data;

	@Before
	public void setUp() throws Exception {
		BundleDataModels models = new BundleDataModels();
		models.populate(JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json")), null);
		data = models.dataModel().dataset("data");
		data.data(JSONArray.parse("[{\"x\": \"A\", \"y\": 3, \"g\": \"g1\"}, {\"x\": \"B\", \"y\": 47, \"g\": \"g2\"},"
				+ " {\"x\": \"A\", \"y\": 12, \"g\": \"g2\"}, {\"x\": \"C\", \"y\": 20, \"g\": \"g1\"}]"));
		// Pushes a string-typed entry onto the colour slot that reads the g field of each row.
		data.slot("color").push().type("string").accessor(r -> ((JSONObject) r).get("g"));
		rows = (JSONArray) data.data();
	}

	@Test
	public void linearScaleGetsNiceTicksAndKeepsItsZeroBaseline() {
		CoordinateScaleImpl y = ScaleManager.makeCoordinateScale(rows, data.slot("y").entry());
		assertTrue(y.isLinear() && y.isContinuous());
		// Before nice the domain is just the data extent, 3 to 47.
		assertEquals(new ArrayEx<Object>(3.0, 47.0), y.scale().domain());
		// A range from 400 down to 0 puts larger values higher on screen.
		y.range(400, 0, 0.1, 0.0);
		// includeZero lowers the minimum to 0 and nice rounds 47 up to 50, which gives ticks every
		// 10.
		y.includeZero().nice();
		assertEquals(new ArrayEx<Object>(0.0, 50.0), y.scale().domain());
		assertEquals(new ArrayEx<Object>(0.0, 10.0, 20.0, 30.0, 40.0, 50.0), y.scale().ticks.getValue(5));
		// 10 pixels of room at the top only: zero stays on the baseline.
		y.expandPixels(10, true);
		// With the expansion only at the top, 0 still maps to 400, while 50 now maps to 10 instead
		// of 0.
		assertEquals(400.0, y.lower(0.0).doubleValue(), 1e-9);
		assertEquals(10.0, y.center(50).doubleValue(), 1e-9);
		// invert undoes the mapping, so the pixel centre of 25 maps back to 25.
		assertEquals(25.0, (Double) y.scale().invert.getValue(y.center(25)), 1e-9);
		// A column 20 pixels wide spans 10 either side of its value.
		y.setWidth(20);
		assertEquals(20.0, y.upper(25).doubleValue() - y.lower(25).doubleValue(), 1e-9);

		// A zero-width domain from 5 to 5 is widened either to reach zero, giving 0 to 5, or by 1
		// on each side, giving 4 to 6.
		CoordinateScaleImpl single = LinearCoordinateScale.create(new ArrayEx<Object>(5.0, 5.0));
		assertEquals(new ArrayEx<Object>(0.0, 5.0), single.expandZeroExtent(true).scale().domain());
		assertEquals(new ArrayEx<Object>(4.0, 6.0), LinearCoordinateScale.create(new ArrayEx<Object>(5.0, 5.0)).expandZeroExtent(false).scale().domain());
	}

	@Test
	public void ordinalScaleGivesEachCategoryAPaddedBand() {
		CoordinateScaleImpl x = ScaleManager.makeCoordinateScale(rows, data.slot("x").entry());
		assertTrue(x.isOrdinal());
		// The ordinal domain is the distinct x values in the order they first appear.
		assertEquals(new ArrayEx<Object>("A", "B", "C"), x.scale().domain());
		// 300 pixels for 3 bands: steps of 100, bands of 80, 10 pixels outer padding.
		x.range(0, 300, 0.2, 0.1);
		// A's band runs from 10 to 90, B's centre is 100 + 50 = 150, and C ends at 200 + 10 + 80 =
		// 290; an unknown category gives null.
		assertEquals(10.0, x.lower("A").doubleValue(), 1e-9);
		assertEquals(150.0, x.center("B").doubleValue(), 1e-9);
		assertEquals(290.0, x.upper("C").doubleValue(), 1e-9);
		assertEquals(80.0, x.width(), 1e-9);
		assertNull(x.center("Z"));
		// The axis ticks are the categories with their rows, placed where their keys are.
		OrdinalCoordinateScaleDatum a = (OrdinalCoordinateScaleDatum) x.originalDomain().get(0);
		// Category A occurs in two rows, and its datum keeps both of them.
		assertEquals(2, a.originalDataList().size());
		assertEquals("A", x.originalDomainLabelAccessor().getValue(null, a, 0, 0));
		// A copy of the scale whose domain is the datum list places datum A at A's band start, 10.
		AbstractScale<Object, Object> ticks = ((AbstractScale<Object, Object>) x.scale()).copy();
		assertEquals(10.0, (Double) ticks.domain(x.originalDomain()).getValue(null, a, 0, 0), 1e-9);
	}

	@Test
	public void clusteredScaleSplitsEachCategoryBandAmongItsMembers() {
		DataSlotEntry color = data.slot("color").entry();
		// The scale is keyed by x and then by colour. A pair of keys addresses one member, and a
		// bare x key addresses the whole category band.
		CoordinateScaleImpl x = ScaleManager.makeClusteredScale(rows, new ArrayEx<DataSlotEntry>(data.slot("x").entry(), color));
		assertTrue(x.isClustered());
		// With no padding each category gets 100 pixels, split into 50-pixel bands for g1 and then
		// g2. B's g2 centre is 100 + 50 + 25 = 175.
		x.range(0, 300, 0.0, 0.0);
		assertEquals(50.0, x.width(), 1e-9);
		assertEquals(175.0, x.center(new ArrayEx<Object>("B", "g2")).doubleValue(), 1e-9);
		// B has no g1 row, yet its band still holds a g1 slot starting at 100, because every
		// category is split among all colour values; an unknown member such as g3 gives null.
		assertEquals(100.0, x.lower(new ArrayEx<Object>("B", "g1")).doubleValue(), 1e-9);
		assertEquals(150.0, x.center("B").doubleValue(), 1e-9);
		assertNull(x.center(new ArrayEx<Object>("B", "g3")));
		assertEquals(3, x.originalDomain().size());
	}
}
