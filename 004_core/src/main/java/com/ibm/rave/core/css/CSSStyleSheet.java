package com.ibm.rave.core.css;

import java.util.List;

/**
 * A sheet, or a nested at-rule scope, holding style rules.
 */
public interface CSSStyleSheet {

	/**
	 * The rules in source order; the list is mutable.
	 */
	List<CSSStyleRule> getCssRules();

	/**
	 * The scope type, numbered like the W3C CSSRule types (7 = keyframes).
	 */
	int getType();
}
