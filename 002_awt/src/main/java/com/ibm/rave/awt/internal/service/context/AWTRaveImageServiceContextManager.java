/*
 * Switches Rave into a per-thread mode. On the first getInstance it overwrites the global
 * singletons and Rave's own references with routers that look up the calling thread's context.
 * Contexts are stored in two maps, one keyed by thread and one by id, and are reference counted. A
 * thread must call createContext before using Rave and pair each call with disposeContext.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.context.RaveOperationalMode;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.interpolate.Interpolators;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.svg.SVG;
import com.ibm.rave.core.util.Namespace;
import com.ibm.rave.render.internal.RendererConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AWTRaveImageServiceContextManager extends RaveContextManager {
	
	/**
	 * Key for a context. Equality is object identity, since equals and hashCode are not
	 * overridden.
	 */
	public static final class RaveContextId {
		/** The thread that owns the associated context. */
		final Thread thread;
		
		/** The use count for the associated context. */
		int usage;
		
		private RaveContextId(final Thread thread) {
			this.thread = thread;
			this.usage = 0;
		}
	}
	
	private final Map<Thread, AWTRaveImageServiceContext> thread_contexts;

	private final Map<RaveContextId, AWTRaveImageServiceContext> id_contexts;
	
	///////////////////////
	// Singleton Methods //
	///////////////////////
	
	public static AWTRaveImageServiceContextManager getInstance() {
		
		// Refuses to run outside mode 1, because installing the routers would redirect every
		// global lookup.
		if (RaveOperationalMode.MODE != 1) {
			throw new IllegalStateException("RaveOperationalMode is not set to IMAGE_SERVICE");
		}
		
		// While INSTANCE is not this class, the check repeated inside the lock lets only one
		// thread build this manager and install the routers.
		if (INSTANCE.getClass() != AWTRaveImageServiceContextManager.class) {
			synchronized (AWTRaveImageServiceContextManager.class) {
				if (INSTANCE.getClass() != AWTRaveImageServiceContextManager.class) {
					INSTANCE = new AWTRaveImageServiceContextManager().initialize();
				}
			}
		}
		
		return (AWTRaveImageServiceContextManager) INSTANCE;
	}
	
	private AWTRaveImageServiceContextManager() {
		thread_contexts = new ConcurrentHashMap<Thread, AWTRaveImageServiceContext>();
		id_contexts = new ConcurrentHashMap<RaveContextId, AWTRaveImageServiceContext>();
	}
	
	// replace the global singletons with routers to the calling thread's context
	private AWTRaveImageServiceContextManager initialize() {
		Configuration.INSTANCE = new ConfigurationContextRouter();
		CSSStyleSheetManager.INSTANCE = new CSSStyleSheetManagerContextRouter();
		Interpolators.INSTANCE = new InterpolatorsContextRouter();
		Namespace.INSTANCE.prefix = new NamespacesContextRouter();
		RendererConfiguration.INSTANCE = new RendererConfigurationContextRouter();
		Timer.INSTANCE = new ServerTimerContextRouter();
		SVG.getInstance().symbolTypes = new SymbolTypesContextRouter();

		return overwriteRaveReferences();
	}
	
	/**
	 * Rave keeps its own static references, so they must be reassigned after the router swap or
	 * they would still point at the old shared objects.
	 */
	private AWTRaveImageServiceContextManager overwriteRaveReferences() {
		Rave.timer = Timer.INSTANCE;
		Rave.configuration = Configuration.INSTANCE;
		Rave.interpolators = Interpolators.INSTANCE;
		Rave.css = new RaveCSSEngineContextRouter();
		
		return this;
	}

	public void disposeContext() {
		final AWTRaveImageServiceContext context = getRaveContext();
		
		// Decrements first and removes only when the count reaches zero. Two createContext calls
		// give usage 2; the first dispose leaves 1 and keeps the context, and the second removes
		// it from both maps. On a thread with no context this does nothing.
		if (context != null && --(context.getId().usage) == 0) {
			thread_contexts.remove(Thread.currentThread());
			id_contexts.remove(context.getId());
			
			context.dispose();
		}
	}

	public AWTRaveImageServiceContext createContext() {
		Thread t = Thread.currentThread();
		AWTRaveImageServiceContext context = thread_contexts.get(t);
		
		// A single context is kept per thread; repeated calls on the same
		// thread reuse it and increase its usage count.
		if (context == null) {
			
			RaveContextId id = new RaveContextId(t);
			context = new AWTRaveImageServiceContext(id);
			
			thread_contexts.put(t, context);
			id_contexts.put(id, context);
		}
		
		context.getId().usage++;
		
		return context;
	}
	
	// Get the rave context for the calling thread.
	@Override
	public AWTRaveImageServiceContext getRaveContext() {
		// Returns null for a thread that never called createContext, and the routers would then
		// throw NullPointerException.
		return thread_contexts.get(Thread.currentThread());
	}

	// Flush all timer events for the calling threads associated rave context.
	public void flushAllTimerEvents() {
		AWTRaveImageServiceContext context = getRaveContext();
		
		if (context != null) {
			context.flushAllTimerEvents();
		}
	}
}
