/*
 * Codes for what an item's data() holds; only ELEMENT and SCALE items carry data.
 */
package com.ibm.rave.library.ext.imagemap;

public class ImageMapSceneItemDataTypes {
	public static final int DATA_TYPE_UNKNOWN = 0;
	public static final int DATA_TYPE_ELEMENT = 1;
	public static final int DATA_TYPE_SCALE = 2;
	public static final int DATA_TYPE_OTHER = 3;
}
