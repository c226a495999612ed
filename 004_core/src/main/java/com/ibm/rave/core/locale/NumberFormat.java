/*
 * Parses a format specifier once into fill, alignment, sign, symbol, width, grouping, precision
 * and type, and returns a ValueFunction that applies those settings to each datum. The function
 * turns the number into text through convert(), splits off the fraction or exponent, adds
 * thousands separators with group(), pads to the width, and places the sign, prefix and suffix by
 * the alignment. Every locale-dependent piece (decimal mark, separator, grouping, currency) comes
 * from the LocaleObject given to the constructor.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.core.format.FormatPrefix;
import com.ibm.rave.core.format.Round;
import com.ibm.rave.core.internal.format.Precision;
import com.ibm.rave.core.internal.nativeImpl.NumberFormatHelper;
import com.ibm.rave.core.internal.nativeImpl.RegExp;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.LinkedList;

/**
 * Number formats from a specifier [[fill]align][sign][symbol][0][width][,][.precision][type], with
 * the locale's decimal mark, thousands separator, grouping and currency. Types: e, f, g, r, s
 * (SI prefix), % and p (times 100), d, b, o, x, X, c, n, or none.
 */
public class NumberFormat implements FormatSpecifier {
	private final LocaleObject locale;

	public NumberFormat(LocaleObject locale) {
		this.locale = locale;
	}

	@Override
	public ValueFunction<Object, String> create(String specifier) {
		// Groups 1 to 9 are fill, align, sign, symbol, zero flag, width, comma, precision with its
		// dot, and type. Groups that are absent give null, which or() replaces with a default. The
		// "i" flag lets [a-z%] also match "X".
		RegExp.RegExpResult match = new RegExp("(?:([^{])?([<>=^]))?([+\\- ])?([$#])?(0)?(\\d+)?(,)?(\\.-?\\d+)?([a-z%])?", "i").exec(specifier);
		String fill = or(match.get(1), " "), align = or(match.get(2), ">"), symbol = or(match.get(4), "");
		final String sign = or(match.get(3), "-");
		boolean zfill = match.get(5) != null, comma = match.get(7) != null, integer = false, exponent = true;
		final int width = match.get(6) == null ? 0 : Integer.parseInt(match.get(6));
		// substring(1) drops the dot, and "-?" lets ".-2" through as -2.
		Integer precision = match.get(8) == null ? null : Integer.valueOf(match.get(8).substring(1));
		String type = or(match.get(9), ""), prefix = "", suffix = "";
		double scale = 1;

		// && binds tighter than ||, so either a "0" flag or a "0" fill with "=" alignment turns on
		// zero padding between the sign and the digits.
		if (zfill || fill.equals("0") && align.equals("=")) {
			zfill = true;
			fill = "0";
			align = "=";
		}
		switch (type) {
			case "n": comma = true; type = "g"; break;
			case "%": scale = 100; suffix = "%"; type = "f"; break;
			case "p": scale = 100; suffix = "%"; type = "r"; break;
			// With "#", b, o, x and X get "0b", "0o" or "0x" (lowercase even for X). These types
			// and c clear exponent, so a hex "1e" is not split as an exponent.
			case "b": case "o": case "x": case "X": if (symbol.equals("#")) prefix = "0" + type.toLowerCase();
			// fall through
			case "c": exponent = false;
			// fall through
			case "d": integer = true; precision = 0; break;
			// A negative scale marks SI-prefix mode for the returned function.
			case "s": scale = -1; type = "r"; break;
		}
		// The symbol group matches a single character, so "$" never overwrites a "#" base prefix.
		if (symbol.equals("$")) {
			prefix = locale.currency[0];
			suffix = locale.currency[1];
		}
		// r without a precision falls back to general notation
		if (type.equals("r") && (precision == null || precision == 0)) type = "g";
		if (precision != null) {
			// Precision is clamped, for example ".30f" becomes 20 and ".0g" becomes 1.
			if (type.equals("g")) precision = Math.max(1, Math.min(21, precision));
			else if (type.equals("e") || type.equals("f")) precision = Math.max(0, Math.min(20, precision));
		}

		final String fFill = fill, fAlign = align, fPrefix = prefix, fSuffix = suffix, fType = type;
		final boolean fInteger = integer, fExponent = exponent, fZfill = zfill, fComma = comma, zcomma = zfill && comma;
		final Integer fPrecision = precision;
		final double fScale = scale;
		return new ValueFunction<Object, String>() {
			@Override
			public String getValue(Object context, Object data, int index, int groupIndex) {
				double value = ObjectConverter.toDouble(data);
				String fullSuffix = fSuffix, negative;
				// floats formatted as integers give the empty string
				if (fInteger && value % 1 != 0) return "";
				// Only -0.0 makes 1 / value negative, so -0 keeps its minus sign. A "+" or " "
				// sign is printed before non-negative values, while "-" prints nothing there.
				if (value < 0 || value == 0 && 1 / value < 0) {
					value = -value;
					negative = "-";
				} else {
					negative = sign.equals("-") ? "" : sign;
				}
				if (fScale < 0) {
					FormatPrefix unit = FormatPrefix.formatPrefix(value, fPrecision);
					value = unit.scale.scale(value);
					fullSuffix = unit.symbol + fSuffix;
				} else {
					value *= fScale;
				}
				String text = convert(fType, value, fPrecision), before, after;
				// With no dot, an exponent type splits "1e+21" into "1" and "e+21". A dot is
				// replaced by the locale's decimal mark.
				int i = text.lastIndexOf('.');
				if (i < 0) {
					int j = fExponent ? text.lastIndexOf('e') : -1;
					before = j < 0 ? text : text.substring(0, j);
					after = j < 0 ? "" : text.substring(j);
				} else {
					before = text.substring(0, i);
					after = locale.decimal + text.substring(i + 1);
				}
				// grouping comes before padding unless the fill is "0"
				if (!fZfill && fComma) before = group(before, Integer.MAX_VALUE);
				int length = fPrefix.length() + before.length() + after.length() + (zcomma ? 0 : negative.length());
				// For example, width 8 with "-", "12" and ".50" gives length 6 and two fill
				// characters.
				String padding = length < width ? fFill.repeat(width - length) : "";
				// For width 6 and 1234, group("001234", 6) cuts the last group to the room left
				// and gives "01,234".
				if (zcomma) before = group(padding + before, padding.length() > 0 ? width - after.length() : Integer.MAX_VALUE);
				negative += fPrefix;
				text = before + after;
				// For "^", the left side gets the extra fill character, so 3 fill characters split
				// 2 left and 1 right.
				int half = (padding.length() + 1) >> 1;
				return (fAlign.equals("<") ? negative + text + padding
						: fAlign.equals(">") ? padding + negative + text
						: fAlign.equals("^") ? padding.substring(0, half) + negative + text + padding.substring(half)
						: negative + (zcomma ? text : padding + text)) + fullSuffix;
			}
		};
	}

