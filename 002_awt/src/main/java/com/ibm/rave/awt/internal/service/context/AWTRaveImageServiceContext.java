/*
 * Holds one thread's private copies of the Rave singletons (configuration, CSS engine, stylesheet
 * manager, renderer configuration, interpolators and a server timer). The context manager creates
 * it, and the routers read it through package-private getters. The constructor builds each piece
 * fresh and then registers the AWT query engine, scene node factory and image factory in this
 * context's own configuration.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.awt.internal.AWTSceneItemFactory;
import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.context.RaveContext;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.interpolate.Interpolators;
import com.ibm.rave.render.image.CommonImageFactory;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.query.SceneNodeSelectionQueryEngine;

/**
 * A context for each thread that shares Rave Server.
 */
public final class AWTRaveImageServiceContext extends RaveContext {

	final private AWTRaveImageServiceContextManager.RaveContextId id;

	private final Configuration configuration;
	
	private final RaveCSSEngine raveCSSEngine;
	
	private final CSSStyleSheetManager cssStyleSheetManager;
	
	private final RendererConfiguration rendererConfiguration;
	
	private final Interpolators interpolators;
	
	private final ServerTimer timer;

	/** Do not instantiate from outside the package. */
	AWTRaveImageServiceContext(final AWTRaveImageServiceContextManager.RaveContextId id) {
		configuration = new Configuration();
		raveCSSEngine = new RaveCSSEngine();
		cssStyleSheetManager = new CSSStyleSheetManager();
		rendererConfiguration = new RendererConfiguration();
		interpolators = new Interpolators().initialize();
		timer = new ServerTimer();
		this.id = id;
		// Must run after configuration is assigned above, since it writes into it.
		initConfig();
	}
	
	private void initConfig() {
		final SceneNodeSelectionQueryEngine queryEngine = new SceneNodeSelectionQueryEngine();
		
		// The same engine instance serves the default (null) namespace, which is filled only if
		// empty, and the awt namespace.
		if (configuration.getQueryEngine(null) == null) {
			configuration.setQueryEngine(null, queryEngine);
		}

		configuration.setQueryEngine(AWTRaveImageServiceContextConstants.AWT, queryEngine);
		configuration.setSceneNodeFactory(AWTRaveImageServiceContextConstants.AWT, new AWTSceneItemFactory());
		// use the common image factory to create images
		configuration.setImageFactory(AWTRaveImageServiceContextConstants.AWT, new CommonImageFactory());
	}

	public boolean isValidThread() {
		// Compares thread identity with the owning thread recorded in the id, so a context is
		// valid only on the thread that created it.
		return id.thread == Thread.currentThread();
	}

	public AWTRaveImageServiceContextManager.RaveContextId getId() {
		return id;
	}

	void dispose() {

	}
	
	Configuration getConfiguration() {
		return configuration;
	}
	
	RaveCSSEngine getRaveCSSEngine() {
		return raveCSSEngine;
	}
	
	CSSStyleSheetManager getCssStyleSheetManager() {
		return cssStyleSheetManager;
	}
	
	RendererConfiguration getRendererConfiguration() {
		return rendererConfiguration;
	}
	
	Interpolators getInterpolators() {
		return interpolators;
	}
	
	ServerTimer getTimer() {
		return timer;
	}

	/**
	 * Forwards to this context's own ServerTimer and leaves other threads' timers untouched.
	 */
	void flushAllTimerEvents() {
		getTimer().flushAll();
	}

}
