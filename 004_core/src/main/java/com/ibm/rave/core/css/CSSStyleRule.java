package com.ibm.rave.core.css;

/**
 * A style rule: a selector and its declaration block.
 */
public interface CSSStyleRule {

	String getSelectorText();

	CSSStyleDeclaration getStyle();

	CSSStyleSheet getParentStyleSheet();
}
