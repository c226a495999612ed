/*
 * Checks the pie chart. The cases are a donut's slice shape and legend, inner slices of a
 * hierarchy staying inside their parents' arcs, and a callout line ending at its label. slices
 * reads each slice path's bound datum to pair its layout angles with the PieSlice it draws. This
 * lets the hierarchy test match inner slices to outer ones by label and group.
 */
package com.ibm.rave.bundles.pieBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.data.SliceBundleDatum;
import com.ibm.rave.core.layout.SliceData;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.datamodel.DataSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PieBundleTest {

	/** A donut of three months: each slice path has two arcs, where a pie slice has one. */
	@Test
	public void aDonutHasOneSlicePerMonthAroundAHole() {
		Charts.chart("pie", c -> {
			Charts.data(c, "data", Charts.rows("month,sales;Jan,120;Feb,150;Mar,110"), "value=sales", "color=month");
			c.property("donutRadius", 0.5);
		}, (c, g, image) -> {
			// Splitting the path on A yields one more piece than there are arc commands. So length
			// - 1 counts arcs, and a donut slice has an outer and an inner arc.
			g.selectAll("path.slice").each((node, d, i, j) -> assertEquals(2, node.getAttribute("d").toString().split("A").length - 1));
			assertEquals(3, g.selectAll("path.slice").size());
			assertEquals(0, g.selectAll(".axis-label").size());
			assertEquals(Arrays.asList("Jan", "Feb", "Mar"), texts(g.selectAll(".legend .legendLabel")));
			assertFalse(Charts.blank(image));
		});
	}

	/** The layout of each slice of the pie, with its slice. */
	static Map<SliceData, PieView.PieSlice> slices(Selector pie) {
		// A LinkedHashMap keeps the slices in drawing order.
		Map<SliceData, PieView.PieSlice> slices = new LinkedHashMap<SliceData, PieView.PieSlice>();
		pie.selectAll("path.slice").each((node, d, i, j) -> {
			// The bound datum carries the slice layout, whose data field is the PieSlice being
			// drawn.
			SliceData slice = ((SliceBundleDatum) d)._sliceData;
			slices.put(slice, (PieView.PieSlice) slice.data);
		});
		return slices;
	}

	/** Sorted ascending, with top level values that tie and are not listed in name order. */
	@Test
	public void innerSlicesStayWithinTheirParentsArc() {
		Charts.chart("pie", c -> {
			c.createDataModel("hierarchy");
			DataSet ds = c.dataModel().dataset("data");
			try {
				// Y's children sum to 3+2=5 and X's to 1+4=5, so the two top-level values tie, and
				// Y is listed before X.
				ds.data(JSONObject.parse(("{'name':'all','children':[{'name':'Y','children':[{'name':'y1','v':3},{'name':'y2','v':2}]},"
						+ "{'name':'X','children':[{'name':'x1','v':1},{'name':'x2','v':4}]}]}").replace('\'', '"')));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			Charts.slot(ds, "children", "children", "array");
			Charts.slot(ds, "color", "name", "string");
			Charts.slot(ds, "value", "v", "numeric");
			c.property("sort", "ascending");
		}, (c, g, image) -> {
			Map<String, SliceData> parents = new HashMap<String, SliceData>();
			// Slices in g.element-group8 act as the parents, keyed by label. Each slice in
			// g.element-group7 finds its parent through its group field.
			slices(g.select("g.element-group8")).forEach((arc, slice) -> parents.put(slice.label, arc));
			Map<SliceData, PieView.PieSlice> inner = slices(g.select("g.element-group7"));
			assertEquals(4, inner.size());
			inner.forEach((arc, slice) -> {
				SliceData parent = parents.get(slice.group);
				// The 1e-9 slack allows for rounding where a child's edge meets its parent's edge.
				assertTrue(slice.label, arc.startAngle >= parent.startAngle - 1e-9 && arc.endAngle <= parent.endAngle + 1e-9);
			});
		});
	}

	@Test
	public void aCalloutLineEndsAtItsLabel() {
		Charts.chart("pie", c -> {
			Charts.data(c, "data", Charts.rows("month,sales;Jan,120"), "value=sales", "color=month");
			c.property("labelLocation", "callout");
		}, (c, g, image) -> {
			// The last comma-separated piece of the points list is the final point's y. The
			// label's translate is cut to the text after its last comma, which is also a y, and
			// the two must match.
			String[] points = ((String) g.select("polyline.polyline").attr("points")).split(",");
			String label = (String) g.select("text.label").attr("transform");
			assertEquals(Double.parseDouble(label.replaceAll(".*,|\\)", "")), Double.parseDouble(points[points.length - 1]), 1e-6);
		});
	}
}
