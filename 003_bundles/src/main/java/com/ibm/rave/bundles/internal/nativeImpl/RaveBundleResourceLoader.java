/*
 * Provides a bundle-side resource loader that adds no behaviour and passes its resource path
 * straight to the library resource loader.
 */
package com.ibm.rave.bundles.internal.nativeImpl;

import com.ibm.rave.library.internal.nativeImpl.RaveLibraryResourceLoader;

public class RaveBundleResourceLoader extends RaveLibraryResourceLoader {

	public RaveBundleResourceLoader(String resourcePath) {
		super(resourcePath);
	}

}
