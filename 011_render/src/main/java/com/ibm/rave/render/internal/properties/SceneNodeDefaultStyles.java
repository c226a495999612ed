package com.ibm.rave.render.internal.properties;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.CSSStyle;
import com.ibm.rave.render.internal.DefaultStyleValueConverter;

/**
 * The initial value of every style, indexed by style id, and the name to id lookup.
 */
public final class SceneNodeDefaultStyles {

	/** Raw initial values by style id; null means no value. */
	private static final String[] RAW = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", // 0-9
			"0", null, "0", "0", "normal", "0", "0", "0", "0", "0", // 10-19
			"10px sans-serif", "sans-serif", "10px", "normal", "normal", "normal", "inline", "start", "black", "none", // 20-29
			"1", "1", "1", "1", "none", "0", "butt", "miter", "4", "nonzero", // 30-39
			"black", "1", "visiblePainted", "black", null, "visible", null, "auto" }; // 40-47

	/** Inheritable style ids, as in CSS. */
	private static final int[] INHERITED = { 14, 20, 21, 22, 23, 24, 25, 27, 28, 29, 30, 31, 32, 34, 35, 36, 37, 38, 39, 42, 43,
			45, 46, 47 };

	private static final OMap<String, Integer> INDEX = new OMap<String, Integer>();

	private static final boolean[] inheritable = new boolean[RAW.length];

	/** The default style of every style id, with its converted value and raw text. */
	public static final CSSStyle[] defaultStyles = new CSSStyle[RAW.length];

	static {
		for (int id : INHERITED) {
			inheritable[id] = true;
		}
		for (int i = 0; i < RAW.length; i++) {
			String name = SceneNodeStyles.propertyNames.get(i);
			INDEX.put(name, i);
			CSSStyle style = createCSSStyle(i, name);
			style.rawValue = RAW[i];
			style.value = RAW[i] == null ? null : DefaultStyleValueConverter.convert(i, name, RAW[i]);
			defaultStyles[i] = style;
		}
	}

	private SceneNodeDefaultStyles() {
	}

	/**
	 * @return the style id of the name in any case, or -1 for a name that is no style
	 */
	public static int getIndex(String name) {
		Integer index = name == null ? null : INDEX.get(name.toLowerCase());
		return index == null ? -1 : index;
	}

	/**
	 * A new empty style entry with the id's inheritable flag.
	 */
	public static CSSStyle createCSSStyle(int id, String name) {
		return new CSSStyle(id, name, inheritable[id]);
	}
}
