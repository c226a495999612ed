/*
 * Runs Job objects through AWTRaveImageService.getInstance().run, which builds each scene with the
 * job's create, renders it at the job's size with its CSS, and reports back through ready or
 * setException. The render helper turns a reported exception into an AssertionError and returns
 * the picture. Tests check single pixels, reading the full colour or only the alpha byte (>>> 24)
 * for empty areas. They also cover failures, concurrency, data joins, a style sheet, transitions,
 * hit testing and SVG export.
 */
package com.ibm.rave.awt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * Scenes rendered through the image service, as a server caller renders them.
 */
public class AWTRaveImageServiceTest {

	/** A runnable that builds the scene with a function and keeps what the service hands back. */
	static class Job implements AWTRaveImageServiceRunnable {
		final int width, height;
		final String css;
		final Consumer<Selector> scene;
		/**
		 * Set by ready, and left null when the scene fails.
		 */
		BufferedImage image;
		Exception exception;

		Job(int width, int height, String css, Consumer<Selector> scene) {
			this.width = width;
			this.height = height;
			this.css = css;
			this.scene = scene;
		}

		@Override
		public void ready(Object image) {
			// The service hands back an Object, which these tests cast to a BufferedImage.
			this.image = (BufferedImage) image;
		}

		@Override
		public void create(Selector root) {
			scene.accept(root);
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public String css() {
			return css;
		}

		@Override
		public void setException(Exception ex) {
			exception = ex;
		}
	}

	/** Renders a scene on the calling thread and returns the picture. */
	public static BufferedImage render(int width, int height, String css, Consumer<Selector> scene) {
		Job job = new Job(width, height, css, scene);
		// The second argument shows up as the SVG root's id, as the "chart" case at the end
		// checks.
		AWTRaveImageService.getInstance().run(job, "root");
		// Fails the calling test with the service's exception as its cause, instead of returning a
		// null image.
		if (job.exception != null) {
			throw new AssertionError(job.exception);
		}
		return job.image;
	}

	@Test
	public void rendersEveryKindOfShapeWhereItWasPlaced() {
		BufferedImage image = render(200, 100, null, root -> {
			root.append("rect").attr("x", 10).attr("y", 10).attr("width", 30).attr("height", 30).attr("fill", "red");
			root.append("circle").attr("cx", 70).attr("cy", 25).attr("r", 15).style("fill", "blue");
			root.append("line").attr("x1", 100).attr("y1", 10).attr("x2", 100).attr("y2", 40).style("stroke", "#00ff00")
					.style("stroke-width", 4);
			root.append("path").attr("d", "M120,10 L150,10 L150,40 Z").attr("fill", "#ff00ff");
			root.append("polygon").attr("points", "160,10 190,10 190,40 160,40").attr("fill", "#ffff00");
			root.append("text").attr("x", 10).attr("y", 90).style("font-size", "20px").text("MMM");
			root.append("g").attr("transform", "translate(100,50)").append("rect").attr("width", 20).attr("height", 20)
					.attr("fill", "#00ffff");
		});
		assertEquals(200, image.getWidth());
		assertEquals(100, image.getHeight());
		// Each probe sits inside one shape: (25,25) in the rect spanning 10..40, (70,25) at the
		// circle centre, and (100,25) on the 4-wide vertical line.
		assertEquals(0xffff0000, image.getRGB(25, 25));
		assertEquals(0xff0000ff, image.getRGB(70, 25));
		assertEquals(0xff00ff00, image.getRGB(100, 25));
		// The path triangle (120,10),(150,10),(150,40) holds every point with y <= x - 110. So
		// (145,15) is inside, while (125,35) is outside because 35 > 15.
		assertEquals(0xffff00ff, image.getRGB(145, 15));
		assertEquals(0, image.getRGB(125, 35) >>> 24);
		assertEquals(0xffffff00, image.getRGB(175, 25));
		// translate(100,50) moves the group's 20x20 rect to x 100..120 and y 50..70, so (110,60)
		// is cyan and (125,75) is empty.
		assertEquals(0xff00ffff, image.getRGB(110, 60));
		assertEquals(0, image.getRGB(125, 75) >>> 24);
		assertEquals(0, image.getRGB(5, 5) >>> 24);
		// Glyph pixels depend on the font, so the test counts pure black pixels in the box around
		// the text at y=90 instead of probing a single pixel.
		int dark = 0;
		for (int x = 10; x < 70; x++) {
			for (int y = 70; y < 92; y++) {
				dark += image.getRGB(x, y) == 0xff000000 ? 1 : 0;
			}
		}
		assertTrue("text pixels: " + dark, dark > 50);
	}

	@Test
	public void aFailingSceneGoesToSetException() {
		IllegalStateException failure = new IllegalStateException("no data");
		Job job = new Job(10, 10, null, root -> {
			// The service must pass this same exception object to setException and never call
			// ready.
			throw failure;
		});
		AWTRaveImageService.getInstance().run(job, "root");
		assertSame(failure, job.exception);
		assertNull(job.image);
	}

