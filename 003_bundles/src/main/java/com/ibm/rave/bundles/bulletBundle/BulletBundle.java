package com.ibm.rave.bundles.bulletBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * Visualization bundle that displays bullets
 * 
 *
 */
public class BulletBundle extends RaveBundle {
   
   //Constants
   static final private String BUNDLE_NAME = "bulletBundle";
   
   /**
    * Private constructor, so this can only be instantiated via
    * the factory.
    */
   private BulletBundle(){
   }
   
   /**
    * @return Initializes the view of this visualization and returns the name
    */
   public static String init(){
      // Registers the factory only on the first call; later calls just return the name, so the
      // first registered factory stays in effect.
      if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
         // A one-element array lets the anonymous factory keep and reuse the instance, because a
         // captured local must be effectively final.
         final BulletBundle[] bundle = new BulletBundle[1];

         Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<BulletBundle>() {
            public BulletBundle create() {
               // The bundle, its resources and its stylesheet are created once, on the first
               // create(); every later call returns that same instance.
               if (bundle[0] == null){
                  bundle[0] = new BulletBundle();
                  bundle[0].loadResources();
                  bundle[0].loader.requireCSS("./vizlibrary-bullet.css");
               }
               return bundle[0];
            }
         });
      }
      return BUNDLE_NAME;
   }
   
   /**
    * @return The bundle name
    */
   @Override
   protected String getName() {
      return BUNDLE_NAME;
   }

   /**
    * Creates the view
    * @param ctx The bundle context
    * @return The newly created view
    */
   protected AbstractView createView(BundleContext ctx){
      return new BulletBundleView(ctx);
   }
 
}
