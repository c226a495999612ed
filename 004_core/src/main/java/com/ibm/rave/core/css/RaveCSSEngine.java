package com.ibm.rave.core.css;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.css.CSSParser;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;

/**
 * Keeps the imported sheets and hands their rules to {@link CSSStyleSheetManager#INSTANCE}, where
 * scene nodes look up the rules that may style them.
 */
public class RaveCSSEngine implements CSSEngine {

	private final ArrayEx<CSSStyleSheet> styleSheets = new ArrayEx<CSSStyleSheet>();

	@Override
	public void importCSS(String cssText) {
		CSSStyleSheet sheet = CSSParser.parse(cssText);
		// parse gives null for an unterminated comment or string; such text is ignored.
		if (sheet != null) {
			styleSheets.add(sheet);
			CSSStyleSheetManager.INSTANCE.add(sheet);
		}
	}

	@Override
	public ArrayEx<CSSStyleSheet> styleSheets() {
		return styleSheets;
	}
}
