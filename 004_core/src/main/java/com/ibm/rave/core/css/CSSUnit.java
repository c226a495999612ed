package com.ibm.rave.core.css;

/**
 * The units of a {@link CSSSize}; constants are compared by identity.
 */
public final class CSSUnit {

	public static final CSSUnit UNIT_PX = new CSSUnit(0, "px");
	/** Relative to the font size. */
	public static final CSSUnit UNIT_EM = new CSSUnit(1, "em");
	public static final CSSUnit UNIT_PT = new CSSUnit(2, "pt");
	public static final CSSUnit UNIT_PC = new CSSUnit(3, "pc");
	public static final CSSUnit UNIT_IN = new CSSUnit(4, "in");
	public static final CSSUnit UNIT_MM = new CSSUnit(5, "mm");
	public static final CSSUnit UNIT_CM = new CSSUnit(6, "cm");
	public static final CSSUnit UNIT_PERCENT = new CSSUnit(7, "%");

	public final int type;
	/** The text written after the number, e.g. "px". */
	public final String suffix;

	private CSSUnit(int t, String suffix) {
		this.type = t;
		this.suffix = suffix;
	}
}
