/*
 * Registers the dial bundle with the library under the name "dialBundle" and supplies its view.
 * init adds an extension factory only when that name is not yet registered, and always returns the
 * name. The factory builds one DialBundle on its first create call, loads its resources and dial
 * stylesheet, and returns that same instance afterwards. createView gives each BundleContext a new
 * DialView.
 */
package com.ibm.rave.bundles.dialBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class DialBundle extends RaveBundle {
   
   private static final String BUNDLE_NAME = "dialBundle";

   private DialBundle() {
      // singleton
   }
   
   public static String init() {
      if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
         // A one-element array lets the anonymous factory store and reuse the instance it creates,
         // because a captured local must be final.
         final DialBundle[] bundle = new DialBundle[1];
         Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<DialBundle>() {
            @Override
            public DialBundle create() {
               if (bundle[0] == null) {
                  bundle[0] = new DialBundle();
                  bundle[0].loadResources();
                  bundle[0].loader.requireCSS("./vizlibrary-dial.css");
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
      return new DialView(ctx);
   }
}
