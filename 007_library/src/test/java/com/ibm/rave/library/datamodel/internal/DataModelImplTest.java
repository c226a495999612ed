/*
 * Tests the bundle's default data model and its registry, both loaded from the shared test
 * configuration, with errors collected as in the other tests. The tests cover reading rows through
 * slots, validation errors, and copies of BundleDataModels that are configured apart from the
 * original.
 */
package com.ibm.rave.library.datamodel.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.service.ErrorDispatcher;
import com.ibm.rave.library.service.LibraryError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataModelImplTest {

	private final ArrayEx<LibraryError> errors = new ArrayEx<LibraryError>();
	private BundleDataModels models;
	private DataModel model;

	@Before
	public void setUp() throws Exception {
		ErrorDispatcher.INSTANCE.onError(errors::add);
		JSONObject config = JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json"));
		models = new BundleDataModels();
		models.populate(config, null);
		model = models.dataModel();
	}

	@After
	public void tearDown() {
		ErrorDispatcher.INSTANCE.onError(null);
	}

	@Test
	public void slotsAreFilledFromRowsAndReadBack() throws Exception {
		DataSet data = model.dataset("data");
		// The second row has no group value.
		data.data(JSONArray.parse("[{\"x\": \"A\", \"y\": 3, \"group\": \"g1\"}, {\"x\": \"B\", \"y\": 4.5}]"));
		JSONObject row = (JSONObject) ((JSONArray) data.data()).get(0);
		assertEquals("A", data.slot("x").entry().getValue(row));
		// For the integer 3 in the row, the y slot gives the double 3.0.
		assertEquals(3.0, data.slot("y").entry().getValue(row));
		// push adds a color entry of type string whose accessor reads each row's group.
		data.slot("color").push().type("string").accessor(new SingleValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object r) {
				return ((JSONObject) r).get("group");
			}
		});
		assertEquals("g1", data.slot("color").entry().getValue(row));
		// With x, y and color filled, validation passes and no error is reported.
		assertTrue(model.validate());
		assertTrue(errors.isEmpty());

		// Clearing x makes validation fail with 110, located as model, data set and slot.
		data.slot("x").clear();
		assertFalse(model.validate());
		assertEquals(110, errors.get(0).code());
		assertEquals("simple.data.x", errors.get(0).location());

		// An unknown data set gives null and reports 106.
		assertNull(model.dataset("nope"));
		assertEquals(106, errors.get(1).code());
		// Setting the type date on a color entry reports 108, the third error so far.
		data.slot("color").push().type("date");
		assertEquals(108, errors.get(2).code());
	}

	@Test
	public void tagsConfiguredOnACopiedSlotLeaveTheOriginalAlone() throws Exception {
		BundleDataModels copy = models.copy();
		copy.configure(JSONObject.parse("{\"dataSlots\": [{\"dataModelId\": \"simple\", \"dataSetId\": \"data\", \"dataSlotId\": \"x\", \"tags\": [\"extra\"]}]}"));
		assertTrue(tagsOfX(copy).contains("extra"));
		// Neither the original nor a fresh copy of it gets the tag, so configuring one copy
		// changes only that copy.
		assertTrue(tagsOfX(models).isEmpty());
		assertTrue(tagsOfX(models.copy()).isEmpty());
	}

	private static ArrayEx<String> tagsOfX(BundleDataModels models) {
		// Takes x to be the first slot of the first data set of the first model.
		return models.getDataModels().get(0).dataSets().get(0).dataSlots().get(0).tags();
	}

	@Test
	public void hidingEveryDataModelReportsNoDefaultAndGivesNoModel() throws Exception {
		BundleDataModels hidden = models.copy();
		// With both models hidden, dataModel gives null and reports 104.
		hidden.configure(JSONObject.parse("{\"datamodels\": [{\"id\": \"simple\", \"hidden\": true}, {\"id\": \"tree\", \"hidden\": true}]}"));
		assertNull(hidden.dataModel());
		assertEquals(104, errors.get(0).code());
	}
}
