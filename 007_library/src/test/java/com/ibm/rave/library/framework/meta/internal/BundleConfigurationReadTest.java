/*
 * Reads each part of the test configuration with the class a bundle uses for it: metadata,
 * previews, data models, properties, actions, palettes and property presentations. It also applies
 * a named configuration to a property set and pruned presentation copy, and switches locale after
 * labels are already read. The English catalog is registered in load before each test, and all
 * labels are resolved through the shared MessagesRegistry.
 */
package com.ibm.rave.library.framework.meta.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.framework.meta.PresentationItems;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.Messages;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.property.PropertyOption;
import com.ibm.rave.library.property.PropertyProcessor;
import com.ibm.rave.library.property.PropertySet;

import org.junit.Before;
import org.junit.Test;

/**
 * Reads a bundle configuration the way Bundle.initialize and Bundle.create(configId) do.
 */
public class BundleConfigurationReadTest {

	private JSONObject config;
	/**
	 * JUnit makes a new test instance for each test, so a French catalog added in one test does
	 * not reach the others.
	 */
	private final MessagesRegistry messages = new MessagesRegistry();

	@Before
	public void load() throws Exception {
		config = JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json"));
		messages.add("en", Messages.createFromCatalog(
				JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/messages_en.json")), "en"));
	}

	/**
	 * Linear search by id that returns null when no property matches.
	 */
	private static PropertyMeta find(ArrayEx<PropertyMeta> properties, String id) {
		for (PropertyMeta p : properties) {
			if (p.id().equals(id)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void configurationIsReadIntoBundleInfoParts() {
		GenericMetadataImpl meta = new GenericMetadataImpl();
		meta.populate(config);
		meta.setMessages(messages);
		assertEquals("com.example.column", meta.id("rave"));
		assertArrayEquals(new String[] { "com.example.column" }, meta.ids());
		assertEquals(new ArrayEx<String>("Chart"), meta.tags());

		PreviewsMetadataImpl previews = new PreviewsMetadataImpl();
		previews.populate(config);
		// A preview is chosen by its tags: none gives the small one, dark gives the large one, and
		// a combination that no preview carries gives null.
		assertEquals("<svg id='small'/>", previews.getPreview("svg", null));
		assertEquals("<svg id='large'/>", previews.getPreview("svg", new ArrayEx<String>("dark")));
		assertNull(previews.getPreview("svg", new ArrayEx<String>("small", "dark")));
		assertEquals(new ArrayEx<String>("small", "large", "dark"), previews.getAllTags());

		BundleDataModels models = new BundleDataModels();
		models.populate(config, messages);
		assertEquals("simple", models.getDefaultModelId());
		// The data model label is resolved through the English catalog.
		assertEquals("Simple data", models.getDataModels().get(0).label());
		assertEquals("tree", models.getDataModels().get(1).id());

		// merge folds the processed definitions into five top-level properties.
		ArrayEx<PropertyMeta> properties = PropertySet.merge(
				PropertyProcessor.processProperties((JSONObject) config.get("properties"), messages, false).properties);
		assertEquals(5, properties.size());
		PropertyMeta title = find(properties, "title");
		assertEquals("Title", title.name());
		assertEquals("Sales", title.defaultValue());
		PropertySet set = new PropertySet();
		set.populate(properties);
		// The palette property's options are palettes, and the first is labelled Ramp.
		assertEquals("Ramp", ((PropertyOption<?>) set.property("color.palette").meta().options().get(0)).label());

		ActionMeta action = ActionMeta.parse((JSONObject) ((JSONArray) config.get("actions")).get(0), messages);
		assertEquals("highlight", action.id());
		assertEquals("Highlight", action.label());
		assertEquals("mouseenter", action.defaultBindings().get(0).event());

		// Library.palettes is a static registry, so palettes added here are shared with every
		// later test in the same JVM.
		Library.palettes.addPalettes((JSONArray) config.get("colorpalettes"));
		// getJSONPalette returns the raw entry, whose label is still the message key.
		assertEquals("palette.ramp", Library.palettes.getJSONPalette("Ramp").get("label"));

		PropertyPresentationMetaImpl presentation = new PropertyPresentationMetaImpl(messages)
				.parse((JSONObject) ((JSONArray) config.get("propertyPresentations")).get(0));
		assertEquals("Basic", presentation.name());
		PresentationItems[] items = presentation.presentationItems();
		// The presentation opens with a Colours group, is followed by the palette item, and ends
		// with title, four items in all.
		assertEquals(4, items.length);
		assertEquals(PresentationItems.GROUP, items[0].type());
		assertEquals("Colours", items[0].name());
		assertEquals("color.palette", items[1].id());
		assertEquals("title", items[3].id());
	}

	@Test
	public void namedConfigurationIsAppliedToACopy() {
		ArrayEx<PropertyMeta> properties = PropertyProcessor
				.processProperties((JSONObject) config.get("properties"), messages, false).properties;
		BundleConfigurationManager configurations = new BundleConfigurationManager();
		configurations.populate(config, messages);
		assertNull(configurations.configuration("unknown"));
		BundleConfigurationImpl minimal = (BundleConfigurationImpl) configurations.configuration("minimal");
		assertEquals("Minimal", minimal.label());
		assertEquals(new ArrayEx<String>("basic"), minimal.propertyPresentations());

		PropertySet configured = new PropertySet();
		configured.populate(properties);
		// configure lays the minimal configuration's values over the defaults. reset then returns
		// the configured 3, so the configuration also moves the reset value, while a freshly
		// populated set still reads Sales.
		configured.configure(minimal.json());
		assertEquals("Revenue", configured.property("title").value());
		assertEquals(3L, configured.property("border.width").value());
		assertEquals(3L, configured.property("border.width").reset());
		PropertySet plain = new PropertySet();
		plain.populate(properties);
		assertEquals("Sales", plain.property("title").value());

		PropertyPresentationMetaImpl presentation = new PropertyPresentationMetaImpl(messages)
				.parse((JSONObject) ((JSONArray) config.get("propertyPresentations")).get(0));
		PropertyPresentationMetaImpl copy = presentation.copy();
		// validateProperties prunes the copy against the configured set, leaving 3 top-level items
		// with one item in the first group, while the original keeps its 4.
		copy.validateProperties(configured);
		assertEquals(3, copy.presentationItems().length);
		assertEquals(1, copy.presentationItems()[0].presentationItems().length);
		assertEquals(4, presentation.presentationItems().length);
	}

	@Test
	public void messageCatalogAndLocaleChangeTheLabels() throws Exception {
		ArrayEx<PropertyMeta> properties = PropertyProcessor
				.processProperties((JSONObject) config.get("properties"), messages, false).properties;
		ActionMeta action = ActionMeta.parse((JSONObject) ((JSONArray) config.get("actions")).get(0), messages);
		// locale returns false for a language that has no catalog registered yet.
		assertFalse(messages.locale("fr"));
		messages.add("fr", Messages.createFromCatalog(
				JSONObject.parse("{\"prop.title\": \"Titre\", \"action.highlight\": \"Surligner\"}"), "fr"));
		// Adding the French catalog does not switch locale. Once locale("fr") succeeds, names read
		// earlier change too, because labels are looked up when asked for.
		assertEquals("Title", find(properties, "title").name());
		assertTrue(messages.locale("fr"));
		assertEquals("Titre", find(properties, "title").name());
		assertEquals("Surligner", action.label());
		BundleDataModels models = new BundleDataModels();
		models.populate(config, messages);
		// The data model label has no French entry, so it shows its key.
		assertEquals("model.simple", models.getDataModels().get(0).label());
	}
}
