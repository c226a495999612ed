/*
 * Stands in for the shared CSS engine in the image service, resolving the calling thread's engine
 * through the context manager on every call, so imported CSS and the listed style sheets belong to
 * that thread's context.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSStyleSheet;
import com.ibm.rave.core.css.RaveCSSEngine;

/**
 * Rave.css in the image service: forwards to the calling thread's CSS engine.
 */
final class RaveCSSEngineContextRouter extends RaveCSSEngine implements AWTRaveImageServiceContextRouter {

	private static RaveCSSEngine engine() {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getRaveCSSEngine();
	}

	@Override
	public void importCSS(String cssText) {
		engine().importCSS(cssText);
	}

	@Override
	public ArrayEx<CSSStyleSheet> styleSheets() {
		return engine().styleSheets();
	}
}
