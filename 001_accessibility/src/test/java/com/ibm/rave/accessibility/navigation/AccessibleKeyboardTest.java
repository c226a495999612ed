/*
 * Checks the keyboard's bindings on a root holding a, an unlabelled node that navigation skips, b,
 * a group g with children c and d, then 22 more nodes z[0] to z[21]. Each check runs the bound
 * action for a key directly and asserts which node is focused afterwards.
 */
package com.ibm.rave.accessibility.navigation;

import static org.junit.Assert.assertSame;

import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.AccessibleInfo;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class AccessibleKeyboardTest {

	private final AccessibleKeyboard keyboard = AccessibleNavigation.INSTANCE.keyboard();

	private static SceneNode add(SceneNode parent, boolean info) {
		SceneNode node = new SceneItemFactory().create(null, "g", parent);
		parent.appendChild(node);
		if (info) {
			node.setProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY, new AccessibleInfo());
		}
		return node;
	}

	/**
	 * Calls the key's binding with a null argument, with no key event involved.
	 */
	private void check(int keyCode, SceneNode expected) {
		keyboard.keyBinding().get(keyCode).run(null);
		assertSame(expected, keyboard.focusEventHandler().focused());
	}

	@Test
	public void keysMoveAmongNodesWithInfoAndOnlyRightLeavesTheRoot() {
		RootSceneItem root = new RootSceneItem(null, null);
		root.setOwner(root);
		SceneNode a = add(root, true);
		add(root, false);
		SceneNode b = add(root, true), g = add(root, true);
		SceneNode c = add(g, true), d = add(g, true);
		SceneNode[] z = new SceneNode[22];
		for (int i = 0; i < z.length; i++) {
			z[i] = add(root, true);
		}
		keyboard.bind(Rave.select(root));

		// With the root focused, none of these keys moves focus; only Right leaves it.
		for (int key : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_END, KeyEvent.VK_LEFT, KeyEvent.VK_PAGE_DOWN }) {
			check(key, root);
		}
		check(KeyEvent.VK_RIGHT, a);
		check(KeyEvent.VK_DOWN, b);
		check(KeyEvent.VK_UP, a);
		check(KeyEvent.VK_UP, a);
		// End reaches the last sibling, z[21], and Down there stays put.
		check(KeyEvent.VK_END, z[21]);
		check(KeyEvent.VK_DOWN, z[21]);
		check(KeyEvent.VK_HOME, a);
		// Page Down moves 20 siblings: a is sibling 0 and z[17] is sibling 20; a second press
		// stops at z[21], sibling 24, and Page Up from there reaches sibling 4, z[1].
		check(KeyEvent.VK_PAGE_DOWN, z[17]);
		check(KeyEvent.VK_PAGE_DOWN, z[21]);
		check(KeyEvent.VK_PAGE_UP, z[1]);
		check(KeyEvent.VK_HOME, a);
		check(KeyEvent.VK_DOWN, b);
		check(KeyEvent.VK_DOWN, g);
		// Right enters g's children; Left climbs back to g, then to the root, where a further Left
		// stays.
		check(KeyEvent.VK_RIGHT, c);
		check(KeyEvent.VK_DOWN, d);
		check(KeyEvent.VK_LEFT, g);
		check(KeyEvent.VK_LEFT, root);
		check(KeyEvent.VK_LEFT, root);
	}
}
