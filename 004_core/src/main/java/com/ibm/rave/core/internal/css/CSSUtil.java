package com.ibm.rave.core.internal.css;

import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.css.CSSUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsers for CSS property values.
 */
public class CSSUtil {

	private static final CSSUnit[] UNITS = { CSSUnit.UNIT_PX, CSSUnit.UNIT_EM, CSSUnit.UNIT_PT, CSSUnit.UNIT_PC,
			CSSUnit.UNIT_IN, CSSUnit.UNIT_MM, CSSUnit.UNIT_CM, CSSUnit.UNIT_PERCENT };
	private static final Pattern SIZE = Pattern.compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:e[+-]?\\d+)?)\\s*([a-z%]*)");
	/** [1] style/variant/weight keywords, [2] size, [3] line-height, [4] family */
	private static final Pattern FONT = Pattern.compile(
			"((?:(?:normal|italic|oblique|small-caps|bold|bolder|lighter|[1-9]00)\\s+)*)([+-]?\\.?\\d[^\\s/]*)\\s*(?:/\\s*(\\S+)\\s*)?\\s(.+)");
	private static final Pattern URL_ID = Pattern.compile("url\\(\\s*['\"]?#([^'\")\\s]+)['\"]?\\s*\\)");

	/**
	 * A number (px) or a text such as "12", "12px", "1.2em" or "50%". Gives null for null or text
	 * that is no size.
	 */
	public static CSSSize parseSize(Object v) {
		if (v instanceof Number) {
			return new CSSSize(((Number) v).doubleValue(), CSSUnit.UNIT_PX);
		}
		if (v == null) {
			return null;
		}
		Matcher m = SIZE.matcher(v.toString().trim().toLowerCase(Locale.ROOT));
		if (!m.matches()) {
			return null;
		}
		String suffix = m.group(2).length() == 0 ? "px" : m.group(2);
		for (CSSUnit unit : UNITS) {
			if (unit.suffix.equals(suffix)) {
				return new CSSSize(Double.parseDouble(m.group(1)), unit);
			}
		}
		return null;
	}

	/**
	 * Splits the font shorthand into [style, variant, weight, size, line-height, family]. Missing
	 * keywords and line-height are "normal"; size and family are null when the text has none.
	 */
	public static String[] parseFont(String v) {
		String[] font = { CSSConstants.NORMAL, CSSConstants.NORMAL, CSSConstants.NORMAL, null, CSSConstants.NORMAL, null };
		Matcher m = v == null ? null : FONT.matcher(v.trim());
		if (m == null || !m.matches()) {
			return font;
		}
		for (String keyword : m.group(1).trim().split("\\s+")) {
			if (CSSConstants.ITALIC.equals(keyword) || CSSConstants.OBLIQUE.equals(keyword)) {
				font[0] = keyword;
			} else if (CSSConstants.SMALLCAPS.equals(keyword)) {
				font[1] = keyword;
			} else if (keyword.length() > 0 && !CSSConstants.NORMAL.equals(keyword)) {
				font[2] = keyword;
			}
		}
		font[3] = m.group(2);
		if (m.group(3) != null) {
			font[4] = m.group(3);
		}
		font[5] = m.group(4).trim();
		return font;
	}

	/**
	 * The family list with quotes and extra spaces removed, e.g. "'Times  New Roman' , serif"
	 * gives "Times New Roman,serif".
	 */
	public static String parseFontFamily(Object v) {
		if (v == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (String family : v.toString().split(",")) {
			if (result.length() > 0) {
				result.append(',');
			}
			result.append(family.replaceAll("[\"']", "").trim().replaceAll("\\s+", " "));
		}
		return result.toString();
	}

	/**
	 * Keywords in lower case; numbers without a fraction, e.g. 700.0 gives "700".
	 */
	public static String parseWeight(Object v) {
		if (v instanceof Number) {
			return String.valueOf(((Number) v).intValue());
		}
		return v == null ? null : v.toString().trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * The id of a "url(#id)" reference, or null when the value is none.
	 */
	public static String parseIdUrlLink(Object v) {
		Matcher m = v == null ? null : URL_ID.matcher(v.toString().trim());
		return m != null && m.matches() ? m.group(1) : null;
	}

	/**
	 * The dash lengths in px, e.g. "5, 3" gives {5, 3}. Gives null (a solid line) for "none", an
	 * invalid or negative length, or lengths that are all zero.
	 */
	public static Object parseDashArray(String v) {
		String[] parts = v == null ? new String[0] : v.trim().split("[\\s,]+");
		float[] dashes = new float[parts.length];
		float sum = 0;
		for (int i = 0; i < parts.length; i++) {
			CSSSize size = parseSize(parts[i]);
			if (size == null || size.value < 0) {
				return null;
			}
			sum += dashes[i] = (float) size.value;
		}
		return sum > 0 ? dashes : null;
	}

	/**
	 * Reads a drop shadow such as "1px 1px 2px #000000" (the colour may also come first) into
	 * {offsetX, offsetY, blur, RGB colour}; the blur defaults to "0px". Gives null unless there are
	 * two or three lengths and one colour.
	 */
	public static Object[] parseShadowStyle(String v) {
		if (v == null) {
			return null;
		}
		List<String> lengths = new ArrayList<String>();
		RGB color = null;
		// Splits at spaces outside brackets, so "rgb(1, 2, 3)" stays one token.
		for (String token : v.trim().split("\\s+(?![^(]*\\))")) {
			if (parseSize(token) != null) {
				lengths.add(token);
			} else if (color == null && !CSSConstants.NONE.equals(token)) {
				color = Colors.newRGB(token);
			} else {
				return null;
			}
		}
		if (color == null || lengths.size() < 2 || lengths.size() > 3) {
			return null;
		}
		return new Object[] { lengths.get(0), lengths.get(1), lengths.size() > 2 ? lengths.get(2) : "0px", color };
	}
}
