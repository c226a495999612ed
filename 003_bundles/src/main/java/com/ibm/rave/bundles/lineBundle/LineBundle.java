package com.ibm.rave.bundles.lineBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * The LineBundle shows lines, points and data labels on a cartesian pane with
 * an x-axis and a y-axis. The drawing is done by the {@link LineView} that the
 * bundle creates.
 */
public class LineBundle extends RaveBundle {
	private static final String BUNDLE_NAME = "lineBundle";

	private LineBundle() {
	}

	/**
	 * Initialize the viz library by adding it to the extension registry of a
	 * library instance and return the bundle name.
	 *
	 * @return the bundle name
	 */
	public static String init() {
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			final LineBundle[] bundle = new LineBundle[1];
			// The one-element array lets the anonymous factory keep its first instance, so every
			// create() returns the same bundle. Its resources and CSS load once. A second init()
			// skips registration and just returns the name.
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<LineBundle>() {

				@Override
				public LineBundle create() {
					// The bundle is built lazily on the first create() call, not when init() runs.
					if (bundle[0] == null) {
						bundle[0] = new LineBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./vizlibrary-line.css");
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
		return new LineView(ctx);
	}
}
