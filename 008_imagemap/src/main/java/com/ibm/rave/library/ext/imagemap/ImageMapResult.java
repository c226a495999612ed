/*
 * The outcome of a request: its error code, the offending type string and the mapped scene items.
 */
package com.ibm.rave.library.ext.imagemap;

import java.util.List;

public interface ImageMapResult {
	public abstract int errorCode();
	public abstract String errorLocation();
	public abstract List<ImageMapSceneItem> sceneItems();
}
