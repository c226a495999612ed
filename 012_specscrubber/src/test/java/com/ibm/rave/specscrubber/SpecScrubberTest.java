/*
 * Checks removeUnresolvedReferences on JSON specs. It returns null when it changes nothing, when
 * given null, or when the spec defines no ids. Otherwise it edits the given spec in place and
 * returns that same object. Ids come from data fields, group and data outputs, and ids set on
 * aesthetics, and a reference counts only where it sits under a field key.
 */
package com.ibm.rave.specscrubber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class SpecScrubberTest {

	/**
	 * Defines data set d1 with fields x and y, so references to x and y resolve.
	 */
	private static final String DATA = "\"data\": [{\"id\": \"d1\", \"fields\": [{\"id\": \"x\"}, {\"id\": \"y\"}]}]";

	/**
	 * Lets test bodies be written with single quotes; every apostrophe becomes a double quote,
	 * including any inside values.
	 */
	private static JSONObject spec(String body) throws IOException {
		return JSONObject.parse("{" + DATA + ", " + body.replace('\'', '"') + "}");
	}

	/**
	 * Reaches grammar[0].elements[i], and fails with a cast error if the spec has another shape.
	 */
	private static JSONObject element(JSONObject spec, int i) {
		return (JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) spec.get("grammar")).get(0)).get("elements")).get(i);
	}

	@Test
	public void resolvedSpecGivesNull() throws IOException {
		JSONObject spec = spec("'grammar': [{'elements': [{'position': [{'field': {'$ref': 'x'}}],"
				+ " 'color': [{'id': 'c1', 'field': {'$ref': 'y'}}]}]}],"
				+ " 'legends': [{'aesthetics': [{'aesthetic': {'$ref': 'c1'}}]}]");
		// The legend's reference to c1 resolves through the id on the color aesthetic, so nothing
		// changes and the result is null.
		assertNull(new SpecScrubber().removeUnresolvedReferences(spec));
		assertNull(new SpecScrubber().removeUnresolvedReferences(null));
	}

	@Test
	public void unresolvedReferencesAreRemovedFromElementsAestheticsDataAndLegends() throws IOException {
		// Traced: the first element's only position reference, gone, is unresolved, so the whole
		// element goes. In the second, data refers to the unknown nodata, and color to missing,
		// and both keys are dropped. With c1 gone, the legend entry pointing at it is removed,
		// while the entry without a reference stays. Size refers to y and is kept, and label,
		// though it points at missing, is not a checked key.
		JSONObject spec = spec("'grammar': [{'elements': ["
				+ "{'position': [[{'field': {'$ref': 'gone'}}]]},"
				+ "{'position': [{'field': {'$ref': 'x'}}], 'data': {'$ref': 'nodata'},"
				+ " 'color': [{'id': 'c1', 'field': {'$ref': 'missing'}}],"
				+ " 'size': {'field': {'$ref': 'y'}},"
				+ " 'label': [{'field': {'$ref': 'missing'}}]}]}],"
				+ " 'legends': [{'aesthetics': [{'aesthetic': {'$ref': 'c1'}}, {'title': 'kept'}]}]");

		JSONObject result = new SpecScrubber().removeUnresolvedReferences(spec);

		assertSame(spec, result);
		JSONArray elements = (JSONArray) ((JSONObject) ((JSONArray) spec.get("grammar")).get(0)).get("elements");
		assertEquals(1, elements.size());
		JSONObject kept = element(spec, 0);
		assertFalse(kept.containsKey("data"));
		assertFalse(kept.containsKey("color"));
		assertTrue(kept.containsKey("size"));
		assertTrue("unlisted keys are never pruned", kept.containsKey("label"));
		JSONArray legendEntries = (JSONArray) ((JSONObject) ((JSONArray) spec.get("legends")).get(0)).get("aesthetics");
		assertEquals(1, legendEntries.size());
		assertEquals("kept", ((JSONObject) legendEntries.get(0)).get("title"));
	}

	@Test
	public void specWithoutIdsIsLeftAlone() throws IOException {
		// Without a data section no id resolves, yet the spec is returned unchanged rather than
		// stripped.
		JSONObject spec = JSONObject.parse("{\"grammar\": [{\"elements\": [{\"position\": [{\"field\": {\"$ref\": \"gone\"}}]}]}]}");
		String before = spec.serialize();
		assertNull(new SpecScrubber().removeUnresolvedReferences(spec));
		assertEquals(before, spec.serialize());
	}

	@Test
	public void onlyReferencesUnderFieldAreChecked() throws IOException {
		// A reference directly in the position entry, not under field, is ignored, so the element
		// stays.
		JSONObject spec = spec("'grammar': [{'elements': [{'position': [{'$ref': 'gone'}]}]}]");
		assertNull(new SpecScrubber().removeUnresolvedReferences(spec));
		assertEquals(1, ((JSONArray) ((JSONObject) ((JSONArray) spec.get("grammar")).get(0)).get("elements")).size());
	}

	@Test
	public void idsFromGroupOutputsAndDataOutputsResolve() throws IOException {
		// g is the id of a group output and o the id of an output field, and both count as
		// defined.
		JSONObject spec = JSONObject.parse(("{'data': [{'id': 'd1', 'group': [{'output': {'id': 'g'}}],"
				+ " 'output': [{'field': {'id': 'o'}}]}],"
				+ " 'grammar': [{'elements': [{'position': [{'field': {'$ref': 'g'}}, {'field': {'$ref': 'o'}}]}]}]}")
				.replace('\'', '"'));
		assertNull(new SpecScrubber().removeUnresolvedReferences(spec));
	}
}
