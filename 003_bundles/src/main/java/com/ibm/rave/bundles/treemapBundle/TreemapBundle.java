/*
 * Registers the treemap bundle under its name when it is not yet registered. The factory lazily
 * builds one instance, loads its resources and the treemap stylesheet, and returns that instance
 * on every create call. init returns the bundle name either way, and each view is a TreemapView
 * over the given context.
 */
package com.ibm.rave.bundles.treemapBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class TreemapBundle extends RaveBundle {

	private static final String BUNDLE_NAME = "treemapBundle";
	private static volatile TreemapBundle INSTANCE;
	private static boolean registered = false;
	private TreemapBundle() {
		
	}
	
	 public static String init(){

		if (!Library.bundle.isRegistered(BUNDLE_NAME)){
			 final TreemapBundle[] bundle = new TreemapBundle[1];
			 Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<TreemapBundle>() {
				 
				   @Override public TreemapBundle create() {
				     if (bundle[0] == null) {
				       bundle[0] = new TreemapBundle();
				       bundle[0].loadResources();
				       bundle[0].loader.requireCSS("./vizlibrary-treemap.css");
				     }
				     
				     return bundle[0];
				  }
			 });
		}
		return BUNDLE_NAME;
	 }
	
	
	
	@Override protected String getName() {
		
		return BUNDLE_NAME;
	}
	
	protected AbstractView createView(BundleContext ctx) {

		return new TreemapView(ctx);
	}
}
