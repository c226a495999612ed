/*
 * Checks the tiled map chart. It draws nothing until the tiledmap.token property is set, then
 * draws region, point and size legends. The configure test starts a local HTTP styles service from
 * a JSON resource and points the tiledmap.stylesBaseUrl system property at it. It then configures
 * the bundle for two accounts and compares the style property's default and options. The data and
 * the configure helper are public so the V2 test can reuse them.
 */
package com.ibm.rave.bundles.tiledmapBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.property.PropertyOption;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mapstyles.MapStylesService;

import org.junit.Test;

public class TiledmapBundleTest {

	/**
	 * Kind takes the two values port and inland, which gives the two point-colour legend entries.
	 */
	public static final String DATA = "state,sales,city,people,kind;CA,10,LA,4,port;NY,30,NYC,8,port;TX,20,Austin,1,inland";

	@Test
	public void drawsTheLegendsOfItsRegionAndPointDataOnceItHasAToken() {
		Consumer<Controller> data = c -> Charts.data(c, "data", Charts.rows(DATA), "featureId=state", "value=sales", "pointId=city",
				"pointSize=people", "pointColor=kind");
		// Without a token the scene holds no nodes at all.
		Charts.chart("tiledmap", data, (c, svg, image) -> assertEquals(0, svg.selectAll("*").size()));
		Charts.chart("tiledmap", data.andThen(c -> c.property("tiledmap.token", "pk.test")), (c, svg, image) -> {
			assertTrue(svg.selectAll("g.legend.region .legendShape").size() > 0);
			assertEquals(2, svg.selectAll("g.legend.point .legendShape").size());
			assertTrue(svg.selectAll("g.legend.size .legendShape").size() > 0);
		});
	}

	/**
	 * The "tiledmap.style" property's default and option values after configuring the bundle with
	 * the account.
	 */
	static List<Object> styleOptions(String bundleId, String account) {
		JSONObject config = new JSONObject();
		config.put("Mapbox.accountName", account);
		config.put("Mapbox.secretToken", "sk.test");
		config.put("Mapbox.token", "pk.test");
		boolean[] called = new boolean[1];
		List<Object> values = new ArrayList<Object>();
		// configure runs inside the scene and must call its callback, which the one-element array
		// records for the check after the scene. The property metadata is read in the check phase,
		// after configure.
		Charts.scene(root -> BundleLookup.getBundle(bundleId).configure(config, () -> called[0] = true), (c, svg, image) -> {
			for (PropertyMeta<?> p : BundleLookup.getBundle(bundleId).info().properties()) {
				if ("tiledmap.style".equals(p.id())) {
					// The default goes in first and then each option in order, so index 0 of the
					// result is the default.
					values.add(p.defaultValue());
					for (PropertyOption<?> o : p.options()) {
						values.add(o.value());
					}
				}
			}
		});
		assertTrue(called[0]);
		return values;
	}

	/** Configures the bundle twice against the stand-in styles service: an unknown account, then "acme". */
	public static void configureFillsStyleOptionsFromTheService(String bundleId) throws Exception {
		HttpServer service = MapStylesService.start(Paths.get(TiledmapBundleTest.class.getResource("/mapstyles.json").toURI()).toString(), 0);
		// The service's base URL reaches the bundle through this system property, which must be
		// set before configure runs.
		System.setProperty("tiledmap.stylesBaseUrl", MapStylesService.baseUrl(service));
		try {
			List<Object> before = styleOptions(bundleId, "nobody");
			List<Object> after = styleOptions(bundleId, "acme");
			// The acme account brings two more style values than the unknown one, and one of its
			// styles becomes the property's default.
			assertEquals(before.size() + 2, after.size());
			assertTrue(after.contains("mapbox://style/acme/ck1streets"));
			assertEquals("mapbox://style/acme/ck2default", after.get(0));
		} finally {
			// Stopping the server and clearing the property in finally keeps both from leaking
			// into later tests, even when an assertion fails.
			service.stop(0);
			System.clearProperty("tiledmap.stylesBaseUrl");
		}
	}

	@Test
	public void configureWithAnAccountAddsItsStylesFromTheStylesService() throws Exception {
		configureFillsStyleOptionsFromTheService("rave-library-tiledmap");
	}
}
