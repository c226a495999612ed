/*
 * Drives keyboard navigation end to end: AWT key events are passed to a RavePanel's key listeners,
 * and the test checks which scene node the keyboard's focus handler reports after each one. A
 * fresh panel holds the scene and is disposed after each test. press waits on the Rave timer after
 * each key, so the key's handling has run before the next assertion.
 */
package com.ibm.rave.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.navigation.keyboard.DefaultKeyboard;
import com.ibm.rave.navigation.selector.NavigationSelector;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Keyboard navigation on the scene of a RavePanel, driven by the panel's AWT key input.
 */
public class NavigationTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own panel.
	 */
	private final RavePanel panel = new RavePanel("chart", 100, 50);

	@After
	public void tearDown() {
		panel.dispose();
	}

	/** Hands the key to the panel's key listeners, as AWT does, and waits until the scene had it. */
	private void press(int keyCode, int modifiers) throws InterruptedException {
		// The listeners are called directly on the test thread, in the order the panel returns
		// them.
		KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : panel.getKeyListeners()) {
			l.keyPressed(e);
		}
		// A timer event queued after the key lets the test wait until the timer reaches it;
		// assertTrue fails the test if that takes more than 5 seconds.
		CountDownLatch done = new CountDownLatch(1);
		Rave.timer.addEvent(t -> {
			done.countDown();
			return true;
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void tabEnterAndEscMoveFocusThroughThePanelsScene() throws Exception {
		Navigation.init();
		Selector root = panel.getRoot();
		SceneNode g1 = root.append("g").node(), g2 = root.append("g").node(), g3 = root.append("g").node();
		SceneNode c1 = Rave.select(g1).append("rect").node();
		Rave.select(g1).append("rect");
		((NavigationSelector) Rave.select(g3).extension(Navigation.SELECTOR_ID)).navigationIndex(-1);
		DefaultKeyboard keyboard = Navigation.keyboard();
		List<SceneNode> spaces = new CopyOnWriteArrayList<SceneNode>();
		keyboard.keyBinding().on(KeyEvent.VK_SPACE, (node, args) -> spaces.add(node));
		root.call(keyboard);
		FocusEventHandler focus = keyboard.focusEventHandler();
		// Focus starts on the node the keyboard was called on.
		assertSame(root.node(), focus.focused());

		press(KeyEvent.VK_TAB, 0); // no sibling moves from the root
		assertSame(root.node(), focus.focused());
		press(KeyEvent.VK_ENTER, 0);
		assertSame(g1, focus.focused());
		press(KeyEvent.VK_TAB, 0);
		assertSame(g2, focus.focused());
		press(KeyEvent.VK_TAB, 0); // g3 has a negative index: wraps to g1
		assertSame(g1, focus.focused());
		// Shift+Tab from g1, the first focusable sibling, wraps backwards past g3 to g2.
		press(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);
		assertSame(g2, focus.focused());
		press(KeyEvent.VK_ENTER, 0); // g2 has no children
		assertSame(g2, focus.focused());
		press(KeyEvent.VK_ESCAPE, 0);
		assertSame(root.node(), focus.focused());
		press(KeyEvent.VK_ENTER, 0);
		// Two Enters go from the root to g1, then from g1 to its first child c1.
		press(KeyEvent.VK_ENTER, 0);
		assertSame(c1, focus.focused());
		press(KeyEvent.VK_ESCAPE, 0);
		assertSame(g1, focus.focused());

		// The space binding receives the root node, not the focused g1.
		press(KeyEvent.VK_SPACE, 0);
		assertEquals(List.of(root.node()), spaces);
	}
}
