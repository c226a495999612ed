/*
 * Registers the chord bundle under a fixed name and supplies ChordBundleView for each context.
 * init installs a factory only if the name is not yet registered. The factory creates a single
 * instance on first use, loads its resources and adds one stylesheet, then returns that cached
 * instance on every later call.
 */
package com.ibm.rave.bundles.chordBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class ChordBundle extends RaveBundle {

	private static final String BUNDLE_NAME = "chordBundle";

	private ChordBundle() {
		super();
	}
	
	public static String init() {
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// The one-element array holds the lazily built instance, because the anonymous factory
			// cannot assign a captured local.
			final ChordBundle[] bundle = new ChordBundle[1];
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<ChordBundle>() {

				@Override
				public ChordBundle create() {
					if (bundle[0] == null) {
						bundle[0] = new ChordBundle();
						bundle[0].loadResources();
						
						// manually add css
						bundle[0].loader.requireCSS("./vizlibrary-chorddiagramBundle.css");
					}
					return bundle[0];
				}				
			});
		}
		// The name comes back even when the bundle was already registered, so callers can use it
		// either way.
		return BUNDLE_NAME;
	}

	@Override
	protected String getName() {
		return BUNDLE_NAME;
	}

	protected AbstractView createView(BundleContext ctx) {
		return new ChordBundleView(ctx);
	}
}
