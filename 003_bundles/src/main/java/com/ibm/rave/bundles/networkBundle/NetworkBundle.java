/*
 * Registers the network chart bundle with the library under one fixed name and makes a NetworkView
 * for each bundle context. init adds the factory only when that name is not yet registered, and
 * always returns the name.
 */
package com.ibm.rave.bundles.networkBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class NetworkBundle extends RaveBundle {
	
	private static final String BUNDLE_NAME = "networkBundle";


    private NetworkBundle() {
    }

    public static String init () {
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            // The one-element array lets the anonymous factory keep the instance it builds, so
            // later create calls return that bundle without loading resources or the stylesheet
            // again.
            final NetworkBundle[] bundle = new NetworkBundle[1];
            Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<NetworkBundle>() {
                @Override
				public NetworkBundle create() {
                    if (bundle[0] == null) {
                        bundle[0] = new NetworkBundle();
                        bundle[0].loadResources();
                        bundle[0].loader.requireCSS("./vizlibrary-network.css");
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

    protected AbstractView createView (BundleContext ctx) {
        return new NetworkView(ctx);
    }
    
}
