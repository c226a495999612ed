/*
 * Implements the enter side of a data join by turning each group's entries into real nodes. select
 * calls the value function for every non-null entry, copies the entry's datum onto the result, and
 * stores the result in the same slot of the group's update group. insert pairs the type with a
 * function that finds, for entry i, the first non-null update-group node after i.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.scene.SceneNode;

public final class EnterSelector extends Selector {
	/**
	 * Must be set through setSelectorFactory before select runs, because select calls
	 * factory.create().
	 */
	@SwiftWeak(false)
	private ExtensionFactory<Selector> factory;

	EnterSelector setSelectorFactory(ExtensionFactory<Selector> factory) {
		this.factory = factory;
		return this;
	}

	/**
	 * startIndex and lastGroup are one-element arrays so the anonymous class can change them; the
	 * scan cursor only moves forward within a group and resets when j changes. Example: for update
	 * [null, A, null, B], i=0 returns A, then i=2 scans from 3 and returns B.
	 */
	private static ValueFunction<SceneNode, SceneNode> enterInsertBefore(final EnterSelector enter) {
		final int[] startIndex = new int[1];
		final int[] lastGroup = new int[1];

		return new ValueFunction<SceneNode, SceneNode>() {
			@Override
			public SceneNode getValue(SceneNode context, Object d, int i, int j) {
				SelectorGroup group = enter.get(j).update;
				int n = group.size();
				SceneNode node = null;
				if (j != lastGroup[0]) {
					lastGroup[0] = j;
					startIndex[0] = 0;
				}
				if (i >= startIndex[0]) {
					startIndex[0] = i + 1;
				}
				for (int k = startIndex[0]; k < n && (node = group.get(k)) == null; k++) {
				}
				return node;
			}
		};
	}

	public Selector insert(String type) {
		return insert(type, enterInsertBefore(this));
	}

	public Selector insert(ValueFunction<Object, SceneNode> type) {
		return insert(type, enterInsertBefore(this));
	}

	public Selector select(ValueFunction<? super SceneNode, SceneNode> valueFunction) {
		Selector subgroups = factory.create();
		int m = length();
		for (int j = 0; j < m; j++) {
			SelectorGroup group = get(j);
			SelectorGroup upgroup = group.update;
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			subgroup.parentNode = group.parentNode;
			int n = group.size();
			for (int i = 0; i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					SceneNode subnode;
					subgroup.add(subnode = valueFunction.getValue(group.parentNode, node.getData(), i, j));
					upgroup.set(i, subnode);
					subnode.setData(node.getData());
				} else {
					subgroup.add(null);
				}
			}
		}
		return (Selector) subgroups;
	}
}
