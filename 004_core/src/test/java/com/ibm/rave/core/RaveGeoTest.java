package com.ibm.rave.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.Geo;

/** The facade's static initializer runs and its geo field reaches the geo classes. */
public class RaveGeoTest {

	@Test
	public void raveGeoProjectsAndDrawsPaths() throws Exception {
		assertSame(Geo.INSTANCE, Rave.geo);
		ArrayEx<Double> xy = Rave.geo.orthographic.create().project(new ArrayEx<Double>(new Double[] { 0d, 90d }));
		assertEquals(480, xy.get(0), 1e-9);
		assertEquals(100, xy.get(1), 1e-9);
		assertEquals("M480,250L630,250", Rave.geo.path().projection(Rave.geo.equirectangular.create().precision(0d))
				.getValue(null, JSONObject.parse("{\"type\":\"LineString\",\"coordinates\":[[0,0],[57.29577951308232,0]]}"), 0, 0));
	}
}
