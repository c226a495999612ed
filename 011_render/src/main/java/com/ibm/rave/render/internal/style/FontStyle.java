package com.ibm.rave.render.internal.style;

import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;

import java.util.Arrays;
import java.util.List;

/**
 * A font: the value of the font shorthand, and the font a text node is measured and drawn with.
 * toString gives a CSS font string such as "bold 12px Arial".
 */
public class FontStyle implements ShorthandStyle {

	private static final List<String> KEYS = Arrays.asList("font-style", "font-variant", "font-weight", "font-size",
			"line-height", "font-family");

	/** Longhand raw values in KEYS order. */
	private final String[] values;

	private final double size;

	public FontStyle(String style, String variant, String weight, double size, String lineHeight, String family) {
		this.size = size;
		this.values = new String[] { normal(style), normal(variant), normal(weight), ObjectConverter.toString(size) + "px",
				normal(lineHeight), family };
	}

	private static String normal(String value) {
		return value == null ? "normal" : value;
	}

	/**
	 * Parses a CSS font shorthand; null when it has no size or family.
	 */
	public static FontStyle parseFont(Object value) {
		if (value == null || value instanceof FontStyle) {
			return (FontStyle) value;
		}
		String[] parts = CSSUtil.parseFont(value.toString());
		if (parts == null || parts[3] == null || parts[5] == null) {
			return null;
		}
		return new FontStyle(parts[0], parts[1], parts[2], AbstractSceneNode.toPx(CSSUtil.parseSize(parts[3])), parts[4],
				parts[5]);
	}

	/** @return the font size in pixels */
	public double getSize() {
		return size;
	}

	@Override
	public Iterable<String> getKeys() {
		return KEYS;
	}

	@Override
	public Object getValue(String key) {
		int i = KEYS.indexOf(key);
		return i < 0 ? null : values[i];
	}

	@Override
	public String toString() {
		StringBuilder font = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			if (!"normal".equals(values[i])) {
				font.append(values[i]).append(' ');
			}
		}
		font.append(values[3]);
		if (!"normal".equals(values[4])) {
			font.append('/').append(values[4]);
		}
		return font.append(' ').append(values[5]).toString();
	}
}
