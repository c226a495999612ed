/*
 * Checks FocusController's sibling and level order on bare g nodes whose navigation index is set
 * directly as a node property, with no renderer or keyboard involved.
 */
package com.ibm.rave.navigation.focus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.navigation.NavigationConstants;
import com.ibm.rave.render.SceneItemFactory;

import org.junit.Test;

public class FocusControllerTest {

	/**
	 * Creates a g under parent and appends it; a null index leaves the property unset, and the
	 * test below expects such a node to sort like index 0.
	 */
	private static SceneNode add(SceneNode parent, Integer index) {
		SceneNode node = new SceneItemFactory().create(null, "g", parent);
		if (parent != null) {
			parent.appendChild(node);
		}
		if (index != null) {
			node.setProperty(NavigationConstants.NAVIGATION_INDEX_KEY, index);
		}
		return node;
	}

	@Test
	public void positiveIndexesComeFirstThenZeroInSiblingOrderAndNegativeOnesAreSkipped() {
		SceneNode root = add(null, null);
		// Expected forward order: d (1), b (2), then a (unset) and e (0) in sibling order; c (-1)
		// is never returned.
		SceneNode a = add(root, null), b = add(root, 2), c = add(root, -1), d = add(root, 1), e = add(root, 0);

		assertSame(d, FocusController.nextFocusableNodeFromStart(a));
		assertSame(b, FocusController.nextFocusableNode(d));
		assertSame(a, FocusController.nextFocusableNode(b));
		assertSame(e, FocusController.nextFocusableNode(a));
		// There is no wrap: past the last node the result is null.
		assertNull(FocusController.nextFocusableNode(e));
		// From c, which is outside the order, next gives d and previous gives b.
		assertSame(d, FocusController.nextFocusableNode(c));

		assertSame(e, FocusController.previousFocusableNodeFromEnd(a));
		assertSame(a, FocusController.previousFocusableNode(e));
		assertSame(b, FocusController.previousFocusableNode(a));
		assertSame(d, FocusController.previousFocusableNode(b));
		assertNull(FocusController.previousFocusableNode(d));
		assertSame(b, FocusController.previousFocusableNode(c));
	}

	@Test
	public void levelMovesPassOverNodesWithANegativeIndex() {
		SceneNode root = add(null, null);
		SceneNode hidden = add(root, -1);
		SceneNode leaf = add(hidden, null);

		// Moving down from the root skips the -1 node and lands on its child; moving up from that
		// child skips it again.
		assertSame(leaf, FocusController.nextLevelFocusableNode(root));
		assertSame(root, FocusController.previousLevelFocusableNode(leaf));
		assertNull(FocusController.nextLevelFocusableNode(leaf));
		assertNull(FocusController.previousLevelFocusableNode(root));
	}
}
