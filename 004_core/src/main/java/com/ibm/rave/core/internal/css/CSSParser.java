/*
 * Parses CSS text into a style sheet by walking it one character at a time in parse, where an
 * integer state decides what each character means and a text buffer collects the selector,
 * property name or value being read. Each finished style rule gets its selector text, a
 * specificity counted while the selector is read, and its declarations, and is then added to the
 * sheet. Parenthesised values of the transform property go to CSSValueParser and are collected
 * into a value list. splitSelectorText and deconstructSelectorText split selector text into comma
 * groups and compound pieces for indexing.
 */
package com.ibm.rave.core.internal.css;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.css.CSSStyleDeclaration;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;
import com.ibm.rave.core.internal.collections.OSet;
import com.ibm.rave.core.internal.css.om.CSSStyleDeclarationImpl;
import com.ibm.rave.core.internal.css.om.CSSStyleRuleImpl;
import com.ibm.rave.core.internal.css.om.CSSStyleSheetImpl;
import com.ibm.rave.core.internal.css.om.CSSValue;
import com.ibm.rave.core.internal.css.om.CSSValueList;
import com.ibm.rave.core.internal.css.rules.CSSKeyframeRule;
import com.ibm.rave.core.internal.nativeImpl.RegExp;

import java.util.ArrayList;
import java.util.List;

public class CSSParser {
	/**
	 * States of parse; BEFORE_NAME and BEFORE_SELECTOR have the same values (1000, 1001) as
	 * INSIDE_SELECTOR_PIECE and OUTSIDE_SELECTOR_PIECE below, so parse's starting state
	 * OUTSIDE_SELECTOR_PIECE is also BEFORE_SELECTOR.
	 */
	private static final int BEFORE_NAME = 1000;
	private static final int BEFORE_SELECTOR = 1001;
	private static final int BEFORE_VALUE = 1002;
	private static final int SELECTOR = 1003;
	private static final int KEYFRAMERULE_BEGIN = 1004;
	private static final int NAME = 1005;
	private static final int VALUE = 1006;
	private static final int IMPORTRULE_BEGIN = 1007;
	private static final int IMPORTRULE = 1008;
	private static final int DOCUMENTRULE_BEGIN = 1009;
	private static final int ATBLOCK = 1010;
	private static final int FONTFACERULE_BEGIN = 1011;
	private static final int KEYFRAMESRULE_BEGIN = 1012;
	private static final int ATRULE = 1013;
	private static final int CHARSETRULE_BEGIN = 1014;
	private static final int CHARSETRULE = 1015;
	/**
	 * Key under which the compiled keyframes expression is kept in the current Rave context data.
	 */
	@InlineStringConstant
	private static final String AT_KEYFRAMES_REG_EXP_KEY = "AT_KEYFRAMES_REG_EXP_KEY";
	
	/**
	 * Builds the expression once per context and reuses it afterwards; the "g" flag makes exec
	 * start searching at lastIndex, which parse sets to the position of the '@'.
	 */
	private static RegExp getAtKeyframesRegExp() {
		RegExp atKeyframesRegExp = (RegExp) RaveContextManager.INSTANCE.getRaveContext().getData(AT_KEYFRAMES_REG_EXP_KEY);
		if (atKeyframesRegExp == null) {
			atKeyframesRegExp = new RegExp("@(-(?:\\w+-)+)?keyframes", "g");
			RaveContextManager.INSTANCE.getRaveContext().putData(AT_KEYFRAMES_REG_EXP_KEY, atKeyframesRegExp);
		}
		
		return atKeyframesRegExp;
	}

	/**
	 * States in which a run of whitespace is kept as a single space in the buffer; in every other
	 * state whitespace is dropped.
	 */
	private static OSet<Integer> SIGNIFICANT_WHITESPACE = generateWhitespaceMap();

	private static final int INSIDE_SELECTOR_PIECE = 1000;
	private static final int OUTSIDE_SELECTOR_PIECE = 1001;
	private static final int INSIDE_BRACKETS = 1002;
	private static final int INSIDE_OR = 1003;

	/**
	 * Wraps the declaration in a universal rule, e.g. ("color", "red") parses "*{color:red}", and
	 * returns that rule's declaration, or null when parsing produced no rule or returned null.
	 */
	public static CSSStyleDeclaration parseStyle(String styleName, String token) {
		CSSStyleSheet sheet = parse("*{" + styleName + ":" + token + "}");

		if (sheet != null && sheet.getCssRules() != null && sheet.getCssRules().size() > 0)
			return ((CSSStyleRule) sheet.getCssRules().get(0)).getStyle();
		else
			return null;
	}

