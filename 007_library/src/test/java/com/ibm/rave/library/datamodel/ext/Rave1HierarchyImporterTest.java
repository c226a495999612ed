/*
 * Tests how Rave1HierarchyImporter turns flat table rows into the nested data of the tree model's
 * nodes data set, and how it reports errors through ErrorDispatcher. setUp routes library errors
 * into a list and loads the bundle configuration from the test resources. It then creates the tree
 * model and builds the input: one table grouped by region and then city, with sales mapped to size
 * and city to label. tearDown resets the shared reporter.
 */
package com.ibm.rave.library.datamodel.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;
import com.ibm.rave.library.service.ErrorDispatcher;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Rave1HierarchyImporterTest {

	private final ArrayEx<LibraryError> errors = new ArrayEx<LibraryError>();
	private DataModel model;
	private Rave1HierarchyImporter.ImportData input;

	@Before
	public void setUp() throws Exception {
		// ErrorDispatcher is a singleton, so tearDown must clear this reporter.
		ErrorDispatcher.INSTANCE.onError(errors::add);
		JSONObject config = JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json"));
		BundleDataModels models = new BundleDataModels();
		models.populate(config, null);
		model = models.createDataModel("tree");
		input = new Rave1HierarchyImporter.ImportData();
		// A row's first value is a region category index: 0 is North and 1 is South, so North
		// holds A and B and South holds C.
		input.visJSONData = JSONArray.parse("[{\"fields\": [{\"id\": \"region\", \"categories\": [\"North\", \"South\"]},"
				+ "{\"id\": \"city\"}, {\"id\": \"sales\"}], \"rows\": [[0, \"A\", 10], [0, \"B\", 20], [1, \"C\", 5]]}]");
		input.index = 0;
		input.dataSetId = "nodes";
		input.levels = new ArrayEx<String>("region", "city");
		input.map = new OMap<String, Object>();
		// Keys are field ids and values are slot ids; with reverseMap set, the same map fails with
		// 405.
		input.map.put("sales", "size");
		input.map.put("city", "label");
	}

	@After
	public void tearDown() {
		ErrorDispatcher.INSTANCE.onError(null);
	}

	@Test
	public void flatRowsBecomeATree() {
		assertTrue(new Rave1HierarchyImporter().importData(model, input));
		DataSet nodes = model.dataset("nodes");
		JSONArray root = (JSONArray) nodes.data();
		List<?> regions = (List<?>) nodes.slot("children").entry().getValue(root);
		assertEquals(2, regions.size());
		JSONArray north = (JSONArray) regions.get(0);
		// A region node is an array whose element at index 3 is its category label.
		assertEquals("North", north.get(3));
		List<?> cities = (List<?>) nodes.slot("children").entry().getValue(north);
		assertEquals(2, cities.size());
		assertEquals("B", nodes.slot("label").entry().getValue(cities.get(1)));
		assertEquals("string", nodes.slot("label").entry().type());
		// The integer sales value is kept as the long 20.
		assertEquals(20L, nodes.slot("size").entry().getValue(cities.get(1)));
		// A leaf city node has no children value.
		assertEquals(null, nodes.slot("children").entry().getValue(cities.get(1)));
		assertTrue(errors.isEmpty());
	}

	@Test
	public void badMapsAndLevelsAreReported() {
		input.reverseMap = true;
		assertFalse(new Rave1HierarchyImporter().importData(model, input));
		// Errors build up over both imports, so the second one sits at index 1.
		assertEquals(405, errors.get(0).code());
		input.reverseMap = false;
		// A level field the table lacks gives 407.
		input.levels = new ArrayEx<String>("country");
		assertFalse(new Rave1HierarchyImporter().importData(model, input));
		assertEquals(407, errors.get(1).code());
	}
}
