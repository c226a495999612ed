package com.ibm.rave.library.ext.imagemap;

import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.ext.imagemap.internal.ImageMapImpl;

public class ImageMap {
	private ImageMap() { }
	
	/**
	 * Creates a new ImageMap.  If the callback is null, an error code is
	 * returned immediately, and no callback will occur.
	 * @param args describes the scene node and the item types to map.
	 * @param callback contains the logic required to handle the completed ImageMap.
	 * @return an error-code, non-zero if there is a problem with the request.
	 */
	public int createImageMap(ImageMapArguments args, ImageMapCallback callback) {
		// A null callback can only be reported through the return value. Every other error reaches
		// the callback inside the result.
		if (callback == null) return ImageMapErrorCodes.ERROR_NULL_CALLBACK;
		IMPL_INSTANCE.createImageMap(args, callback);
		return ImageMapErrorCodes.ERROR_NONE;
	}
	
	/**
	 * Defaults are 4 pixels to flatten, 1 to outline and 1 to expand. The types list starts empty,
	 * and an empty list selects nothing.
	 */
	public ImageMapArguments makeArguments(SceneNode node) {
		ImageMapArguments out = new ImageMapArguments();
		out.node = node;
		out.types = new ArrayEx<String>();
		out.flattenPixels = 4;
		out.outlinePixels = 1;
		out.expandPixels = 1;
		return out;
	}
	
	public static void init() {
		// Registers at most once per key; the factory always returns the shared INSTANCE, so every
		// lookup of the extension yields the same object.
		if (!Library.extensions.isRegistered("imagemap")) Library.extensions.extension(IMAGEMAP_EXTENSION_NAME, new ExtensionFactory<ImageMap>() { public ImageMap create() { return INSTANCE; } });
	}
	
	public static final ImageMap INSTANCE = new ImageMap();
	public static final String IMAGEMAP_EXTENSION_NAME = "imagemap";
	
	private final ImageMapImpl IMPL_INSTANCE = new ImageMapImpl();
}