	private static OSet<Integer> generateWhitespaceMap() {
		OSet<Integer> whitespaceMap = new OSet<Integer>();
		whitespaceMap.add(SELECTOR);
		whitespaceMap.add(VALUE);
		whitespaceMap.add(ATRULE);
		whitespaceMap.add(IMPORTRULE);
		whitespaceMap.add(ATBLOCK);
		whitespaceMap.add(DOCUMENTRULE_BEGIN);
		return whitespaceMap;
	}

	/**
	 * Returns an empty sheet for null or empty text and null when a comment or quoted string is
	 * not terminated; name keeps the property name until its value ends, priority holds
	 * "important", cssValue the structured value and currentOperation the characters read in the
	 * value before a '('.
	 */
	public static CSSStyleSheet parse(String cssText) {
		CSSStyleSheet styleSheet = new CSSStyleSheetImpl();
		if (cssText == null || cssText.length() == 0) {
			return styleSheet;
		}
		
		int state = OUTSIDE_SELECTOR_PIECE;
		String buffer = "";
		CSSStyleSheet currentScope = styleSheet;
		CSSStyleSheet parentRule = null;
		String name = null;
		String priority = "";
		CSSStyleRuleImpl styleRule = new CSSStyleRuleImpl();
		CSSValue cssValue = null;
		String currentOperation = "";
		// Starting as true means leading whitespace never adds a space.
		boolean inWhitespace = true;
		// True right after whitespace or after '#', '.' or '[', so the next selector character
		// starts a new counted piece.
		boolean specificityChange = false;

		for (int i = 0; i < cssText.length(); i++) {
			char character = cssText.charAt(i);

			// Only the first character of a whitespace run can add a space, e.g. "a   b" read in
			// SELECTOR leaves "a b" in the buffer.
			if (isWhitespace(character)) {
				if (!inWhitespace && SIGNIFICANT_WHITESPACE.contains(state)) {
					buffer += " ";
				}
				inWhitespace = true;
				specificityChange = true;
			} else {

				// Tag-like characters count 1, '#' counts 256 and '.' or '[' count 16; e.g. "#a.b"
				// starts a rule with 256 at '#' and adds 16 at '.', giving 272.
				int currentSpecificity = 1;

				if (state == OUTSIDE_SELECTOR_PIECE || state == SELECTOR) {
					switch (character) {
					case '#':
						currentSpecificity = 256;
						specificityChange = true;
						break;
					case '.':
					case '[':
						currentSpecificity = 16;
						specificityChange = true;
						break;
					}
				}

				characterSwitch:
				switch (character) {
				case '@':
					// Each branch moves i to the last character of the keyword so the loop
					// increment steps past it, e.g. "@media" is 6 characters long, so i advances
					// by 5.
					if (cssText.indexOf("@-moz-document", i) == i) {
						state = DOCUMENTRULE_BEGIN;
						i += "-moz-document".length();
						buffer = "";
						break;
					} else if (cssText.indexOf("@media", i) == i) {
						state = ATBLOCK;
						i += 5;
						buffer = "";
						break;
					} else if (cssText.indexOf("@import", i) == i) {
						state = IMPORTRULE_BEGIN;
						i += 6;
						buffer += "@import";
						break;
					} else if (cssText.indexOf("@charset", i) == i) {
						state = CHARSETRULE_BEGIN;
						i += 7;
						buffer += "@import";
						break;
					} else if (cssText.indexOf("@font-face", i) == i) {
						state = FONTFACERULE_BEGIN;
						i += 9;
						buffer = "";
						break;
					} else {
						// The match must begin exactly at the '@'; a match found further on is
						// ignored and the character is handled as an unknown at-keyword.
						RegExp atKeyframesRegExp = getAtKeyframesRegExp();
						atKeyframesRegExp.lastIndex = i;
						RegExp.RegExpResult matchKeyframes = atKeyframesRegExp.exec(cssText);
						if (matchKeyframes != null && matchKeyframes.index == i) {
							state = KEYFRAMESRULE_BEGIN;
							i = i + matchKeyframes.get(0).length() - 1;
							buffer = "";
							break;
						}
					}
					
					// An unknown at-keyword inside a selector switches to ATRULE, which ';'
					// discards and '{' treats like a selector.
					if (state == SELECTOR) {
						state = ATRULE;
					}
					buffer += character;
					break;
				case '/':
					if (cssText.charAt(i + 1) == '*') {
						// Ignore the comment
						i += 2;

						int index = cssText.indexOf("*/", i);
						if (index == -1) {
							return null;
						} else {
							i = index + 1;
						}
					} else {
						buffer += character;
					}
					// A comment or slash right after "@import" or "@charset" moves into the rule
					// body, which then lasts until ';'.
					if (state == IMPORTRULE_BEGIN) {
						buffer += " ";
						state = IMPORTRULE;
						break;
					}

					if (state == CHARSETRULE_BEGIN) {
						buffer += " ";
						state = CHARSETRULE;
					}
					break;
				case ':':
					// Ends the property name, e.g. "color:red" sets name to "color"; in other
					// states the colon stays in the buffer.
					if (state == NAME) {
						name = buffer.trim();
						buffer = "";
						state = BEFORE_VALUE;
						break;
					}

					// A colon in a selector is counted like a class, adding 16 to the specificity.
					if (state == SELECTOR) {
						specificityChange = true;
						styleRule._specificity += 16;
						buffer += character;
					} else {
						buffer += character;
					}

					break;
				case '{':
					// Reuses the rule's declaration if it already has one, so declarations always
					// go into a non-null style.
					if (state == SELECTOR || state == ATRULE) {
						styleRule.setSelectorText(buffer.trim());
						styleRule.setStyle(styleRule.getStyle() == null ? new CSSStyleDeclarationImpl() : styleRule.getStyle());
						buffer = "";
						state = BEFORE_NAME;
					} else if (state == ATBLOCK) {
						buffer = "";
						state = OUTSIDE_SELECTOR_PIECE;
					} else if (state == FONTFACERULE_BEGIN) {
						buffer = "";
						state = BEFORE_NAME;
					} else if (state == KEYFRAMESRULE_BEGIN) {
						buffer = "";
						state = KEYFRAMERULE_BEGIN;
					} else if (state == KEYFRAMERULE_BEGIN) {
						styleRule = new CSSKeyframeRule();
						((CSSKeyframeRule) styleRule).keyText = buffer.trim();
						buffer = "";
						state = BEFORE_NAME;
					} else if (state == DOCUMENTRULE_BEGIN) {
						buffer = "";
						state = OUTSIDE_SELECTOR_PIECE;

					}
					break;
				case '}':

					switch (state) {
					// A '}' with no pending declaration closes a block without adding any rule.
					case SELECTOR:
					case KEYFRAMERULE_BEGIN:
					case OUTSIDE_SELECTOR_PIECE:
						// Assume that this should be translated as the end of
						// the selector block also
						currentScope = styleSheet;
						parentRule = null;
						buffer = "";
						state = OUTSIDE_SELECTOR_PIECE;
						break characterSwitch;
					// Reached after a trailing ';' or for an empty body such as "a{}", so the rule
					// is still added below.
					case BEFORE_NAME:
					case NAME:
						break;
					// The last declaration may lack a ';', so it is committed here before the rule
					// is added.
					case VALUE:
						styleRule.setStyle(styleRule.getStyle() == null ? new CSSStyleDeclarationImpl() : styleRule.getStyle());
						styleRule.getStyle().setProperty(name, buffer.trim(), priority);
						((CSSStyleDeclarationImpl) styleRule.getStyle()).setPropertyCSSValue(name, cssValue);
						priority = "";
						cssValue = null;
						currentOperation = "";
						break;
					default:
						break characterSwitch;
					}

					// Adding the rule happens only for the BEFORE_NAME, NAME and VALUE cases; the
					// other cases leave the switch before reaching this point.
					if (parentRule != null) {
						styleRule.setParentRule(parentRule);
					}
					styleRule.setParentStyleSheet(styleSheet);
					currentScope.getCssRules().add(styleRule);

					buffer = "";
					// 7 is the keyframes rule type
					if (currentScope.getType() == 7) {
						state = KEYFRAMERULE_BEGIN;
					} else {
						state = OUTSIDE_SELECTOR_PIECE;
					}
					break;
				case ';':
					switch (state) {
					// Commits one declaration with its trimmed text and priority, then clears the
					// per-declaration state for the next one.
					case VALUE:
						styleRule.setStyle(styleRule.getStyle() == null ? new CSSStyleDeclarationImpl() : styleRule.getStyle());
						styleRule.getStyle().setProperty(name, buffer.trim(), priority);
						((CSSStyleDeclarationImpl) styleRule.getStyle()).setPropertyCSSValue(name, cssValue);
						priority = "";
						buffer = "";
						state = BEFORE_NAME;
						cssValue = null;
						currentOperation = "";
						break;
					case ATRULE:
						buffer = "";
						state = OUTSIDE_SELECTOR_PIECE;
						break;
					case IMPORTRULE:
					case CHARSETRULE:
						buffer = "";
						state = OUTSIDE_SELECTOR_PIECE;
						break;
					// Outside a value or an at-rule, ';' is kept as text.
					default:
						buffer += character;
						break;
					}
					break;
				case '!':
					// "!important" sets the priority and is left out of the value text; i lands on
					// its final 't'.
					if (state == VALUE && cssText.indexOf("!important", i) == i) {
						priority = "important";
						i += "important".length();
					} else {
						buffer += character;
					}
					break;
				case '(':
					if (state == NAME) {
						buffer += character;
					} else if (state == VALUE) {
						// Only "transform" gets a value list, which collects every parsed
						// function; for other properties the parser's single value replaces
						// cssValue.
						int propertyType = determinePropertyType(name);
						if (cssValue == null) {
							cssValue = createValueContainer(propertyType);
						}

						// The value parser reads from the '(' onward, and its idx becomes the new
						// position; e.g. for "transform:rotate(45deg)" currentOperation is
						// "rotate" here.
						CSSValueParser.CSSValueExpressionInfo info = parseValues(propertyType, currentOperation, cssText, i);
						i = info.idx;
						if (info.error == 0) {
							buffer += info.expression;
							// 2 is the value list type
							if (cssValue != null && cssValue.getType() == 2) {
								((CSSValueList) cssValue).append(info.cssValue);
							} else {
								cssValue = info.cssValue;
							}
						} else {
							buffer = "";
						}

						currentOperation = "";
					} else {
						buffer += character;
					}
					break;
				case '"':
					// Searches for a closing quote not preceded by a backslash; e.g. for "ab"
					// starting at i, index becomes i+4 and all four characters, quotes included,
					// are copied.
					int index = i + 1;
					do {
						index = cssText.indexOf("\"", index) + 1;

						if (index == 0) {
							// Couldn't find the ending for it
							return null;
						}

						// Ensure that the string we found wasn't escaped
						if (cssText.charAt(index - 2) != '\\') {
							break;
						}
					} while (true);

					buffer += cssText.substring(i, index);
					// Moves a declaration, import or charset out of its "before" state, since a
					// string counts as its content.
					i = index - 1; // -1 for i++
					if (state == BEFORE_VALUE) {
						state = VALUE;
					} else if (state == IMPORTRULE_BEGIN) {
						state = IMPORTRULE;
					} else if (state == CHARSETRULE_BEGIN) {
						state = CHARSETRULE;
					}

					break;
				case '\'':
					// Inner String
					index = i + 1;
					do {
						index = cssText.indexOf("'", index) + 1;

						if (index == 0) {
							// Couldn't find the ending for it
							return null;
						}

						// Ensure that the string we found wasn't escaped
						if (cssText.charAt(index - 2) != '\\') {
							break;
						}
					} while (true);

					buffer += cssText.substring(i, index);
					i = index - 1; // -1 for i++
					switch (state) {
					case BEFORE_VALUE:
						state = VALUE;
						break;
					case IMPORTRULE_BEGIN:
						state = IMPORTRULE;
						break;
					case CHARSETRULE_BEGIN:
						state = CHARSETRULE;
					}
					break;			
				default:
					// A plain character starts a property name, starts a new rule with this
					// character's specificity, or adds to the rule's specificity when it begins a
					// new piece.
					switch (state) {
					case BEFORE_NAME:
						state = NAME;
						break;
					case BEFORE_SELECTOR:
						state = SELECTOR;
						styleRule = new CSSStyleRuleImpl();
						styleRule._specificity = currentSpecificity;
						break;
					case SELECTOR:
						if (specificityChange) {
							styleRule._specificity += currentSpecificity;
						}
						break;
					// Falls through so the first value character is also recorded in
					// currentOperation.
					case BEFORE_VALUE:
						state = VALUE;
					case VALUE:
						currentOperation += character;
						break;
					case IMPORTRULE_BEGIN:
						state = IMPORTRULE;
						break;
					case CHARSETRULE_BEGIN:
						state = CHARSETRULE;
						break;
					default:
						break;
					}
					buffer += character;
					break;
				}
				// Any non-whitespace character ends a whitespace run and the pending specificity
				// piece.
				inWhitespace = false;
				specificityChange = false;
			}
		}
		return styleSheet;
	}

