/*
 * A mutable result that ImageMapImpl fills in and hands to the callback. The getters return the
 * fields directly, so sceneItems() gives the stored list itself.
 */
package com.ibm.rave.library.ext.imagemap.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.ext.imagemap.ImageMapErrorCodes;
import com.ibm.rave.library.ext.imagemap.ImageMapResult;
import com.ibm.rave.library.ext.imagemap.ImageMapSceneItem;

import java.util.List;

public class ImageMapResultImpl implements ImageMapResult {
	public int _code = ImageMapErrorCodes.ERROR_NONE;
	public String _location = null;
	/**
	 * Starts empty, so error results still return a list rather than null.
	 */
	public ArrayEx<ImageMapSceneItem> _items = new ArrayEx<ImageMapSceneItem>();
	ImageMapResultImpl() { }
	
	@Override
	public int errorCode() { return _code; }
	
	@Override
	public String errorLocation() { return _location; }
	
	@Override
	public List<ImageMapSceneItem> sceneItems() { return _items; }
}
