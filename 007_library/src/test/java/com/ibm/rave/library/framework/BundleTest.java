/*
 * Tests a column bundle that is built from the library's test configuration and has no view. The
 * first test registers English and French catalogs, then picks French. It checks that a controller
 * created after that call names its title property in French. The second test renders such a
 * controller into a group on an AWT image service root, and turns any exception the service
 * reports into a test failure.
 */
package com.ibm.rave.library.framework;

import static org.junit.Assert.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.meta.PropertyMeta;

import org.junit.Test;

public class BundleTest {

	/** A bundle of the library's test configuration whose controllers have no view. */
	private Bundle viewless() throws Exception {
		// The anonymous subclass supplies only the name and a view factory, and initialize must
		// then be given the parsed configuration before create is called.
		Bundle bundle = new Bundle() {
			@Override
			protected String getName() {
				return "column";
			}

			@Override
			protected AbstractView createView(BundleContext ctx) {
				return null;
			}
		};
		bundle.initialize(JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/configuration.json")));
		return bundle;
	}

	@Test
	public void aLocaleSetAfterItsCatalogIsUsedByNewControllers() throws Exception {
		Bundle bundle = viewless();
		bundle.setMessageCatalog("en", JSONObject.parse(getClass().getResourceAsStream("/com/ibm/rave/library/messages_en.json")));
		// The French catalog holds only the title key and is registered after English; registering
		// alone does not pick it, the locale call on the next line does.
		bundle.setMessageCatalog("fr", JSONObject.parse("{\"prop.title\": \"Titre\"}"));
		bundle.locale("fr");
		String title = null;
		// create(null, false) gives a controller whose info lists the property metadata; the loop
		// keeps the display name of the property whose id is title.
		for (PropertyMeta property : bundle.create(null, false).info().properties()) {
			if ("title".equals(property.id())) {
				title = property.name();
			}
		}
		assertEquals("Titre", title);
	}

	@Test
	public void aControllerWithoutAViewRendersWithoutThrowing() throws Exception {
		Controller controller = viewless().create(null, false);
		// A one-element array lets the anonymous runnable hand back an exception from
		// setException, which is rethrown after run returns.
		Exception[] failure = new Exception[1];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			@Override
			public void create(Selector root) {
				// Gives the controller a 250 by 150 group inside the 400 by 300 image, then
				// renders it with no data.
				controller.node(root.append("g").style("width", "250px").style("height", "150px"));
				controller.render(null);
			}

			@Override
			public void setException(Exception ex) {
				failure[0] = ex;
			}

			@Override
			public void ready(Object image) {
			}

			@Override
			public int getWidth() {
				return 400;
			}

			@Override
			public int getHeight() {
				return 300;
			}

			@Override
			public String css() {
				return null;
			}
		}, "root");
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}
}