	/**
	 * Treats tab, carriage return, line feed, form feed and space as whitespace.
	 */
	private static boolean isWhitespace(char character) {
		switch(character){
			case '\t':
			case '\r':
			case '\n':
			case '\f':
			case ' ':
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Property type 0 (transform) gets an empty value list; every other type gets null.
	 */
	private static CSSValue createValueContainer(int propertyType) {
		CSSValue cssValue = null;
		switch (propertyType) {
		case 0:
			cssValue = new CSSValueList();
			break;
		default:
			cssValue = null;
		}
		return cssValue;
	}

	private static CSSValueParser.CSSValueExpressionInfo parseValues(int propertyType, String buffer, String token, int i) {
		CSSValueParser valueExpression = new CSSValueParser(propertyType, buffer, token, i);
		return valueExpression.parse();
	}

	/**
	 * Returns 0 only for exactly "transform" and -1 for every other name.
	 */
	private static int determinePropertyType(String type) {
		if (type.equals("transform")) {
			return 0;
		}
		return -1;
	}

	/**
	 * Splits one selector into its compound pieces at whitespace and the >, + and ~ combinators,
	 * which are dropped; bracket and parenthesis contents, spaces and combinators included, are
	 * kept whole. E.g. "div > .a[x = y]" gives ["div", ".a[x = y]"]. Nesting is not counted: the
	 * first ']' or ')' leaves the bracket state. The last buffer is always added, so empty text
	 * gives one empty string.
	 */
	public static List<String> deconstructSelectorText(String selectorText) {
		int state = INSIDE_SELECTOR_PIECE;
		List<String> results = new ArrayList<String>();

		selectorText = selectorText.trim();

		String currentBuffer = "";
		for (int i = 0; i < selectorText.length(); i++) {
			char character = selectorText.charAt(i);

			if (isWhitespace(character)) {
				if (state == INSIDE_SELECTOR_PIECE) {
					state = OUTSIDE_SELECTOR_PIECE;
				} else if (state == INSIDE_BRACKETS) {
					currentBuffer += character;
				}
				continue;
			}
			
			switch (character) {
			case '>':
			case '+':
			case '~':
				if (state == INSIDE_SELECTOR_PIECE) {
					state = OUTSIDE_SELECTOR_PIECE;
					break;
				} else if (state == INSIDE_BRACKETS) {
					currentBuffer += character;
					break;
				}
				break;
			case '[':
			case '(':
				// A bracket right after whitespace, as in "a [x]", starts a new piece.
				if (state == OUTSIDE_SELECTOR_PIECE) {
					state = INSIDE_SELECTOR_PIECE;
					results.add(currentBuffer);
					currentBuffer = "";
				}
				state = INSIDE_BRACKETS;
				currentBuffer += character;
				break;
			case ']':
			case ')':
				if (state == INSIDE_BRACKETS) {
					state = INSIDE_SELECTOR_PIECE;
				}

				currentBuffer += character;
				break;
			default:
				if (state == OUTSIDE_SELECTOR_PIECE) {
					state = INSIDE_SELECTOR_PIECE;
					results.add(currentBuffer);
					currentBuffer = "";
				}
				currentBuffer += character;
				break;
			}
		}
		results.add(currentBuffer);
		return results;
	}

	//Space separations are dealt with by DeconstructSelectorText and are not supported individually
	public static List<String> splitSelectorText(String selectorText) {
		int innerState = 0;
		List<String> results = new ArrayList<String>();
		String currentBuffer = "";

		for (int i = 0; i < selectorText.length(); i++) {
			char character = selectorText.charAt(i);

			switch (character) {
			case '[':
			case '(':
				innerState++;
				currentBuffer += character;
				break;
			case ']':
			case ')':
				innerState--;
				currentBuffer += character;
				break;
			case ',':
				if (innerState == 0) {
					results.add(currentBuffer.trim());
					currentBuffer = "";
				} else {
					currentBuffer += character;
				}
				break;
			default:
				currentBuffer += character;
				break;
			}
		}
		results.add(currentBuffer.trim());
		return results;
	}
}
