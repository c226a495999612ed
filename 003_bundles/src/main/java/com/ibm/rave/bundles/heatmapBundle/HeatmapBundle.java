package com.ibm.rave.bundles.heatmapBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * <p>
 * <i>Bundle Functionality</i><br>
 * Heat map
 */
public class HeatmapBundle extends RaveBundle {

    private static final String BUNDLE_NAME = "heatmapBundle";

    // don't create any instances here
    private HeatmapBundle() {

    }

    /**
     * Register this bundle. If this bundle is already
     * registered, it just returns the name.
     *
     * @return the name of this bundle
     */
    public static String init() {

        // Registers the factory only on the first call. Later calls just return the name, so the
        // factory and its cached instance stay the same.
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            // create an array to hold the singleton bundle
            final HeatmapBundle[] bundle = new HeatmapBundle[1];

            // create factory that will be called to make the singleton bundle
            Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<HeatmapBundle>() {
                @Override
                public HeatmapBundle create() {
                    // create the singleton instance
                    if (bundle[0] == null) {
                        // The array lets the anonymous factory keep one instance. Resources and
                        // the CSS load only when the first instance is made, and later create()
                        // calls return it unchanged.
                        bundle[0] = new HeatmapBundle();
                        bundle[0].loadResources();
                        bundle[0].loader.requireCSS("./vizlibrary-heatmapBundle.css");
                    }
                    return bundle[0];
                }
            });
        }
        return BUNDLE_NAME;
    }

    /*
     * return the name of this bundle
     */
    @Override
    protected String getName() {
        // Same constant that init() registers under, so lookups by name match.
        return BUNDLE_NAME;
    }

    /**
     * create view.
     */
    protected AbstractView createView(BundleContext ctx) {
        return new HeatmapView(ctx);
    }
}
