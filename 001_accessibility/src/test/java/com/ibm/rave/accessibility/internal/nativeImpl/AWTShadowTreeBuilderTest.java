/*
 * Drives the platform's shadow tree through the accessible keyboard and checks both the tree and
 * the label it reports. The first test builds three labelled rects from data on a RavePanel, binds
 * the keyboard with root.call, sends key presses to the panel's key listeners and reads the
 * panel's accessible description, then appends and removes a node. The second test builds a bare
 * AWT root by hand, with an unlabelled group in it, and checks nesting, insertion order,
 * relabelling of the focused node and focus falling back to the root when its subtree goes.
 */
package com.ibm.rave.accessibility.internal.nativeImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.accessibility.Accessibility;
import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.AccessibleInfo;
import com.ibm.rave.accessibility.internal.AccessibilityUtil;
import com.ibm.rave.accessibility.navigation.AccessibleKeyboard;
import com.ibm.rave.accessibility.selector.AccessibilitySelector;
import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.render.SceneItemFactory;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The platform's shadow tree under the accessible keyboard: on a RavePanel driven by AWT keys, and
 * on a plain AWT scene.
 */
public class AWTShadowTreeBuilderTest {

	/**
	 * The keyboard whose bindings both tests exercise; its focus handler reports the focused node
	 * after each key or fireFocus.
	 */
	private final AccessibleKeyboard keyboard = Accessibility.navigation.keyboard();
	private final FocusEventHandler focus = keyboard.focusEventHandler();

	@Before
	public void init() {
		// Runs before each test, ahead of any use of the accessibility selector extension.
		Accessibility.init();
	}

	/**
	 * An AccessibleInfo that carries only a label, which is what the builder reports as the
	 * description.
	 */
	private static AccessibleInfo info(String label) {
		AccessibleInfo info = new AccessibleInfo();
		info.label = label;
		return info;
	}

	/**
	 * Appends a rect under the selection and sets its info through the accessibility extension, so
	 * the shadow tree hears of it; returns the new node.
	 */
	private static SceneNode append(Selector parent, String label) {
		return ((AccessibilitySelector) parent.append("rect").extension(Accessibility.SELECTOR_ID)).accessibleInfo(info(label)).node();
	}

	/**
	 * A node that no bound root holds gives null, which the removal check relies on.
	 */
	private static AWTShadowTreeBuilder builder(SceneNode node) {
		return (AWTShadowTreeBuilder) AccessibilityUtil.getShadowTreeBuilder(node);
	}

