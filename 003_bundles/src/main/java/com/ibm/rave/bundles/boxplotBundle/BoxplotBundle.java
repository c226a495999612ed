package com.ibm.rave.bundles.boxplotBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * The box plot bundle class contains actions, events, property descriptors, and other stuff
 * associated with the bundle.  There is a single instance of the BoxplotBundle class,
 * created lazily through the extension registered by init().
 */
public class BoxplotBundle extends RaveBundle {
		
	/** The name of the bundle */
	private static final String BUNDLE_NAME = "boxplotBundle";
		
	
	/**
	 * Private constructor.
	 */
	private BoxplotBundle() {
		// bundle creation deferred until init() call
		
	} // BoxplotBundle()
	
	/**
	 * Initialize the static bundle wrapper if necessary.
	 * @return The name of the bundle.
	 */
	public static String init() {
		
		// Registration happens only once per bundle name; later calls skip it and just return the
		// name.
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// create the bundle singleton
			final BoxplotBundle[] bundle = new BoxplotBundle[1];
			// bundle is created on first call for it
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<BoxplotBundle>() {
				@Override
				public BoxplotBundle create() {
					// The factory may be asked more than once, but the bundle is built, its
					// resources loaded and its CSS requested only on the first call. Every later
					// call returns that same instance.
					if (bundle[0] == null) {
						// create the bundle
						bundle[0] = new BoxplotBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./vizlibrary-boxplot.css");
					} // if
					return bundle[0];
				} // create
			});
		} // if
		return BUNDLE_NAME;
		
	} // init()
	
	/**
	 * Returns the name of the bundle.
	 * @return The name of the bundle.
	 */
	@Override
	protected String getName() {
		// Same string as the key registered in init().
		return BUNDLE_NAME;
	} // getName()
	
	
	protected AbstractView createView(BundleContext ctx) {
		return new BoxplotView(ctx);
	} // createView()

} //BoxplotBundle
