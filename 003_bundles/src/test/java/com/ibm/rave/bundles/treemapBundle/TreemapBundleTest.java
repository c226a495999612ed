package com.ibm.rave.bundles.treemapBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.data.HierarchyBundleDatum;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.layout.treemap.TreemapNode;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.framework.Controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreemapBundleTest {

	static final String BUDGET = "{'name':'Budget','children':["
			+ "{'name':'Home','children':[{'name':'Rent','amount':1200,'kind':'Fixed'},{'name':'Power','amount':150,'kind':'Fixed'}]},"
			+ "{'name':'Life','children':[{'name':'Food','amount':600,'kind':'Variable'},{'name':'Fun','amount':0,'kind':'Variable'}]}]}";

	static Controller treemap(Selector root) {
		Controller c = BundleLookup.getBundle("rave-library-treemap").create();
		DataSet ds = c.dataModel().dataset("data");
		try {
			ds.data(JSONObject.parse(BUDGET.replace('\'', '"')));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		String[][] slots = { { "children", "array" }, { "label", "string" }, { "size", "numeric" }, { "color", "string" } };
		String[] columns = { "children", "name", "amount", "kind" };
		for (int i = 0; i < slots.length; i++) {
			String column = columns[i];
			(ds.slot(slots[i][0]).entry() != null ? ds.slot(slots[i][0]).entry() : ds.slot(slots[i][0]).push()).type(slots[i][1])
					.accessor(row -> ((JSONObject) row).get(column)).label(column);
		}
		c.node(root.append("g").style("width", Charts.W + "px").style("height", Charts.H + "px"));
		c.render();
		return c;
	}

	static double area(SceneNode rect) {
		return ((Number) rect.getAttribute("width")).doubleValue() * ((Number) rect.getAttribute("height")).doubleValue();
	}

	static List<String> crumbs(Selector svg) {
		List<String> texts = new ArrayList<String>();
		svg.selectAll("g.breadcrumb text").each((node, d, i, j) -> texts.add(node.getText()));
		return texts;
	}

	@Test
	public void nestedRectanglesAreSizedByValueAndDrillDownAndBack() {
		Controller[] c = new Controller[1];
		Charts.scene(root -> c[0] = treemap(root), (x, svg, image) -> {
			// the root, two groups and four leaves; the leaves are coloured by kind
			assertEquals(7, svg.selectAll(".rect").size());
			SceneNode rent = leaf(svg, "Rent"), power = leaf(svg, "Power"), food = leaf(svg, "Food");
			assertEquals(1200 / 150.0, area(rent) / area(power), 0.1);
			assertEquals(rent.getStyle("fill"), power.getStyle("fill"));
			assertTrue(!rent.getStyle("fill").equals(food.getStyle("fill")));
			assertEquals(List.of("Budget"), crumbs(svg));
		});
		Charts.scene(root -> {
			c[0] = treemap(root);
			Selector svg = root.select("g");
			c[0].action("drillDown").call(leaf(svg, "Rent").getData());
		}, (x, svg, image) -> {
			// Home now fills the whole treemap area and is the last crumb
			SceneNode home = group(svg, "Home");
			assertEquals(area(svg.select("rect.background.elements").node()), area(home), 1);
			assertEquals(List.of("Budget", ">", "Home"), crumbs(svg));
		});
		Charts.scene(root -> {
			c[0] = treemap(root);
			Selector svg = root.select("g");
			c[0].action("drillDown").call(leaf(svg, "Rent").getData());
			c[0].action("breadcrumbSelect").call("Budget");
		}, (x, svg, image) -> {
			assertEquals(List.of("Budget"), crumbs(svg));
			assertTrue(area(group(svg, "Home")) < area(svg.select("rect.background.elements").node()) - 1);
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
			TreemapNode n = ((HierarchyBundleDatum<TreemapNode>) d)._hierarchyNode;
			if (n.data != null && name.equals(((JSONObject) n.data).get("name")) && leaf == (n.children == null)) {
				found[0] = node;
			}
		});
		return found[0];
	}
}
