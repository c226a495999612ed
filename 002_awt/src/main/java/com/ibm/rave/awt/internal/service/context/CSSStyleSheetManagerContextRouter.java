/*
 * Stylesheet manager that keeps no styles itself. Each overridden method looks up the calling
 * thread's context through the manager singleton and forwards to that context's own stylesheet
 * manager, so stylesheets added on one thread are not seen on another.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;

import java.util.List;

final class CSSStyleSheetManagerContextRouter extends CSSStyleSheetManager implements AWTRaveImageServiceContextRouter {

	@Override
	public void add(CSSStyleSheet stylesheet) {
		// getInstance throws IllegalStateException outside mode 1, and getRaveContext yields null
		// on a thread without a context.
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().add(stylesheet);
	}

	@Override
	public void clear() {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().clear();
	}

	@Override
	public List<CSSStyleRule> getPotentialMatchesByClass(
			String className) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().getPotentialMatchesByClass(className);
	}

	@Override
	public List<CSSStyleRule> getPotentialMatchesById(String id) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().getPotentialMatchesById(id);
	}

	@Override
	public List<CSSStyleRule> getPotentialMatchesByTag(String tag) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().getPotentialMatchesByTag(tag);
	}

	@Override
	public boolean remove(CSSStyleSheet styleSheet) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getCssStyleSheetManager().remove(styleSheet);
	}
}
