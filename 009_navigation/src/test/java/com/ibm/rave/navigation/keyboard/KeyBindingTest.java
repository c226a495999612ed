/*
 * Checks which KeyBinding handlers run for synthetic keyboard events dispatched straight to a lone
 * scene node.
 */
package com.ibm.rave.navigation.keyboard;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.KeyboardEvent;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KeyBindingTest {

	private final SceneNode node = new SceneItemFactory().create(null, "g", null);
	private final List<String> calls = new ArrayList<String>();

	private KeyBinding binding() {
		KeyBinding kb = new KeyBinding();
		Rave.select(node).call(kb);
		return kb;
	}

	/**
	 * Builds a bubbling, cancelable event with only the key code, which, shift and ctrl set, and
	 * dispatches it on the node the binding was called on.
	 */
	private void key(String type, int keyCode, int which, boolean shift, boolean ctrl) {
		KeyboardEvent e = new KeyboardEvent(type, true, true);
		e.keyCode = keyCode;
		e.which = which;
		e.shiftKey = shift;
		e.ctrlKey = ctrl;
		node.dispatchEvent(e);
	}

	@Test
	public void aBindingRunsOnlyForItsKeyWithExactlyItsModifiers() {
		// The second plain binding for 88 replaces the first, so "old" never runs; the binding
		// with 4 answers only the keydown with ctrl alone.
		binding().on(88, (n, args) -> calls.add("old"))
				.on(88, (n, args) -> calls.add("x"))
				.on(88, (n, args) -> calls.add("ctrl+x"), 4)
				.on("a", (n, args) -> calls.add("a"));
		key("keydown", 88, 88, false, false);
		key("keydown", 88, 88, false, true);
		key("keydown", 88, 88, true, true);
		// Shift, with or without ctrl, matches no binding for 88.
		key("keydown", 88, 88, true, false);
		// The "a" binding without modifiers fires on the keypress, matched through which; the
		// keydown whose code is 'a' runs nothing.
		key("keypress", 0, 'a', false, false);
		key("keydown", 'a', 'a', false, false);
		assertEquals(List.of("x", "ctrl+x", "a"), calls);
	}

	@Test
	public void aLetterWithCtrlFiresOnTheKeydownOfItsKeyCode() {
		// With ctrl, the letter binding matches the keydown whose key code is 65 rather than a
		// keypress.
		binding().on("a", (n, args) -> calls.add("ctrl+a"), 4);
		key("keydown", 65, 65, false, true);
		assertEquals(List.of("ctrl+a"), calls);
	}
}
