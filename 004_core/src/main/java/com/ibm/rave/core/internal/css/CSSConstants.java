/*
 * Shared CSS property names, keyword values and font-style keywords, plus factors that convert
 * units to inches.
 */
package com.ibm.rave.core.internal.css;

public final class CSSConstants {
	
	public static final String TRANSFORM = "transform";

	public static final String ID = "id";

	public static final String IMPORTANT = "important";

	public static final String INITIAL = "initial";
	public static final String INHERIT = "inherit";
	

	// Common CSS constants

	public static final String NONE  = "none";
	public static final String TRANSPARENT  = "transparent";

	// units constants
	public static final double IN_PX = 96;
	/**
	 * Inches per point (1/72): 12pt times this is about 0.1667 in, and times IN_PX (96) gives
	 * 16px.
	 */
	public static final double PT_IN = 0.0138888889;
	public static final double PC_IN = 0.1666666667;
	/**
	 * Inches per centimetre (1/2.54), so 2.54cm times this is 1 inch, or 96px.
	 */
	public static final double CM_IN = 0.3937007874;
	public static final double MM_IN = 0.0393700787;

	//font constants
	public static final String NORMAL  = "normal";
	public static final String BOLD  = "bold";
	public static final String OBLIQUE  = "oblique";
	public static final String ITALIC  = "italic";
	public static final String BOLDER  = "bolder";
	public static final String LIGHTER  = "lighter";
	public static final String SMALLCAPS  = "small-caps";

}
