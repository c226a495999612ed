/*
 * Checks how interpolators treat compound values: maps key by key, lists by index, and other
 * objects through their public fields. A key or element found at only one end is copied into the
 * result unchanged.
 */
package com.ibm.rave.core.nativeImpl.interpolate;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.svg.ArcData;

public class ObjectInterpolationTest {

	@Test
	public void interpolatesKeyByKey() {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("x", 0);
		a.put("onlyA", "kept");
		OMap<String, Object> b = new OMap<String, Object>();
		b.put("x", 10);
		b.put("onlyB", 7);
		@SuppressWarnings("unchecked")
		OMap<String, Object> half = (OMap<String, Object>) Rave.interpolate.create(a, b).interpolate(.5);
		assertEquals(5.0, half.get("x"));
		assertEquals("kept", half.get("onlyA"));
		assertEquals(7, half.get("onlyB"));
	}

	@Test
	public void listsInterpolateTheCommonPrefixAndCopyTheRest() {
		List<?> result = (List<?>) Rave.interpolateObject.create(Arrays.asList(0, 100), Arrays.asList(10, 200, "c"))
				.interpolate(.1);
		assertEquals(Arrays.asList(1.0, 110.0, "c"), result);
		// A null start acts as an empty list, so every element of the end is copied.
		result = (List<?>) Rave.interpolateObject.create(null, Arrays.asList(1, 2)).interpolate(.5);
		assertEquals(Arrays.asList(1, 2), result);
	}

	@Test
	public void otherObjectsInterpolateTheirPublicFieldsIntoANewObjectOfTheirClass() {
		ArcData a = new ArcData(), b = new ArcData();
		a.outerRadius = b.outerRadius = 10;
		b.endAngle = 2;
		// The result is a new ArcData: endAngle goes from 0 to 2, giving 1 at t = 0.5, and b
		// itself is left unchanged.
		ArcData half = (ArcData) Rave.interpolate.create(a, b).interpolate(.5);
		assertEquals(1, half.endAngle, 0);
		assertEquals(10, half.outerRadius, 0);
		assertEquals(2, b.endAngle, 0);
	}
}
