package com.ibm.rave.render.internal.nodes.cache;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;

/**
 * The caches of one scene tree: the nodes found by id, for url(#id) references. An entry may be
 * stale; whoever reads it checks it.
 */
public class SceneNodeCacheManager {

	private final OMap<String, SceneNode> nodesById = new OMap<String, SceneNode>();

	public SceneNode getNode(String id) {
		return nodesById.get(id);
	}

	public void putNode(String id, SceneNode node) {
		nodesById.put(id, node);
	}
}
