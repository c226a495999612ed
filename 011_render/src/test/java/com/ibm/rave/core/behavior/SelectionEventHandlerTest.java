/*
 * Checks how the selection handler reacts when a list of nodes is selected at once. Earlier single
 * selections are set up first; the test then expects an unselected event for each previously
 * selected node left out of the list, a selected event for each node in it, and the list itself as
 * the stored selection.
 */
package com.ibm.rave.core.behavior;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.add;
import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.event.SelectionEvent;
import com.ibm.rave.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SelectionEventHandlerTest {

	@Test
	public void selectingAListUnselectsOnlyTheNodesLeftOutAndStoresTheList() {
		SceneNode root = root(), a = add(root, "rect"), b = add(root, "rect"), c = add(root, "rect");
		List<String> events = new ArrayList<String>();
		for (SceneNode node : Arrays.asList(a, b, c)) {
			// Maps each node to a letter so the recorded strings show which node got which event.
			String name = node == a ? "a" : node == b ? "b" : "c";
			// One listener is registered for both event types at once through a space-separated
			// type string.
			node.addEventListener(SelectionEventHandler.SELECTED_EVENT_TYPE + " " + SelectionEventHandler.UNSELECTED_EVENT_TYPE,
					(EventListener<SelectionEvent>) (n, e) -> events.add(e.type + " " + name));
		}
		SelectionEventHandler handler = new SelectionEventHandler();
		handler.fireSelected(a, false);
		handler.fireSelected(b, false);
		// Drops the events of the two setup selections so only those fired by the list call are
		// compared.
		events.clear();

		handler.fireSelected(Arrays.asList(b, c), true);
		assertEquals(Arrays.asList(b, c), handler.selected());
		// b was already selected and still gets a selected event; a, absent from the list, is
		// unselected before any selection is fired.
		assertEquals(Arrays.asList("raveunselected a", "raveselected b", "raveselected c"), events);
	}
}
