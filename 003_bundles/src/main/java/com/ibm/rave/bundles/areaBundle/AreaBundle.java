/*
 * Registers the area chart bundle with Library.bundle under "areaBundle" at most once. The
 * registered factory builds a single AreaBundle on first use, loads the shared resources plus the
 * area stylesheet, and returns that same instance on later calls. createView gives each bundle
 * context its own AreaView.
 */
package com.ibm.rave.bundles.areaBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class AreaBundle extends RaveBundle {
    private static final String BUNDLE_NAME = "areaBundle";   
    
    private AreaBundle() {
        super();
    }

    public static String init() {
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            // A one-element array holds the lazily created instance, because the anonymous factory
            // can capture only effectively final locals while still needing to assign the bundle
            // later.
            final AreaBundle[] bundle = new AreaBundle[1];
            
            Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<AreaBundle>() {
                @Override
                public AreaBundle create() {
                    if (bundle[0] == null) {
                        bundle[0] = new AreaBundle();
                        bundle[0].loadResources();
                        bundle[0].loader.requireCSS("./vizlibrary-area.css");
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
        return new AreaView(ctx);
    }

}