	@Test
	public void threadsRenderTheirOwnScenesAtTheSameTime() throws Exception {
		// The barrier holds each thread inside create until both are there, so the selectAll check
		// runs while both scenes exist.
		CyclicBarrier bothBuilding = new CyclicBarrier(2);
		BufferedImage[] images = new BufferedImage[2];
		Throwable[] errors = new Throwable[2];
		Thread[] threads = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int k = i;
			threads[i] = new Thread(() -> {
				try {
					images[k] = render(100, 50, ".mine { fill: " + (k == 0 ? "red" : "blue") + "; }", root -> {
						root.append("rect").attr("class", "mine").attr("x", 50 * k).attr("width", 50).attr("height", 50);
						try {
							bothBuilding.await(10, TimeUnit.SECONDS);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						// only this thread's root is found
						assertEquals(1, Rave.selectAll("rect").size());
					});
				} catch (Throwable t) {
					// Anything thrown on a worker thread is kept for the main thread to assert on.
					errors[k] = t;
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			// If a thread hangs past the timeout, its image stays null and the assertions below
			// fail.
			t.join(20000);
		}
		assertNull(errors[0]);
		assertNull(errors[1]);
		// Thread 0 places a red rect at x=0 and thread 1 a blue rect at x=50. Each picture must
		// show only its own rect.
		assertEquals(0xffff0000, images[0].getRGB(25, 25));
		assertEquals(0, images[0].getRGB(75, 25) >>> 24);
		assertEquals(0xff0000ff, images[1].getRGB(75, 25));
		assertEquals(0, images[1].getRGB(25, 25) >>> 24);
	}

	@Test
	public void dataJoinsAndQueriesWorkOnTheServiceRoot() {
		Object[] found = new Object[5];
		BufferedImage image = render(100, 20, null, root -> {
			// Places the bars at x = 0, 10 and 20 for indices 0, 1 and 2.
			ValueFunction<SceneNode, Object> x = (node, d, i, j) -> 10 * i;
			root.selectAll("rect").data(new Object[] { "a", "b", "c" }).enter().append("rect").attr("class", "bar")
					.attr("id", (ValueFunction<SceneNode, Object>) (node, d, i, j) -> "bar-" + d).attr("x", x)
					.attr("width", 10).attr("height", 20).style("fill", "red");
			// This join has no key, so "a" and "b" bind to the first two rects by index. exit then
			// removes the third rect (bar-c), and the two kept rects turn blue and gain the class
			// "kept".
			Selector update = root.selectAll("rect").data(Arrays.asList("a", "b"));
			update.exit().remove();
			update.style("fill", "blue").classed("kept", true);
			root.append("text").text("label");
			found[0] = Rave.selectAll(".bar").size();
			found[1] = Rave.select("#bar-b").attr("x");
			found[2] = Rave.selectAll("rect.kept").size();
			found[3] = Rave.select("#root text").text();
			found[4] = Rave.select("#bar-c").node();
		});
		assertEquals(2, found[0]);
		assertEquals(10, found[1]);
		assertEquals(2, found[2]);
		assertEquals("label", found[3]);
		assertNull(found[4]);
		// (15,10) lies in bar-b, now blue; (25,10) was bar-c's place before it was removed.
		assertEquals(0xff0000ff, image.getRGB(15, 10));
		assertEquals(0, image.getRGB(25, 10) >>> 24);
	}

	@Test
	public void aClassRuleOfTheSheetSetsTheFill() {
		BufferedImage image = render(40, 20, ".hot { fill: #00ff00; }", root -> {
			// The class rule turns the first rect green despite its red fill attribute. The second
			// rect has no class and stays red.
			root.append("rect").attr("class", "hot").attr("fill", "red").attr("width", 20).attr("height", 20);
			root.append("rect").attr("fill", "red").attr("x", 20).attr("width", 20).attr("height", 20);
		});
		assertEquals(0xff00ff00, image.getRGB(10, 10));
		assertEquals(0xffff0000, image.getRGB(30, 10));
	}

	@Test
	public void aTransitionEndsAtItsTargetValues() {
		// The picture must show the transition's end values, width 80 and blue, so (75,10) is blue
		// and (85,10) is empty.
		BufferedImage image = render(100, 20, null, root -> root.append("rect").attr("width", 10).attr("height", 20)
				.style("fill", "red").transition().duration(500).attr("width", 80).style("fill", "blue"));
		assertEquals(0xff0000ff, image.getRGB(5, 10));
		assertEquals(0xff0000ff, image.getRGB(75, 10));
		assertEquals(0, image.getRGB(85, 10) >>> 24);
	}

	@Test
	public void theRenderedSceneIsHitTestedAndExportedAsSvg() {
		SceneNode[] root = new SceneNode[1];
		Object[] hits = new Object[3];
		// The checks run in ready, after rendering: two hit tests and an SVG export.
		Job job = new Job(100, 50, null, r -> {
			root[0] = r.node();
			r.append("rect").attr("id", "back").attr("width", 100).attr("height", 50).attr("fill", "white");
			r.append("circle").attr("id", "dot").attr("cx", 50).attr("cy", 25).attr("r", 10).attr("fill", "black");
		}) {
			@Override
			public void ready(Object image) {
				super.ready(image);
				// (50,25) is the circle centre, drawn over the background rect, so it is expected
				// to hit "dot". (5,5) is expected to hit only "back".
				hits[0] = root[0].intersection(50, 25).getAttribute("id");
				hits[1] = root[0].intersection(5, 5).getAttribute("id");
				Rave.getSVGImage(root[0], svg -> hits[2] = svg);
			}
		};
		AWTRaveImageService.getInstance().run(job, "chart");
		assertNull(job.exception);
		assertNotNull(job.image);
		assertEquals("dot", hits[0]);
		assertEquals("back", hits[1]);
		String svg = (String) hits[2];
		assertTrue(svg, svg.startsWith("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" id=\"chart\""));
		assertTrue(svg, svg.contains("<circle id=\"dot\" cx=\"50\" cy=\"25\" r=\"10\" fill=\"black\""));
		assertTrue(svg, svg.endsWith("</svg>"));
	}
}
