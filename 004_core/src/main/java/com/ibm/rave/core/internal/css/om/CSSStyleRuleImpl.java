package com.ibm.rave.core.internal.css.om;

import com.ibm.rave.core.css.CSSStyleDeclaration;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;

public class CSSStyleRuleImpl implements CSSStyleRule {

	/**
	 * Selector specificity ('#' 256, '.' '[' ':' 16, tag 1); set by the parser, or computed by
	 * CSSStyleSheetManager while it is 0.
	 */
	public int _specificity;

	private String selectorText;
	private CSSStyleDeclaration style;
	private CSSStyleSheet parentStyleSheet;
	private CSSStyleSheet parentRule;

	@Override
	public String getSelectorText() {
		return selectorText;
	}

	public void setSelectorText(String t) {
		selectorText = t;
	}

	@Override
	public CSSStyleDeclaration getStyle() {
		return style;
	}

	public void setStyle(CSSStyleDeclaration s) {
		style = s;
	}

	@Override
	public CSSStyleSheet getParentStyleSheet() {
		return parentStyleSheet;
	}

	public void setParentStyleSheet(CSSStyleSheet s) {
		parentStyleSheet = s;
	}

	/**
	 * The enclosing at-rule scope (e.g. keyframes), modelled as a sheet.
	 */
	public CSSStyleSheet getParentRule() {
		return parentRule;
	}

	public void setParentRule(CSSStyleSheet r) {
		parentRule = r;
	}
}
