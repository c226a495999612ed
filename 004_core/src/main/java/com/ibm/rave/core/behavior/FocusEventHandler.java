package com.ibm.rave.core.behavior;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.scene.SceneNode;

/**
 * The focus event handler provides a convenient method to fire the focus and blur events on specific nodes
 *
 * The focus event handler also keeps track of the currently focused node.
 */
public final class FocusEventHandler {
	
	@InlineStringConstant
	public static final String FOCUS_EVENT_TYPE = "ravefocus";
	
	@InlineStringConstant
	public static final String BLUR_EVENT_TYPE = "raveblur";
	
	
	private SceneNode focusedNode;
	
	public SceneNode focused() {
		return focusedNode;
	}
	
	public void focused(SceneNode node) {
		focusedNode = node;
	}
	
	public boolean isFocused(SceneNode node) {
		// Compared by reference; with nothing focused, every node reports false.
		return focusedNode != null ? focusedNode == node : false;
	}
	
	/**
	 * Fires a focus event on the provided node.
	 * If another node is already focused, then a blur is fired first on it.
	 * If the provided node is already focused, then no event gets fired and nothing happens.
	 *
	 * @param node the node to focus
	 * @see fireBlur
	 */
	public void fireFocus(final SceneNode node) {
		if (!isFocused(node)) {
			if (focusedNode != null) {
				// The blur fires while focusedNode still holds the old node, so blur listeners
				// still see it as focused.
				focusedNode.dispatchEvent(createEvent(BLUR_EVENT_TYPE));
			}
			focusedNode = node;
			node.dispatchEvent(createEvent(FOCUS_EVENT_TYPE));
		}
	}
	
	/**
	 * Fires a blur event on the provided node.
	 * If the node is currently not focused, then nothing happens.
	 * If it is focused, it is unfocused ,and the BLUR event gets fired.
	 *
	 * @param node the node to blur
	 * @see fireFocus
	 */
	public void fireBlur(final SceneNode node) {
		if (isFocused(node)) {
			// Cleared before dispatch, so blur listeners already see no focused node.
			focusedNode = null;
			node.dispatchEvent(createEvent(BLUR_EVENT_TYPE));
		}
	}
	
	private static final UIEvent createEvent(String type) {
		return new UIEvent(type, true, false);
	}	
	
}
