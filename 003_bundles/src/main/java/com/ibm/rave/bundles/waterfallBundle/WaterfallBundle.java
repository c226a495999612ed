/*
 * Registers the waterfall bundle with the library under a fixed name. init adds a factory only
 * when that name is not yet registered. On its first create, the factory builds one instance,
 * loads its resources and requests the waterfall stylesheet, then returns the same instance on
 * later calls. createView gives each context its own new WaterfallView.
 */
package com.ibm.rave.bundles.waterfallBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/*******************************************************************************
 * 
 * Bundle registering the waterfall chart view.
 * 
 *******************************************************************************/
public class WaterfallBundle extends RaveBundle {
	private static final String BUNDLE_NAME = "waterfallBundle";

	private WaterfallBundle() {

	}

	public static String init() {
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// A one-element array lets the anonymous factory store the cached instance, since a
			// captured local variable cannot be reassigned.
			final WaterfallBundle[] bundle = new WaterfallBundle[1];
			Library.bundle.extension(BUNDLE_NAME,
					new ExtensionFactory<WaterfallBundle>() {
						@Override
						public WaterfallBundle create() {
							if (bundle[0] == null) {
								bundle[0] = new WaterfallBundle();
								bundle[0].loadResources();
								bundle[0]
										.loader
										.requireCSS(
												"./vizlibrary-waterfall.css");
							}
							return bundle[0];
						}
					});
		}
		// The name is returned whether or not this call did the registering.
		return BUNDLE_NAME;
	}

	@Override
	protected String getName() {
		return BUNDLE_NAME;
	}

	protected AbstractView createView(BundleContext ctx) {
		return new WaterfallView(ctx);
	}

}
