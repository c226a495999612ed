/*
 * Configuration whose overridden methods hold no state. Each fetches the calling thread's context
 * through the manager and forwards the call with the same arguments, covering factories, query
 * engines, extension factories and filters. Registrations therefore apply only to the calling
 * thread, and lookups see only what that thread's context registered.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.internal.selector.SelectionQueryEngine;
import com.ibm.rave.core.scene.ImageFactory;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.scene.SceneNodeExtensionFactory;
import com.ibm.rave.core.scene.SceneNodeFactory;

import java.util.List;

final class ConfigurationContextRouter extends Configuration implements AWTRaveImageServiceContextRouter {

	@Override
	public SceneNodeFactory getSceneNodeFactory(String nsuri) {
		// Each call repeats the getInstance call and the map lookup, so nothing is cached here,
		// and a context disposed and recreated on the same thread is picked up on the next call.
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().getSceneNodeFactory(nsuri);
	}

	@Override
	public ImageFactory getImageFactory(String nsuri) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().getImageFactory(nsuri);
	}

	@Override
	public void setSceneNodeFactory(String nsuri, SceneNodeFactory factory) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().setSceneNodeFactory(nsuri, factory);
	}

	@Override
	public void setImageFactory(String nsuri, ImageFactory factory) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().setImageFactory(nsuri, factory);
	}

	@Override
	public SelectionQueryEngine getQueryEngine(String nsuri) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().getQueryEngine(nsuri);
	}

	@Override
	public void setQueryEngine(String nsuri, SelectionQueryEngine queryEngine) {
		// On a thread whose context was never created, this reaches getConfiguration on null and
		// throws NullPointerException.
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().setQueryEngine(nsuri, queryEngine);
	}

	/**
	 * Priority is passed through unchanged, so ordering is decided by the thread's own
	 * Configuration.
	 */
	@Override
	public void addSceneNodeExtensionFactory(String namespaceUri, SceneNodeExtensionFactory factory, int priority) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().addSceneNodeExtensionFactory(namespaceUri, factory, priority);
	}

	@Override
	public void removeSceneNodeExtensionFactory(String namespaceUri, SceneNodeExtensionFactory factory) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().removeSceneNodeExtensionFactory(namespaceUri, factory);
	}

	@Override
	public SceneNode extend(SceneNode node, SceneNode context) {
		// Extension uses only the thread's own registered extension factories, so factories added
		// on other threads do not affect this node.
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().extend(node, context);
	}

	@Override
	public SceneNode extendRecursive(SceneNode node) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().extendRecursive(node);
	}

	/**
	 * Filter functions are also registered per thread, so the same key can map to different
	 * functions on different threads.
	 */
	@Override
	public void registerFilter(String filterKey, FilterFunctionClass filterFunction) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().registerFilter(filterKey, filterFunction);
	}

	@Override
	public void unregisterFilter(String filterKey) {
		AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().unregisterFilter(filterKey);
	}

	@Override
	public SceneNode filter(SceneNode item, String query) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().filter(item, query);
	}

	@Override
	public List<SceneNode> filterArray(List<SceneNode> list) {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getConfiguration().filterArray(list);
	}
}
