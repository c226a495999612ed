/*
 * Registers the categorical plot bundle under a fixed name and supplies its view. The static init
 * step installs a factory only when the name is not yet registered. That factory builds one
 * instance on first request, loads its resources once, and returns the same instance after that.
 * createView wraps each BundleContext in a CategoricalplotView.
 */
package com.ibm.rave.bundles.categoricalplotBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class CategoricalplotBundle extends RaveBundle {

	private static final String BUNDLE_NAME = "categoricalplotBundle";

	private CategoricalplotBundle() {
		super();
	}
	
	public static String init() {
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// A one-element array lets the anonymous factory store the cached instance, because it
			// can only capture final locals.
			final CategoricalplotBundle[] bundle = new CategoricalplotBundle[1];
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<CategoricalplotBundle>() {

				@Override
				public CategoricalplotBundle create() {
					if (bundle[0] == null) {
						bundle[0] = new CategoricalplotBundle();
						bundle[0].loadResources();
					}
					return bundle[0];
				}				
			});
		}
		// The name is returned whether or not this call did the registering, so calling init twice
		// is harmless.
		return BUNDLE_NAME;
	}

	@Override
	protected String getName() {
		return BUNDLE_NAME;
	}

	protected AbstractView createView(BundleContext ctx) {
		return new CategoricalplotView(ctx);
	}
}
