/*
 * Tests a RavePanel end to end. setUp builds a 100x50 panel whose root holds a 50x50 red rect, and
 * tearDown disposes it. Rendering and event delivery happen on the Rave timer thread, so each test
 * waits for their results by polling or with a latch.
 */
package com.ibm.rave.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.selector.SelectorEventListener;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A panel shows the scene built on its root, renders on the Rave timer thread and hands the
 * panel's mouse input to the scene. Runs in a JVM that has not started the image service.
 */
public class RavePanelTest {

	private RavePanel panel;

	@Before
	public void setUp() {
		panel = new RavePanel("chart", 100, 50);
		// Sizes the component itself, since it is never laid out in a window here.
		panel.setSize(100, 50);
		panel.getRoot().append("rect").attr("width", 50).attr("height", 50).style("fill", "red");
	}

	@After
	public void tearDown() {
		panel.dispose();
	}

	/**
	 * Paints the panel into a fresh 100x50 ARGB image. The panel shows the last picture its
	 * renderer handed over, so this picture can lag behind the scene.
	 */
	private BufferedImage paintPanel() {
		BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();
		return image;
	}

	@Test
	public void thePanelPaintsItsSceneAndGivesASnapshot() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds until the rect's centre (25,25) turns opaque red.
		while (paintPanel().getRGB(25, 25) != 0xffff0000 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(0xffff0000, paintPanel().getRGB(25, 25));

		BufferedImage[] snapshot = new BufferedImage[1];
		CountDownLatch ready = new CountDownLatch(1);
		Rave.getImage(panel.getRootNode(), image -> {
			snapshot[0] = (BufferedImage) image;
			ready.countDown();
		});
		assertTrue(ready.await(5, TimeUnit.SECONDS));
		assertEquals(0xffff0000, snapshot[0].getRGB(25, 25));
		// (75,25) lies right of the 50-wide rect, so its alpha byte (the top 8 bits, read with >>>
		// 24) must be 0.
		assertEquals(0, snapshot[0].getRGB(75, 25) >>> 24);
	}

	@Test
	public void aClickOnAShapeReachesItsListener() throws Exception {
		List<Double> clicks = new CopyOnWriteArrayList<Double>();
		CountDownLatch clicked = new CountDownLatch(1);
		panel.getRoot().select("rect").on("click", (SelectorEventListener<UIEvent>) (node, d, i, j, event) -> {
			clicks.add(event.clientX);
			clicked.countDown();
		});
		long now = System.currentTimeMillis();
		// The click at x=75 misses the rect and must not reach the listener, while the one at x=25
		// hits it.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, now, 0, 75, 25, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, now, 0, 25, 25, 1, false, MouseEvent.BUTTON1));
		assertTrue(clicked.await(5, TimeUnit.SECONDS));
		// Only the hit's clientX, 25.0, is recorded.
		assertEquals(List.of(25.0), clicks);
	}
}
