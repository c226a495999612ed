/*
 * Checks the Java2D renderer's drawing rules through pictures from AWTRaveImageServiceTest.render.
 * Each test builds one small scene and reads alpha or colour at chosen pixels. Scenes cover
 * dashing, opacity, clipping, gradients, and text anchoring and size. The ink helper measures the
 * extent of drawn text.
 */
package com.ibm.rave.render.internal.nodes.awt;

import static com.ibm.rave.awt.service.AWTRaveImageServiceTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.selector.Selector;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The drawing rules of the Java2D renderer, seen in pictures of the image service.
 */
public class AWTAbstractRendererTest {

	private static int alpha(BufferedImage image, int x, int y) {
		// The alpha byte is the top 8 bits of the ARGB int, from 0 to 255.
		return image.getRGB(x, y) >>> 24;
	}

	/** {minX, minY, maxX, maxY} of the pixels more than half opaque. */
	private static int[] ink(BufferedImage image) {
		// The box starts inverted, so the first opaque pixel sets all four values. An image with
		// no such pixel returns {MAX_VALUE, MAX_VALUE, -1, -1}.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (alpha(image, x, y) > 128) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
			}
		}
		return box;
	}

	@Test
	public void dashesAlternateWithGapsAndRepeatAnOddList() {
		BufferedImage image = render(60, 20, null, root -> {
			root.append("line").attr("x2", 60).attr("y1", 5).attr("y2", 5).style("stroke", "black").style("stroke-width", 4)
					.style("stroke-dasharray", "10, 10");
			// "10" repeats as 10 on, 10 off; the negative offset starts 5 into the last gap
			root.append("line").attr("x2", 60).attr("y1", 15).attr("y2", 15).style("stroke", "black")
					.style("stroke-width", 4).style("stroke-dasharray", "10").style("stroke-dashoffset", -5);
		});
		// "10, 10" draws on at 0..10, off at 10..20 and on again at 20..30, so x=5 and x=25 are
		// ink and x=15 is a gap.
		assertEquals(255, alpha(image, 5, 5));
		assertEquals(0, alpha(image, 15, 5));
		assertEquals(255, alpha(image, 25, 5));
		// The -5 offset shifts the pattern 5 to the right: gap to 5, on at 5..15, off at 15..25,
		// on at 25..35. So x=2 and x=20 are empty, and x=10 and x=30 are ink.
		assertEquals(0, alpha(image, 2, 15));
		assertEquals(255, alpha(image, 10, 15));
		assertEquals(0, alpha(image, 20, 15));
		assertEquals(255, alpha(image, 30, 15));
	}

	@Test
	public void opacitiesMultiplyAndAGroupIsCompositedOnce() {
		BufferedImage image = render(60, 20, null, root -> {
			root.append("rect").attr("width", 10).attr("height", 20).style("fill", "red").style("fill-opacity", 0.5);
			root.append("rect").attr("x", 10).attr("width", 10).attr("height", 20).style("fill", "red")
					.style("fill-opacity", 0.5).style("opacity", 0.5);
			Selector g = root.append("g").style("opacity", 0.5);
			g.append("rect").attr("x", 20).attr("width", 30).attr("height", 20).style("fill", "red");
			g.append("rect").attr("x", 30).attr("width", 30).attr("height", 20).style("fill", "red");
		});
		// fill-opacity 0.5 alone gives alpha 255 x 0.5 ≈ 128. Adding opacity 0.5 multiplies to
		// 0.25, about 64. The tolerance is 1.
		assertEquals(128, alpha(image, 5, 10), 1);
		assertEquals(64, alpha(image, 15, 10), 1);
		// The group's rects overlap at x 30..50. Composited once as a layer, the overlap at x=40
		// stays at 128 rather than about 191 (1 - 0.5 x 0.5), and stays pure red.
		assertEquals(128, alpha(image, 25, 10), 1);
		assertEquals(128, alpha(image, 40, 10), 1);
		assertEquals(0xff0000, image.getRGB(40, 10) & 0xffffff);
	}

	@Test
	public void aClipPathLimitsTheNodeToItsShape() {
		BufferedImage image = render(100, 100, null, root -> {
			root.append("defs").append("clipPath").attr("id", "clip").append("circle").attr("cx", 50).attr("cy", 50)
					.attr("r", 20);
			root.append("rect").attr("width", 100).attr("height", 100).style("fill", "red").attr("clip-path", "url(#clip)");
		});
		// The clip circle has radius 20 around (50,50). (25,25) is about 35 away and (50,75) is 25
		// away, so both fall outside.
		assertEquals(0xffff0000, image.getRGB(50, 50));
		assertEquals(0, alpha(image, 25, 25));
		assertEquals(0, alpha(image, 50, 75));
	}

	@Test
	public void gradientFillsBlendTheirStopsAcrossTheNode() {
		BufferedImage image = render(100, 40, null, root -> {
			Selector defs = root.append("defs");
			Selector linear = defs.append("linearGradient").attr("id", "across");
			linear.append("stop").attr("offset", "0").attr("stop-color", "red");
			linear.append("stop").attr("offset", "100%").attr("stop-color", "blue");
			Selector radial = defs.append("radialGradient").attr("id", "out").attr("cx", 0.5).attr("cy", 0.5).attr("r", 0.5)
					.attr("fx", 0.5).attr("fy", 0.5);
			radial.append("stop").attr("offset", "0").attr("stop-color", "red");
			radial.append("stop").attr("offset", "1").attr("stop-color", "blue");
			root.append("rect").attr("width", 100).attr("height", 20).attr("fill", "url(#across)");
			root.append("rect").attr("y", 20).attr("width", 20).attr("height", 20).attr("fill", "url(#out)");
		});
		// Across the 100 px linear gradient, the left end must be nearly red, the right end nearly
		// blue, and the middle about half of each within 8.
		int left = image.getRGB(1, 10), middle = image.getRGB(50, 10), right = image.getRGB(98, 10);
		assertTrue(Integer.toHexString(left), (left >> 16 & 0xff) > 240 && (left & 0xff) < 15);
		assertTrue(Integer.toHexString(right), (right >> 16 & 0xff) < 15 && (right & 0xff) > 240);
		assertEquals(128, middle >> 16 & 0xff, 8);
		assertEquals(128, middle & 0xff, 8);
		// The radial fill's centre (10,30) must be mostly red, and its corner (0,20) nearly the
		// blue of the last stop.
		int centre = image.getRGB(10, 30), corner = image.getRGB(0, 20);
		assertTrue(Integer.toHexString(centre), (centre >> 16 & 0xff) > 200);
		assertTrue(Integer.toHexString(corner), (corner & 0xff) > 240);
	}

	@Test
	public void textIsAnchoredAtXAndSizedByItsFont() {
		int[][] boxes = new int[4][];
		String[] anchors = { "start", "middle", "end" };
		// i = 0..2 use the anchors start, middle and end at 30px. i = 3 uses start (3 % 3 = 0) at
		// 10px.
		for (int i = 0; i < 4; i++) {
			final int k = i;
			boxes[i] = ink(render(200, 60, null, root -> root.append("text").attr("x", 100).attr("y", 40)
					.style("text-anchor", anchors[k % 3]).style("font-size", k == 3 ? "10px" : "30px").text("MMMM")));
		}
		// the ink starts and ends a glyph bearing inside the advance
		assertTrue(boxes[0][0] + " from 100", boxes[0][0] >= 100 && boxes[0][0] <= 104);
		// With "middle", the centre of the ink is about x=100, within 2.
		assertEquals(100, (boxes[1][0] + boxes[1][2]) / 2.0, 2);
		assertTrue(boxes[2][2] + " to 100", boxes[2][2] <= 100 && boxes[2][2] >= 95);
		// The M glyphs rest on the baseline y=40, so the bottom of the ink is at 40, within 1.
		assertEquals(40, boxes[0][3], 1);
		int tall = boxes[0][3] - boxes[0][1], small = boxes[3][3] - boxes[3][1];
		// 30px text must be more than 2.5 times as tall as 10px text.
		assertTrue(tall + " vs " + small, tall > 2.5 * small);
	}
}
