package com.ibm.rave.core.internal.css;

import com.ibm.rave.core.internal.css.om.CSSValue;

/**
 * Reads a function call of a declaration value, such as "translate(10px, 5px)", from its '(' to
 * the matching ')'. Nested brackets and quoted text are skipped over.
 */
public class CSSValueParser {

	public static class CSSValueExpressionInfo {
		/** Index of the last character consumed; parsing resumes after it. */
		public int idx;
		/** 0 = ok, 1 = no closing ')'. */
		public int error;
		/** The text consumed, from '(' to ')'. */
		public String expression;
		/** The parsed value. */
		public CSSValue cssValue;
	}

	private final String text;
	private final int index;

	/**
	 * @param propertyType the parser's property type (0 = transform); every type reads the same way
	 * @param operation the text typed before '(', i.e. the function name; not needed to find the end
	 * @param text the whole style sheet text
	 * @param index the index of '(' in text
	 */
	public CSSValueParser(int propertyType, String operation, String text, int index) {
		this.text = text;
		this.index = index;
	}

	public CSSValueExpressionInfo parse() {
		CSSValueExpressionInfo info = new CSSValueExpressionInfo();
		int depth = 0;
		for (int i = index; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				info.idx = i;
				info.expression = text.substring(index, i + 1);
				info.cssValue = new CSSValue();
				return info;
			} else if (c == '"' || c == '\'') {
				int end = text.indexOf(c, i + 1);
				if (end < 0) {
					break;
				}
				i = end;
			}
		}
		// Unterminated: everything up to the end is consumed.
		info.idx = text.length();
		info.error = 1;
		return info;
	}
}
