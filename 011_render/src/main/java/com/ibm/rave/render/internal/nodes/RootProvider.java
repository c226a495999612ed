/*
 * Gives access to a scene tree's root node and node cache manager, and requests an image delivered
 * through a callback.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;

public interface RootProvider {

	SceneNode getRoot();
	SceneNodeCacheManager getCacheManager();
	void createImage(ImageCreatedCallback callback);
}
