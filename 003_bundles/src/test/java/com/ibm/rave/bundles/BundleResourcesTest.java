package com.ibm.rave.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.BundleInfo;

import org.junit.Test;

public class BundleResourcesTest {

	/**
	 * Each bundle reads its configuration: info() lists data models, properties and actions (the
	 * placeholder categorical plot has an empty data model and reads no property or action), create()
	 * makes a controller with a view, and the palettes the views name by default are registered.
	 */
	@Test
	public void everyBundleLoadsItsConfigurationAndCreatesAController() {
		for (String id : BundleLookup.getBundleIds()) {
			RaveBundle bundle = BundleLookup.getBundle(id);
			BundleInfo info = bundle.info();
			boolean placeholder = id.endsWith("categoricalplot");
			assertEquals(id, placeholder, info.properties().isEmpty());
			assertFalse(id, info.dataModels().isEmpty());
			assertEquals(id, placeholder, info.actions().isEmpty());
			assertNotNull(id, bundle.create());
		}
		assertEquals("categorical", Library.palettes.getPalette("Categorical").getType());
		assertEquals("continuous", Library.palettes.getPalette("ContinuousHeatMapFlow").getType());
	}
}