	private static String or(String value, String dflt) {
		return value == null ? dflt : value;
	}

	private static String convert(String type, double x, Integer p) {
		// NaN and infinities skip the type-specific conversion.
		if (Double.isNaN(x) || Double.isInfinite(x)) return ObjectConverter.toString(x);
		switch (type) {
			// Fractions were rejected and negatives made positive earlier, so the cast sees a
			// non-negative whole number.
			case "b": return Long.toString((long) x, 2);
			case "o": return Long.toString((long) x, 8);
			case "x": return Long.toString((long) x, 16);
			case "X": return Long.toString((long) x, 16).toUpperCase();
			// Prints the character with that code, for example 65 gives "A".
			case "c": return String.valueOf((char) x);
			case "g": return NumberFormatHelper.toPrecision(x, p);
			case "e": return NumberFormatHelper.toExponential(x, p);
			case "f": return NumberFormatHelper.toFixed(x, p == null ? 0 : p);
			case "r":
				// rounds to p significant digits, then prints as many decimals as the rounded value needs
				x = Round.round(x, Precision.precision(x, p));
				return NumberFormatHelper.toFixed(x, Math.max(0, Math.min(20, Precision.precision(x * (1 + 1e-15), p))));
			default: return ObjectConverter.toString(x);
		}
	}

	/**
	 * Inserts the thousands separator by the locale's grouping, stopping once width is reached.
	 */
	private String group(String value, int width) {
		double[] grouping = locale.grouping;
		if (grouping == null || grouping.length == 0 || locale.thousands == null) return value;
		LinkedList<String> parts = new LinkedList<String>();
		int i = value.length(), j = 0, g = (int) grouping[0], length = 0;
		// Cuts groups from the right, cycling through grouping. Each group and its separator add g
		// + 1 to length, and the group that would exceed width shrinks to the remaining room,
		// after which the loop ends. A size of 0 stops the grouping.
		while (i > 0 && g > 0) {
			if (length + g + 1 > width) g = Math.max(1, width - length);
			i -= g;
			parts.addFirst(value.substring(Math.max(0, i), i + g));
			if ((length += g + 1) > width) break;
			g = (int) grouping[j = (j + 1) % grouping.length];
		}
		return String.join(locale.thousands, parts);
	}
}
