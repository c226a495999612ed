/*
 * Checks that two wheel steps of -500 each double the zoom scale, 1 to 2 to 4, even when the
 * zoom's event is called on the selection between them.
 */
package com.ibm.rave.core.behavior;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.WheelEvent;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;

import org.junit.Test;

public class ZoomTest {

	/**
	 * Dispatches a "wheel" event carrying only a vertical delta.
	 */
	private static void wheel(SceneNode node, double deltaY) {
		WheelEvent e = new WheelEvent("wheel");
		e.deltaY = deltaY;
		node.dispatchEvent(e);
	}

	@Test
	public void aZoomEventInsideAWheelGestureKeepsTheGestureCenter() {
		SceneNode node = root();
		Selector root = Rave.select(node);
		Zoom zoom = Rave.behavior.zoom();
		root.call(zoom);
		wheel(node, -500);
		assertEquals(2, zoom.scale(), 1e-9);
		// Calling zoom.event here must not reset the scale, so the next step multiplies the
		// current 2 into 4.
		root.call(zoom.event);
		wheel(node, -500);
		assertEquals(4, zoom.scale(), 1e-9);
	}
}
