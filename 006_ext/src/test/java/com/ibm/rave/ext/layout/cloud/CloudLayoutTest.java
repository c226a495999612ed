/*
 * Runs the word cloud layout, which reports its placed words as the first argument of the "end"
 * event. The test reads that argument straight after start(), so it expects the event to have
 * fired by the time start() returns. The first test renders each placed word on its own canvas
 * pass and counts pixels inked by more than one word. The second gives one word a font far taller
 * than the canvas and expects the run to finish with only the other word placed.
 */
package com.ibm.rave.ext.layout.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.ext.layout.RaveLayout;

import org.junit.Test;

public class CloudLayoutTest {

	@SuppressWarnings("unchecked")
	@Test
	public void placesWordsWithoutOverlapAndReportsThePlacedOnes() {
		RaveLayout.init();
		ArrayEx<CloudDataNode> words = new ArrayEx<CloudDataNode>();
		for (int i = 0; i < 30; i++) {
			CloudDataNode word = new CloudDataNode();
			// Word 0 has empty text and must be left out; the font sizes run from 10 to 39.
			word.text = i == 0 ? "" : "word" + i;
			word.value = 10.0 + i;
			words.add(word);
		}
		final Object[] end = new Object[1];
		CloudLayout<CloudDataNode> cloud = (CloudLayout<CloudDataNode>) Rave.layout.extension("cloud");
		cloud.size(new int[] { 64, 64 }).words(words).fontSize((c, d, i, j) -> ((CloudDataNode) d).value)
				.on("end", (c, args) -> end[0] = args[0]).start();
		ArrayEx<CloudDataNode> placed = (ArrayEx<CloudDataNode>) end[0];
		// the word without text has nothing to place
		assertEquals(29, placed.size());
		assertFalse(placed.contains(words.get(0)));

		// draw the words where they were placed (relative to the centre) and look for shared pixels
		int w = cloud.size()[0], h = cloud.size()[1];
		// One flag per canvas pixel, set once any word has inked it.
		boolean[] used = new boolean[w * h];
		RenderingContext ctx = Rave.canvas.create(w, h).getContext("2d");
		ctx.textAlign = "center";
		int shared = 0, inked = 0;
		for (CloudDataNode d : placed) {
			// Clearing first means each pass reads only the current word's pixels.
			ctx.clearRect(0, 0, w, h);
			ctx.font = d.style + " normal " + d.weight + " " + (d.size + 1) + "px/normal " + d.font;
			ctx.save();
			// Word positions are relative to the centre, so half the width and height is added: 32
			// each on the 64 × 64 canvas.
			ctx.translate(d.x + (w >> 1), d.y + (h >> 1));
			ctx.rotate(Math.toRadians(d.rotate));
			ctx.fillText(d.text, 0, 0);
			ctx.restore();
			// Image data holds four bytes per pixel, so p << 2 is the first byte of pixel p.
			byte[] pixels = ctx.getImageData(0, 0, w, h).data;
			for (int p = 0; p < used.length; p++) {
				if (pixels[p << 2] != 0) {
					// A pixel already flagged by an earlier word counts as shared.
					shared += used[p] ? 1 : 0;
					used[p] = true;
					inked++;
				}
			}
		}
		// sprites follow the glyphs to the pixel, but not their anti-aliased edges
		assertTrue(shared + " of " + inked, shared * 200 < inked);
	}

	@SuppressWarnings("unchecked")
	@Test(timeout = 20000)
	public void startEndsWhenAWordIsTallerThanTheCanvas() {
		RaveLayout.init();
		ArrayEx<CloudDataNode> words = new ArrayEx<CloudDataNode>();
		for (String text : new String[] { "word", "small" }) {
			CloudDataNode word = new CloudDataNode();
			word.text = text;
			word.value = text.equals("word") ? 1100.0 : 20.0;
			words.add(word);
		}
		final Object[] end = new Object[1];
		CloudLayout<CloudDataNode> cloud = (CloudLayout<CloudDataNode>) Rave.layout.extension("cloud");
		// With no rotation, the 1100 px word has no way to fit into 256 × 256.
		cloud.size(new int[] { 256, 256 }).words(words).rotate((c, d, i, j) -> 0)
				.fontSize((c, d, i, j) -> ((CloudDataNode) d).value).on("end", (c, args) -> end[0] = args[0]).start();
		ArrayEx<CloudDataNode> placed = (ArrayEx<CloudDataNode>) end[0];
		assertEquals(1, placed.size());
		assertEquals("small", placed.get(0).text);
	}
}