	/**
	 * Delivers a KEY_PRESSED event straight to every key listener of the panel, then waits up to
	 * five seconds for an event queued on Rave.timer to run, so timer work the key queued before
	 * it is done when the caller asserts.
	 */
	private static void press(RavePanel panel, int keyCode) throws InterruptedException {
		KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : panel.getKeyListeners()) {
			l.keyPressed(e);
		}
		CountDownLatch done = new CountDownLatch(1);
		Rave.timer.addEvent(t -> {
			done.countDown();
			return true;
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void keysOnAPanelMoveFocusAndReportTheLabelWhileTheShadowTreeFollowsTheScene() throws Exception {
		RavePanel panel = new RavePanel("chart", 100, 50);
		try {
			Selector root = panel.getRoot();
			((AccessibilitySelector) root.selectAll("rect").data(new String[] { "A", "B", "C" }).enter().append("rect")
					.extension(Accessibility.SELECTOR_ID)).accessibleInfo((node, label, i, j) -> info((String) label));
			// enter().append adds the rects in data order, so children 0, 1 and 2 are the nodes
			// labelled A, B and C.
			SceneNode a = root.node().getChildNodes().get(0), b = root.node().getChildNodes().get(1), c = root.node().getChildNodes().get(2);
			// Binding with call builds the shadow tree, whose root level lists the three rects in
			// scene order.
			root.call(keyboard);
			AWTShadowTreeBuilder builder = builder(root.node());
			assertEquals(List.of(a, b, c), builder.tree.get(root.node()));

			// Right enters the first child from the root; Down and End then move among the
			// siblings, and the description follows each move.
			press(panel, KeyEvent.VK_RIGHT);
			assertSame(a, focus.focused());
			assertEquals("A", panel.getAccessibleContext().getAccessibleDescription());
			press(panel, KeyEvent.VK_DOWN);
			assertEquals("B", panel.getAccessibleContext().getAccessibleDescription());
			press(panel, KeyEvent.VK_END);
			assertEquals("C", panel.getAccessibleContext().getAccessibleDescription());
			// Home returns to A, and Up at the first sibling stays there.
			press(panel, KeyEvent.VK_HOME);
			press(panel, KeyEvent.VK_UP);
			assertSame(a, focus.focused());
			assertEquals("A", panel.getAccessibleContext().getAccessibleDescription());

			// The append rebuilds the tree through onAppend on the same builder, so End now
			// reaches D.
			SceneNode d = append(root, "D");
			assertSame(builder, builder(d));
			assertEquals(List.of(a, b, c, d), builder.tree.get(root.node()));
			press(panel, KeyEvent.VK_END);
			assertEquals("D", panel.getAccessibleContext().getAccessibleDescription());
			// Removing the focused node rebuilds the tree without it, leaves it with no builder,
			// and onRemove's walk up from the focused node sends focus back to the root.
			Rave.select(d).remove();
			assertEquals(List.of(a, b, c), builder.tree.get(root.node()));
			assertNull(builder(d));
			assertSame(root.node(), focus.focused());
		} finally {
			panel.dispose();
		}
	}

	/**
	 * Info is set before the node joins the scene, and a null label leaves the node without info
	 * so it is skipped in the shadow tree.
	 */
	private static SceneNode add(SceneNode parent, String label) {
		SceneNode node = new SceneItemFactory().create("awt", "g", parent);
		if (label != null) {
			node.setProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY, info(label));
		}
		parent.appendChild(node);
		return node;
	}

	@Test
	public void nodesNestUnderTheirNearestAccessibleAncestorAndFocusLeavesARemovedSubtree() {
		// The root owns itself, so focus writes the description onto the root.
		RootSceneItem root = new RootSceneItem("awt", null);
		root.setOwner(root);
		// g has no info, so a under it is lifted to the root level while b stays under a: root
		// lists a and c, a lists b.
		SceneNode g = add(root, null);
		SceneNode a = add(g, "a"), b = add(a, "b"), c = add(root, "c");
		keyboard.bind(Rave.select(root));
		AWTShadowTreeBuilder builder = builder(root);
		assertEquals(List.of(a, c), builder.tree.get(root));
		assertEquals(List.of(b), builder.tree.get(a));

		// Inserting x before c triggers onInsert, whose rebuild puts x between a and c.
		SceneNode x = new SceneItemFactory().create("awt", "g", root);
		x.setProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY, info("x"));
		root.insertBefore(x, c);
		assertEquals(List.of(a, x, c), builder.tree.get(root));

		focus.fireFocus(a);
		assertEquals("a", AccessibleContext.getDescription(root));
		// Relabelling the focused node reaches onChange, which reports the new label at once.
		Rave.select(a).property(AccessibilityConstants.ACCESSIBLE_INFO_KEY, info("a2"));
		assertEquals("a2", AccessibleContext.getDescription(root));

		// b sits under g, so removing g takes b with it; focus returns to the root, and the
		// description becomes null because the root has no info.
		focus.fireFocus(b);
		root.removeChild(g);
		assertEquals(List.of(x, c), builder.tree.get(root));
		assertSame(root, focus.focused());
		assertNull(AccessibleContext.getDescription(root));
		// Descriptions are kept per node, so writing one on c leaves x's own reading unchanged.
		AccessibleContext.setDescription(x, "x");
		AccessibleContext.setDescription(c, "c");
		assertEquals("x", AccessibleContext.getDescription(x));
	}
}
