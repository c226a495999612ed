package com.ibm.rave.core.internal.globalization;

import com.ibm.rave.core.globalization.BidiStringFormatter;

import java.awt.font.NumericShaper;
import java.awt.font.NumericShaper.Range;
import java.util.EnumSet;

/**
 * Builds the digit shaper a formatter's settings ask for. Scripts are named as NumericShaper
 * ranges ("arabic", "eastern_arabic", "devanagari", "thai", ...), in any case.
 * <ul>
 * <li>"nominal": national digits become European;</li>
 * <li>"national": European digits become those of the first digit mapping (or the default
 * context);</li>
 * <li>"contextual": digits follow the script of the preceding strong text, the default context at
 * the start;</li>
 * <li>anything else leaves the text as it is.</li>
 * </ul>
 */
public final class NumericShaperFactory {
	private NumericShaperFactory() {
	}

	public static AbstractNumericShaper create(BidiStringFormatter formatter) {
		String type = formatter.numericShaping();
		EnumSet<Range> ranges = EnumSet.noneOf(Range.class);
		Range first = null;
		for (String name : formatter.digitMapping()) {
			Range range = range(name);
			if (range != null) {
				ranges.add(range);
				first = first == null ? range : first;
			}
		}
		Range context = range(formatter.defaultContext());
		if ("nominal".equals(type)) {
			return new AbstractNumericShaper() {
				@Override
				public String shape(String text) {
					char[] chars = text.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						chars[i] = Character.isDigit(chars[i]) ? (char) ('0' + Character.digit(chars[i], 10)) : chars[i];
					}
					return new String(chars);
				}
			};
		} else if ("national".equals(type) && (first != null || context != null)) {
			return create(NumericShaper.getShaper(first != null ? first : context));
		} else if ("contextual".equals(type)) {
			return create(NumericShaper.getContextualShaper(ranges, context != null ? context : Range.EUROPEAN));
		}
		return create((NumericShaper) null);
	}

	private static AbstractNumericShaper create(final NumericShaper shaper) {
		return new AbstractNumericShaper() {
			@Override
			public String shape(String text) {
				if (shaper == null) {
					return text;
				}
				char[] chars = text.toCharArray();
				shaper.shape(chars, 0, chars.length);
				return new String(chars);
			}
		};
	}

	private static Range range(String name) {
		try {
			return name == null ? null : Range.valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
