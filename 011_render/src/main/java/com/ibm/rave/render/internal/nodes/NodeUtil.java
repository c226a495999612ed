package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;

/**
 * Looks up the nodes that styles refer to by id, such as clip paths and gradients.
 */
public final class NodeUtil {

	private NodeUtil() {
	}

	/**
	 * @return the node with the id in the tree of from, when its draw type is one of drawTypes;
	 *         null otherwise or for a null id
	 */
	public static SceneNode findSceneNode(AbstractSceneNode from, String id, int[] drawTypes) {
		if (id == null) {
			return null;
		}
		SceneNode top = top(from);
		SceneNodeCacheManager cache = from.getCacheManager();
		SceneNode node = cache == null ? null : cache.getNode(id);
		if (node == null || !id.equals(((AbstractSceneNode) node).getId()) || top(node) != top) {
			node = find(top, id);
			if (cache != null) {
				cache.putNode(id, node);
			}
		}
		if (node != null) {
			for (int type : drawTypes) {
				if (node.getDrawType() == type) {
					return node;
				}
			}
		}
		return null;
	}

	private static SceneNode top(SceneNode node) {
		while (node.getParentNode() != null) {
			node = node.getParentNode();
		}
		return node;
	}

	private static SceneNode find(SceneNode node, String id) {
		if (id.equals(((AbstractSceneNode) node).getId())) {
			return node;
		}
		for (SceneNode child : ((AbstractSceneNode) node).getChildrenArray()) {
			SceneNode found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
