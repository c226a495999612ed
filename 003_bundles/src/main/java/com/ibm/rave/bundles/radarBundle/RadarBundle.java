/*
 * Registers a radar bundle under a fixed name through a lazy factory; the single instance loads
 * its resources and stylesheet once and builds radar views per context.
 */
package com.ibm.rave.bundles.radarBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * RadarBundle bundle header.
 */
public class RadarBundle extends RaveBundle {

    /**
     * Bundle name
     */
    private static final String BUNDLE_NAME = "radarBundle";

    private RadarBundle() {
        super();
    }

    public static String init() {
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            // A one-element array gives the anonymous factory a slot it can fill, since captured
            // locals must be effectively final.
            final RadarBundle[] bundle = new RadarBundle[1];

            Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<RadarBundle>() {
                @Override
                public RadarBundle create() {
                    // Later create calls return the cached instance, so loading happens only once.
                    if (bundle[0] == null) {
                        bundle[0] = new RadarBundle();

                        // Load the bundle resources
                        bundle[0].loadResources();

                        // Load the bundle stylesheet
                        bundle[0].loader.requireCSS("./vizlibrary-radar.css");
                    }
                    return bundle[0];
                }
            });
        }

        // Also returned when the name is already registered, so repeat calls only yield the name.
        return BUNDLE_NAME;
    }

    @Override
    protected String getName() {
        return BUNDLE_NAME;
    }

    protected AbstractView createView(BundleContext ctx) {
        return new RadarView(ctx);
    }
}
