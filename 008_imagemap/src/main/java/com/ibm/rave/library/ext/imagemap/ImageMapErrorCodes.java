/*
 * Integer codes returned by the request call and reported by a result's errorCode; zero means no
 * error.
 */
package com.ibm.rave.library.ext.imagemap;

public final class ImageMapErrorCodes {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_NULL_CALLBACK = 1;
	public static final int ERROR_NULL_ARGUMENTS = 2;
	public static final int ERROR_NULL_SCENE = 3;
	public static final int ERROR_UNKNOWN_SCENE_TYPE = 4;
	public static final int ERROR_UNKNOWN_SHAPE_TYPE = 5;
}
