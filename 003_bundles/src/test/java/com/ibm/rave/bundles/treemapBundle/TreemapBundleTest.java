/*
 * Checks the treemap chart over a small budget tree of two groups with two leaves each, using
 * amounts as sizes and kinds as colours. treemap renders into a new group under the root and maps
 * the data set's slots, and drilledDown then drills down from the Rent leaf. find walks each
 * rect's bound hierarchy node to pick a leaf or a group by name, and area multiplies a rect's
 * width and height. The cases are sizing and colour, drill down and back through the breadcrumb, a
 * hierarchy import from flat rows, and a redraw after new data with the legend hidden.
 */
package com.ibm.rave.bundles.treemapBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.data.HierarchyBundleDatum;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.treemap.TreemapNode;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.ext.Rave1HierarchyImporter;
import com.ibm.rave.library.framework.Controller;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class TreemapBundleTest {

	/**
	 * Single quotes keep the JSON readable, and parse swaps them for double quotes. Fun has amount
	 * 0 but still counts as one of the four leaves.
	 */
	static final String BUDGET = "{'name':'Budget','children':["
			+ "{'name':'Home','children':[{'name':'Rent','amount':1200,'kind':'Fixed'},{'name':'Power','amount':150,'kind':'Fixed'}]},"
			+ "{'name':'Life','children':[{'name':'Food','amount':600,'kind':'Variable'},{'name':'Fun','amount':0,'kind':'Variable'}]}]}";

	static Object parse(String json) {
		try {
			return JSONObject.parse(json.replace('\'', '"'));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static Controller treemap(Selector root) {
		// The chart draws into a fresh g under the root, which drilledDown searches through
		// root.select("g").
		return Charts.render("treemap", root.append("g"), c -> {
			DataSet ds = c.dataModel().dataset("data");
			ds.data(parse(BUDGET));
			Charts.slot(ds, "children", "children", "array");
			Charts.slot(ds, "label", "name", "string");
			Charts.slot(ds, "size", "amount", "numeric");
			Charts.slot(ds, "color", "kind", "string");
		});
	}

	/** The treemap after a drill down from the Rent leaf. */
	static Controller drilledDown(Selector root) {
		Controller c = treemap(root);
		// The action is given the bound datum of the Rent rect. The second scene shows that Home,
		// Rent's group, then fills the area.
		c.action("drillDown").call(leaf(root.select("g"), "Rent").getData());
		return c;
	}

	static double area(SceneNode rect) {
		return Charts.number(rect, "width") * Charts.number(rect, "height");
	}

	static List<String> crumbs(Selector svg) {
		return Charts.texts(svg.selectAll("g.breadcrumb text"));
	}

	@Test
	public void nestedRectanglesAreSizedByValueAndDrillDownAndBack() {
		Charts.scene(root -> treemap(root), (x, svg, image) -> {
			// the root, two groups and four leaves; the leaves are coloured by kind
			assertEquals(7, svg.selectAll(".rect").size());
			SceneNode rent = leaf(svg, "Rent"), power = leaf(svg, "Power"), food = leaf(svg, "Food");
			// Areas follow amounts, so Rent over Power should be 1200/150 = 8, within 0.1.
			assertEquals(1200 / 150.0, area(rent) / area(power), 0.1);
			assertEquals(rent.getStyle("fill"), power.getStyle("fill"));
			assertTrue(!rent.getStyle("fill").equals(food.getStyle("fill")));
			assertEquals(List.of("Budget"), crumbs(svg));
		});
		Charts.scene(TreemapBundleTest::drilledDown, (x, svg, image) -> {
			// Home now fills the whole treemap area and is the last crumb
			SceneNode home = group(svg, "Home");
			// Home's area must equal the background rect's area to within one unit.
			assertEquals(area(svg.select("rect.background.elements").node()), area(home), 1);
			assertEquals(List.of("Budget", ">", "Home"), crumbs(svg));
		});
		// Selecting the Budget crumb returns to the top level, where Home is again smaller than
		// the whole area.
		Charts.scene(root -> drilledDown(root).action("breadcrumbSelect").call("Budget"), (x, svg, image) -> {
			assertEquals(List.of("Budget"), crumbs(svg));
			assertTrue(area(group(svg, "Home")) < area(svg.select("rect.background.elements").node()) - 1);
		});
	}

	/** Flat rows imported as a tree fill the treemap's hierarchy model and draw. */
	@Test
	public void aHierarchyImportFillsTheDataModel() throws IOException {
		Rave1HierarchyImporter.ImportData input = new Rave1HierarchyImporter.ImportData();
		// The kind column holds 0 and 1 against the field's category list, while name and amount
		// hold plain values.
		input.visJSONData = JSONArray.parse("[{\"fields\": [{\"id\": \"kind\", \"categories\": [\"Fixed\", \"Variable\"]},"
				+ "{\"id\": \"name\"}, {\"id\": \"amount\"}], \"rows\": [[0, \"Rent\", 1200], [0, \"Power\", 150], [1, \"Food\", 600]]}]");
		input.index = 0;
		input.dataSetId = "data";
		// The tree is built with kind, then name, as levels. Level keys fill the label slot, and
		// amount is mapped to the size slot.
		input.levels = new ArrayEx<String>("kind", "name");
		input.map = new OMap<String, Object>();
		input.map.put("amount", "size");
		input.levelKeySlotIds = new ArrayEx<String>("label");
		// importData must return true during setup, before the chart draws.
		Charts.chart("treemap", c -> assertTrue(new Rave1HierarchyImporter().importData(c.dataModel(), input)), (c, svg, image) -> {
			assertTrue(c.dataModel().validate());
			// the root, two kinds and three items
			assertEquals(6, svg.selectAll(".rect").size());
		});
	}

	@Test
	public void newDataWithTheLegendHiddenIsLabelledFromTheNewTree() {
		Charts.scene(root -> {
			Controller c = treemap(root);
			// The new tree replaces Budget on the same data set, and the legend is hidden before
			// the redraw. The texts must then come from Plan's tree only.
			c.dataModel().dataset("data").data(parse("{'name':'Plan','children':["
					+ "{'name':'Work','children':[{'name':'Desk','amount':100,'kind':'Fixed'}]},"
					+ "{'name':'Play','children':[{'name':'Game','amount':300,'kind':'Variable'}]}]}"));
			c.property("legend.display", false);
			c.render();
		}, (x, svg, image) -> {
			List<String> texts = Charts.texts(svg.selectAll("text"));
			assertTrue(texts.toString(), texts.contains("Work") && texts.contains("Play"));
			assertFalse(texts.toString(), texts.contains("Home") || texts.contains("Life"));
		});
	}

	static SceneNode leaf(Selector svg, String name) {
		return find(svg, name, true);
	}

	static SceneNode group(Selector svg, String name) {
		return find(svg, name, false);
	}

	@SuppressWarnings("unchecked")
	static SceneNode find(Selector svg, String name, boolean leaf) {
		SceneNode[] found = new SceneNode[1];
		svg.selectAll(".rect").each((node, d, i, j) -> {
			// The bound datum of each rect carries its treemap hierarchy node, which the unchecked
			// cast reads.
			TreemapNode n = ((HierarchyBundleDatum<TreemapNode>) d)._hierarchyNode;
			// Nodes without data are skipped, and a node counts as a leaf when it has no children.
			// With several matches the last one wins, and with none the result is null.
			if (n.data != null && name.equals(((JSONObject) n.data).get("name")) && leaf == (n.children == null)) {
				found[0] = node;
			}
		});
		return found[0];
	}
}
