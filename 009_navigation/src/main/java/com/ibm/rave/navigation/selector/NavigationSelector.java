/*
 * Lets a selection store and read a navigation index as a scene-node property under one fixed key;
 * the setters write it on every node visited by each and return this for chaining.
 */
package com.ibm.rave.navigation.selector;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorDelegate;
import com.ibm.rave.core.selector.ValueFunction;

public class NavigationSelector extends SelectorDelegate {
	@Override
	protected Selector create(Selector s) {
		// Wraps the given selector in a fresh NavigationSelector, so the result again offers the
		// navigation-index methods.
		NavigationSelector ns = new NavigationSelector();
		return ns.setDelegate(s);
	}

  public Object navigationIndex() {
    SceneNode node = node();
    // Null when node() yields no node; otherwise whatever object was stored, an Integer or a value
    // function result.
    return node == null ? null : node.getProperty("__raveNavigationIndex__");
  }

	public NavigationSelector navigationIndex(final int index) {
		each(new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int idx, int groupIndex) {
				context.setProperty("__raveNavigationIndex__", index);
			}
		});
		return this;
	}

	public NavigationSelector navigationIndex(final ValueFunction<? super SceneNode,?> valueFunction) {
		each(new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index,
					int groupIndex) {
				// The value function runs once per node, so each node can get its own index.
				context.setProperty("__raveNavigationIndex__", valueFunction.getValue(context, data, index, groupIndex));
			}
		});
		return this;
	}
}
