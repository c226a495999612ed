/*
 * Declares a context that gives scene tree code access to a renderer and a node cache manager.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;

public interface SceneTreeContext {

	public abstract AbstractRenderer getRenderer();

	public abstract SceneNodeCacheManager getCacheManager();
	
}
