/*
 * Imports a two-level region and city table into the tree data model with Rave1HierarchyImporter.
 * HierarchyUtility then builds TreemapNode trees from the children and size slots, and the test
 * checks structure, depth, parent links and summed values. A flat list is also turned into a
 * one-level tree with buildTabular.
 */
package com.ibm.rave.library.framework.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.treemap.TreemapNode;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.ext.Rave1HierarchyImporter;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;

import org.junit.Test;

/**
 * Trees of layout nodes built from a hierarchical data set, as the treemap and bubble views build
 * them.
 */
public class HierarchyUtilityTest {

	@Test
	public void flatRowsWithLevelsBecomeNodesWhoseValuesSumUpTheTree() throws Exception {
		BundleDataModels models = new BundleDataModels();
		models.populate(JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json")), null);
		DataModel model = models.createDataModel("tree");
		Rave1HierarchyImporter.ImportData input = new Rave1HierarchyImporter.ImportData();
		// Region is a category field whose row values are indices into North and South, and the
		// sales field is mapped onto the size slot.
		input.visJSONData = JSONArray.parse("[{\"fields\": [{\"id\": \"region\", \"categories\": [\"North\", \"South\"]},"
				+ "{\"id\": \"city\"}, {\"id\": \"sales\"}], \"rows\": [[0, \"A\", 10], [0, \"B\", 20], [1, \"C\", null]]}]");
		input.index = 0;
		input.dataSetId = "nodes";
		input.levels = new ArrayEx<String>("region", "city");
		input.map = new OMap<String, Object>();
		input.map.put("sales", "size");
		assertTrue(new Rave1HierarchyImporter().importData(model, input));
		DataSet nodes = model.dataset("nodes");

		HierarchyUtility<TreemapNode> builder = new HierarchyUtility<TreemapNode>(TreemapNode::new);
		HierarchyUtility.HUResult tree = builder.buildHierarchy(nodes.data(), nodes.slot("children").entry(), nodes.slot("size").entry(), 1);
		TreemapNode root = (TreemapNode) tree._root;
		assertSame(root, tree._nodes.get(0));
		// There are six nodes: the root, North, South and the cities A, B and C, with the root
		// first in _nodes.
		assertEquals(6, tree._nodes.size());
		TreemapNode north = root.children.get(0), c = root.children.get(1).children.get(0);
		assertEquals(2, c.depth);
		assertSame(root, north.parent);
		assertNull(c.children);
		// C has no sales, so it counts the default size 1.
		assertEquals(30.0, north.value, 0);
		assertEquals(1.0, c.value, 0);
		// The root value is 31: North's 10 + 20 plus South's single city C, which counts 1.
		assertEquals(31.0, root.value, 0);

		// The identity accessor uses each list item as its own size, so the data-less root sums 5
		// + 7 = 12, and the second item sits at depth 1.
		HierarchyUtility.HUResult table = builder.buildTabular(new ArrayEx<Object>(5, 7), d -> d, 0);
		assertNull(((TreemapNode) table._root).data);
		assertEquals(12.0, table._root.value, 0);
		assertEquals(1, ((TreemapNode) table._nodes.get(2)).depth);
	}
}
