/*
 * Registers the composite bundle with the library once, under the name "compositeBundle". Its
 * factory builds a single shared instance lazily, loading resources and the composite CSS on first
 * use. Views for the bundle are CompositeView instances built from the given context.
 */
package com.ibm.rave.bundles.compositeBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class CompositeBundle extends RaveBundle {

	private static final String BUNDLE_NAME = "compositeBundle";
	
	private CompositeBundle() {
		// Private, CompositeBundle should only be instantiated via the static init extension
	}
	
	public static String init() {
		
		// Repeated calls skip registration and only return the name.
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			
			// The one-element array lets the anonymous factory store the instance it creates. The
			// first create loads resources and CSS, and every later create returns that same
			// object.
			final CompositeBundle[] bundle = new CompositeBundle[1];
			
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<CompositeBundle>() {
				public CompositeBundle create() {
					if (bundle[0] == null) {
						bundle[0] = new CompositeBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./vizlibrary-composite.css");
					}
					return bundle[0];
				}
			});
		}
		return BUNDLE_NAME;
	}
	
	protected String getName() {
		return BUNDLE_NAME;
	}
	
	protected AbstractView createView(BundleContext ctx) {
		return new CompositeView(ctx);
	}	
}
