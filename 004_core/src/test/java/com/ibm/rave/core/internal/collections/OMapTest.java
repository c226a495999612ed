package com.ibm.rave.core.internal.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

public class OMapTest {

	@Test
	public void keepsInsertionOrderAndNullValues() {
		OMap<String, Object> map = new OMap<String, Object>();
		map.put("z", 1);
		map.put("a", null);
		map.put("m", 2);
		map.put("z", 3);
		assertEquals(Arrays.asList("z", "a", "m"), new ArrayList<String>(map.keySet()));
		assertEquals(3, map.get("z"));
		assertTrue(map.containsKey("a"));
		assertNull(map.get("a"));
		assertEquals(2, map.remove("m"));
		assertFalse(map.containsKey("m"));
		assertEquals(Arrays.asList("z", "a"), new ArrayList<String>(map.keySet()));
	}
}
