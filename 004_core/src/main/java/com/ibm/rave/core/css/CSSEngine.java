package com.ibm.rave.core.css;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * The CSS engine held in {@code Rave.css}.
 */
public interface CSSEngine {

	/**
	 * Parses a style sheet text and makes its rules active.
	 */
	void importCSS(String cssText);

	/**
	 * The imported sheets, in import order.
	 */
	ArrayEx<CSSStyleSheet> styleSheets();
}
