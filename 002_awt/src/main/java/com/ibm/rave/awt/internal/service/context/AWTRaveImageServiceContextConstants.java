/*
 * Namespace key "awt" under which each per-thread context registers its AWT factories.
 */
package com.ibm.rave.awt.internal.service.context;

public final class AWTRaveImageServiceContextConstants {
	private AWTRaveImageServiceContextConstants(){}
	
	public static final String AWT = "awt";
}
