/*
 * Registers a pie chart bundle under the name that init returns, and supplies PieView as its view.
 * init adds an extension factory only when the name is not yet registered. The factory's create
 * builds one PieBundle on its first call, loads its resources and requests the pie stylesheet,
 * then returns that same instance on every later call.
 */
package com.ibm.rave.bundles.pieBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class PieBundle extends RaveBundle {
	private static final String BUNDLE_NAME = "pieBundle";

	private PieBundle(){}	
	public static String init() {
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// A one-element array lets the anonymous factory keep the single instance it builds.
			final PieBundle[] bundle = new PieBundle[1];
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<PieBundle>() {
				public PieBundle create() {
					if (bundle[0] == null) {
						// initialize the bundle
						bundle[0] = new PieBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./vizlibrary-pie.css");
					}
					return bundle[0];
				}
			});
		}
		return BUNDLE_NAME;
	}
    @Override
    protected String getName() {
        return BUNDLE_NAME;
    }

    protected AbstractView createView(BundleContext ctx) {
        return new PieView(ctx);
    }
}
