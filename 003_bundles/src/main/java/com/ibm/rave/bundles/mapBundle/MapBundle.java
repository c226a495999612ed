/*
 * Registers a map chart bundle with the library under a fixed name and supplies the view that
 * draws it. init registers a factory only if the name is not yet registered, and createView gives
 * each bundle context its own MapView.
 */
package com.ibm.rave.bundles.mapBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class MapBundle extends RaveBundle
{
	private static final String BUNDLE_NAME = "mapBundle";
	
	private MapBundle()
    {
		;
	}

	public static String init()
	{
		if (!Library.bundle.isRegistered(BUNDLE_NAME))
		{
			// The one-element array lets the factory build one instance on its first create, load
			// its resources and stylesheet, and return that instance on every later call.
			final MapBundle[] bundle = new MapBundle[1];
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<MapBundle>()
			{
				@Override
				public MapBundle create()
				{
					if (bundle[0] == null)
					{
						bundle[0] = new MapBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./vizlibrary-map.css");
					}
					
					return bundle[0];
				}
			});
		}
		return BUNDLE_NAME;
	}
	
	@Override
	protected String getName()
	{
		return BUNDLE_NAME;
	}
	
	protected AbstractView createView(BundleContext context)
	{
		return new MapView(context);
	}
}
