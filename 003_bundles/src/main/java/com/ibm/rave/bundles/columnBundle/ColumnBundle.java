/*
 * Registers the column bundle under a fixed name with the library's bundle registry and builds, on
 * demand, the single bundle instance that supplies column views. init() adds a factory only if the
 * name is not yet registered. The factory builds the instance once, loads its resources and
 * requests the column stylesheet, then returns that same instance on every later call.
 */
package com.ibm.rave.bundles.columnBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class ColumnBundle extends RaveBundle {
 
    private static final String BUNDLE_NAME = "columnBundle";
 
    private ColumnBundle() {}
    
    public static String init() {
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            // A one-element array lets the anonymous factory assign and keep the cached instance,
            // because a captured local must be final and cannot itself be reassigned.
            final ColumnBundle[] bundle = new ColumnBundle[1];
            Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<ColumnBundle>() {
                public ColumnBundle create() {
                    if (bundle[0] == null) {
                        bundle[0] = new ColumnBundle();
                        bundle[0].loadResources();
                        bundle[0].loader.requireCSS("./vizlibrary-column.css");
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
        return new ColumnView(ctx);
    }
 
}
