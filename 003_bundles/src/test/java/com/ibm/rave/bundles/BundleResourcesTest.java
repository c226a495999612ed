package com.ibm.rave.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.framework.BundleInfo;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.framework.meta.PropertyMeta;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class BundleResourcesTest {

	/**
	 * Each bundle reads its configuration: info() lists data models, properties and actions (the
	 * placeholder categorical plot has an empty data model and reads no property or action), create()
	 * makes a controller with a view, and the palettes the views name by default are registered. The
	 * column chart's lists hold what its configuration declares.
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
			assertEquals(id, "development", bundle.build());
		}
		assertEquals("categorical", Library.palettes.getPalette("Categorical").getType());
		assertEquals("continuous", Library.palettes.getPalette("ContinuousHeatMapFlow").getType());

		BundleInfo column = BundleLookup.getBundle("rave-library-column").info();
		List<String> properties = column.properties().stream().map(PropertyMeta::id).collect(Collectors.toList());
		assertTrue(properties.containsAll(Arrays.asList("color.palette", "data.handling", "legend.position", "transpose")));
		DataModelDescriptor model = column.dataModels().get(0);
		assertEquals("data", model.dataSets().get(0).id());
		assertTrue(model.dataSets().get(0).dataSlots().stream().map(s -> s.id()).collect(Collectors.toList())
				.containsAll(Arrays.asList("x", "y", "color", "label", "key")));
		assertTrue(column.actions().stream().map(ActionMeta::id).collect(Collectors.toList())
				.containsAll(Arrays.asList("highlight", "toggleSelect", "deselectAll", "select", "deselect", "zoom")));
	}
}
