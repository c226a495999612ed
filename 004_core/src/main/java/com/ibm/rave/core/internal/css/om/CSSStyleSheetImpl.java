package com.ibm.rave.core.internal.css.om;

import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;

import java.util.ArrayList;
import java.util.List;

public class CSSStyleSheetImpl implements CSSStyleSheet {

	private final List<CSSStyleRule> cssRules = new ArrayList<CSSStyleRule>();

	@Override
	public List<CSSStyleRule> getCssRules() {
		return cssRules;
	}

	/**
	 * A top-level sheet is no at-rule scope, so 0 (W3C "unknown rule").
	 */
	@Override
	public int getType() {
		return 0;
	}
}
