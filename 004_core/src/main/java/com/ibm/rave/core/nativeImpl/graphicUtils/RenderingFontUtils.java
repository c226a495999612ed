/*
 * Converts CSS font values into an AWT Font. Style and weight give the AWT style, the size becomes
 * whole pixels at 96 per inch, and the comma-separated family list is tried in order. The first
 * installed family wins, with SansSerif as the fallback.
 */
package com.ibm.rave.core.nativeImpl.graphicUtils;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.css.CSSUnit;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.awt.Font;

public class RenderingFontUtils {

	private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);
	
	public static final Font findFont(String family, String style, String weight, CSSSize size) {
		int jstyle = Font.PLAIN;
		
		if ("italic".equals(style) || "oblique".equals(style))
			jstyle = Font.ITALIC;
		// Bold comes from keywords or numeric weights above 600, so "700" is bold and "600" is
		// not. Adding BOLD to ITALIC yields the combined bold-italic style.
		if ("bold".equals(weight) || "bolder".equals(weight) || ObjectConverter.toDouble(weight) > 600) {
			jstyle += Font.BOLD;
		}
		double sizeValue = 10;
		CSSUnit sizeUnit = CSSUnit.UNIT_PX;
		if (size != null) {
			sizeValue = size.value;
			sizeUnit = size.unit;
		}
			
		// Converts to pixels at 96 per inch: 12pt gives 16, 1pc gives 16 and 1in gives 96. Any
		// other unit keeps its value.
		if (sizeUnit == CSSUnit.UNIT_PT) {
			sizeValue *= (96.0/72);
		} else if (sizeUnit == CSSUnit.UNIT_PC) {
			sizeValue *= 16;
		} else if (sizeUnit == CSSUnit.UNIT_IN) {
			sizeValue *= 96;
		} else if (sizeUnit == CSSUnit.UNIT_MM) {
			sizeValue *= (96 / 25.4);
		} else if (sizeUnit == CSSUnit.UNIT_CM) {
			sizeValue *= (96 / 2.54);
		}
		
		// Truncated, so 10.9 pixels becomes size 10.
		int jsize = (int)sizeValue;
		
		String[] families = (family == null ? new String[0] : family.split(","));
		
		for (String f : families) {
			// Strips quotes and spaces, then maps CSS generic families to AWT logical names.
			f = f.trim().replaceAll("\"|'", "");
			if ("sans-serif".equals(f)) {
				f = "SansSerif";
			} else if ("serif".equals(f)) {
				f = "Serif";
			} else if ("monospace".equals(f) || "monospaced".equals(f)) {
				f = "Monospaced";
			}
			
			Font result = new Font(f, jstyle, jsize);
			
			// AWT falls back to "Dialog" when the requested family is unavailable
			if ("Dialog".equals(f) || !"Dialog".equals(result.getFamily())) {
				return result;
			}
		}
		
		// default shortcut
		return new Font("SansSerif", jstyle, jsize);
	}
	
	public static final Font findFontFromCSS(String css) {
		String[] parsed = CSSUtil.parseFont(css);
		
		// Slot 3 holds the size and slot 5 the family. Without both, the plain 10-pixel SansSerif
		// default is returned.
		if (parsed[3] == null || parsed[5] == null)
			return DEFAULT_FONT;
		
		// Slot 0 supplies the style and slot 2 the weight.
		return findFont(parsed[5], parsed[0], parsed[2], CSSUtil.parseSize(parsed[3]));
	}
}
