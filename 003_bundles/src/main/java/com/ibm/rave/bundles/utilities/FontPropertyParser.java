/*
 * Splits a CSS-style string such as "font-size:12px;color:red" into a map of trimmed names to
 * values, or returns null for null or empty input.
 */
package com.ibm.rave.bundles.utilities;

import com.ibm.rave.core.internal.collections.OMap;

public class FontPropertyParser {
	
	public static OMap<String,Object> parseCSSFont(String fontStyle) {
		if (fontStyle != null && fontStyle.length()>0) {
			String[] properties = fontStyle.split(";");
			OMap<String,Object> fontStyles = new OMap<String,Object>();
			for (String property : properties) {
				String[] fontMap = property.split(":");
				// Entries without exactly one colon, such as "a:b:c" or "a:", are skipped.
				if (fontMap.length == 2) {
					String key = fontMap[0].trim();
					// "color" is stored as "fill", and a later duplicate key overwrites an earlier
					// one.
					fontStyles.put(key.equals("color") ? "fill" : key, fontMap[1].trim());
				}
			}
			return fontStyles;
		}
		return null;
	}

}
