/*
 * Checks a PropertySet built from the test configuration's properties. It covers values read and
 * set by dotted id, per-type checks, object values applied all or nothing, merged definitions that
 * share an id, and validation of bad definitions. setUp installs an ErrorDispatcher handler that
 * collects reported errors into a list, and tearDown removes it, so each test reads error codes
 * from that list in order.
 */
package com.ibm.rave.library.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.service.ErrorDispatcher;
import com.ibm.rave.library.service.LibraryError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PropertySetTest {

	/**
	 * Holds each LibraryError the dispatcher reports during one test, in the order reported.
	 */
	private final ArrayEx<LibraryError> errors = new ArrayEx<LibraryError>();
	private PropertySet set;

	@Before
	public void setUp() throws Exception {
		ErrorDispatcher.INSTANCE.onError(errors::add);
		JSONObject config = JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json"));
		set = new PropertySet();
		set.populate(process((JSONObject) config.get("properties"), false).properties);
	}

	@After
	public void tearDown() {
		ErrorDispatcher.INSTANCE.onError(null);
	}

	/**
	 * Processes definitions against an empty messages registry; with validate true, bad
	 * definitions are flagged in hasInvalidProperties.
	 */
	private static PropertyProcessingInfo process(String json, boolean validate) throws Exception {
		return process(JSONObject.parse(json), validate);
	}

	private static PropertyProcessingInfo process(JSONObject json, boolean validate) {
		return PropertyProcessor.processProperties(json, MessagesRegistry.EmptyRegistry(), validate);
	}

	@Test
	public void valuesAreSetAndReadByDottedIdAndCheckedByType() throws Exception {
		Property width = set.property("border.width");
		// The JSON default parses as a Long, hence 1L, while a value set as the int 5 comes back
		// as an Integer.
		assertEquals(1L, width.value());
		assertTrue(width.value(5));
		assertEquals(5, set.property("border.width").value());
		// The parent object property shows its children, so border reads as an object whose width
		// is 5.
		assertEquals(5, ((JSONObject) set.property("border").value()).get("width"));
		// Refused values return false and leave the value at 5.
		assertFalse(width.value("wide"));
		assertFalse(width.value(11));
		assertEquals(5, width.value());

		// A non-object value for an object property reports code 31, and an unknown key reports
		// code 32; neither changes width.
		assertFalse(set.property("border").value("thick"));
		assertEquals(31, errors.get(0).code());
		assertFalse(set.property("border").value(JSONObject.parse("{\"nope\": 1}")));
		assertEquals(32, errors.get(1).code());
		assertEquals(5, width.value());
		// An accepted object sets each child it names.
		assertTrue(set.property("border").value(JSONObject.parse("{\"width\": 2, \"dash\": \"4,1\"}")));
		assertEquals("4,1", set.property("border.dash").value());

		// reset restores the default and returns it, and the parent object reflects the change.
		assertEquals(1L, width.reset());
		assertEquals(1L, ((JSONObject) set.property("border").value()).get("width"));
		assertNull(set.property("border.nope"));
	}

	@Test
	public void anObjectValueRefusedByOneChildLeavesEveryChildAsItWas() throws Exception {
		// Width 11 is refused, so the dash in the same object is not applied either, and both
		// children keep their defaults, 1 and 2,2.
		assertFalse(set.property("border").value(JSONObject.parse("{\"width\": 11, \"dash\": \"9,9\"}")));
		assertEquals(1L, set.property("border.width").value());
		assertEquals("2,2", set.property("border.dash").value());
	}

	@Test
	public void typesCheckTheirOwnRules() throws Exception {
		assertEquals("#cccccc", set.property("color.null").value());
		// The colour property accepts null, while the string title refuses it.
		assertTrue(set.property("color.null").value(null));
		assertFalse(set.property("title").value(null));

		Property handling = set.property("data.handling");
		// Stacked matches one of the options, Other does not, and option ids are numbers.
		assertTrue(handling.value("Stacked"));
		assertFalse(handling.value("Other"));
		assertEquals(1, ((PropertyOption<?>) handling.meta().options().get(1)).id());
		// data.handling names data as its resetView, and a property without one gives an empty
		// string.
		assertEquals("data", handling.meta().resetView());
		assertEquals("", set.property("title").meta().resetView());

		Property ticks = set.property("ticks");
		// An array property refuses an empty array and one that mixes a number and a string; once
		// "a" is removed, [3] is accepted.
		assertFalse(ticks.value(new JSONArray()));
		ArrayEx<Object> mixed = new ArrayEx<Object>(3, "a");
		assertFalse(ticks.value(mixed));
		mixed.remove("a");
		assertTrue(ticks.value(mixed));
		PropertySet noItems = new PropertySet();
		noItems.populate(process("{\"list\": {\"type\": \"array\"}}", false).properties);
		// An array defined without item rules refuses even an empty array.
		assertFalse(noItems.property("list").value(new JSONArray()));
	}

	@Test
	public void definitionsOfOneIdAreMerged() throws Exception {
		ArrayEx<PropertyMeta> all = process("{\"color\": {\"type\": \"object\", \"properties\": {"
				+ "\"null\": {\"type\": \"color\", \"defaultValue\": \"red\"}, \"fill\": {\"type\": \"string\"}}},"
				+ "\"title\": {\"type\": \"string\"}}", false).properties;
		// The second list is inserted in front. After merging, the first list's definitions win
		// for the same id (red and string), the children of both are kept, and colour names come
		// back as hex.
		all.addAll(0, process("{\"color\": {\"type\": \"object\", \"properties\": {"
				+ "\"null\": {\"type\": \"color\", \"defaultValue\": \"blue\"},"
				+ "\"palette\": {\"type\": \"palette\"}}}, \"title\": {\"type\": \"numeric\"}}", false).properties);
		ArrayEx<PropertyMeta> merged = PropertySet.merge(all);
		assertEquals(2, merged.size());
		PropertySet merge = new PropertySet();
		merge.populate(merged);
		assertEquals("#ff0000", merge.property("color.null").value());
		assertTrue(merge.property("color.palette") != null && merge.property("color.fill") != null);
		assertEquals(PropertyMeta.STRING, merge.property("title").meta().type());
	}

	@Test
	public void validationFlagsBadDefinitions() throws Exception {
		// A numeric property with its default inside min and max, and a boolean with both labels,
		// pass validation.
		assertFalse(process("{\"a\": {\"type\": \"numeric\", \"min\": 1, \"max\": 5, \"defaultValue\": 3},"
				+ "\"b\": {\"type\": \"boolean\", \"trueLabel\": \"on\", \"falseLabel\": \"off\"}}", true)
				.hasInvalidProperties);
		// The definition is flagged when min is above max, the default exceeds max, minLength is
		// fractional, the type is unknown, or a boolean has only one label.
		assertTrue(process("{\"a\": {\"type\": \"numeric\", \"min\": 5, \"max\": 1}}", true).hasInvalidProperties);
		assertTrue(process("{\"a\": {\"type\": \"numeric\", \"max\": 1, \"defaultValue\": 3}}", true)
				.hasInvalidProperties);
		assertTrue(process("{\"a\": {\"type\": \"array\", \"minLength\": 1.5}}", true).hasInvalidProperties);
		assertTrue(process("{\"a\": {\"type\": \"unknown\"}}", true).hasInvalidProperties);
		// Without validation, a property of unknown type is dropped instead of flagged.
		assertEquals(0, process("{\"a\": {\"type\": \"unknown\"}}", false).properties.size());
		assertTrue(process("{\"a\": {\"type\": \"boolean\", \"trueLabel\": \"on\"}}", true).hasInvalidProperties);
		// The first error reported in this test has code 33.
		assertEquals(33, errors.get(0).code());
	}
}
