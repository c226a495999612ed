/*
 * Registers the tornado chart bundle under its name at most once. The factory builds a single
 * instance on the first create, loading its resources and the tornado stylesheet, and each view it
 * creates is a TornadoView over the given context.
 */
package com.ibm.rave.bundles.tornadoBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class TornadoBundle extends RaveBundle {

	private static final String BUNDLE_NAME = "tornadoBundle";

	private TornadoBundle() {
		
	}
	
	 public static String init(){

		if (!Library.bundle.isRegistered(BUNDLE_NAME)){
			 // The holder array lets the factory keep and reuse the one instance across create
			 // calls.
			 final TornadoBundle[] bundle = new TornadoBundle[1];
			 Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<TornadoBundle>() {
				 
				   @Override public TornadoBundle create() {
					   
				     if (bundle[0] == null) {
				       bundle[0] = new TornadoBundle();
				       bundle[0].loadResources();
				       bundle[0].loader.requireCSS("./vizlibrary-tornado.css");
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

		return new TornadoView(ctx);
	}
	
}
