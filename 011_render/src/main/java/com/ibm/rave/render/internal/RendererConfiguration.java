/*
 * Holds the process-wide list of root providers and finds the one responsible for a scene node.
 * Lookup and removal scan the list in order and act on the first match.
 */
package com.ibm.rave.render.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.RootProvider;

import java.util.List;

public class RendererConfiguration {

	/**
	 * Single shared instance used by callers such as CommonImageFactory; the field is public and
	 * not final.
	 */
	public static RendererConfiguration INSTANCE = new RendererConfiguration();
	
	private final List<RootProvider> roots = new ArrayEx<RootProvider>();

	public List<RootProvider> getRootProviders() {
		return roots;
	}

	public RootProvider getRootProviderForNode(SceneNode node) {
		for (RootProvider root : roots) {
			// Matches when the node and the provider's root have the very same owner object,
			// compared by identity.
			if (node.getOwner() == root.getRoot().getOwner()) {
				return root;
			}
		}
		return null;
	}

	public void addRootProvider(RootProvider rootProvider) {
		roots.add(rootProvider);
	}
	
	/**
	 * Removes only the first entry equal to the provider, if there is one.
	 */
	public void removeRootProvider(RootProvider rootProvider) {
		int i = roots.indexOf(rootProvider);
		if(i >= 0) {
			roots.remove(i);
		}
	}

	public void removeRootProviderForNode(SceneNode node) {
		int i = -1;
		boolean found = false;
		for (RootProvider root : roots) {
			++i;
			// Unlike getRootProviderForNode, this compares the node itself, not its owner, with
			// the root's owner.
			if (node == root.getRoot().getOwner()) {
				found = true;
				break;
			}
		}
		
		if(found) {
			roots.remove(i);
		}
	}
}
