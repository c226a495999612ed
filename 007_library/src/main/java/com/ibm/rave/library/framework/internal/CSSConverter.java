package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.css.CSSUnit;
import com.ibm.rave.core.util.RaveUtil;

/**
 * Turns the CSS lengths of properties and styles into pixels.
 */
public final class CSSConverter {

	private CSSConverter() {
	}

	/**
	 * A number or a length in px, pt, pc, in, mm or cm (96 pixels per inch), em (times emBase) or
	 * % (of percentBase) in pixels; null when the value is no CSS length.
	 */
	public static Double convertCSSSizeToPixelNumber(Object value, double percentBase, double emBase) {
		CSSSize s = RaveUtil.getInstance().parseCSSSize(value);
		if (s == null) {
			return null;
		}
		CSSUnit u = s.unit;
		return s.value * (u == CSSUnit.UNIT_PERCENT ? percentBase / 100 : u == CSSUnit.UNIT_EM ? emBase
				: u == CSSUnit.UNIT_PT ? 96.0 / 72 : u == CSSUnit.UNIT_PC ? 16 : u == CSSUnit.UNIT_IN ? 96
				: u == CSSUnit.UNIT_MM ? 96 / 25.4 : u == CSSUnit.UNIT_CM ? 96 / 2.54 : 1);
	}
}
