/*
 * Exercises the registered text flow on one 12px SansSerif text node: wrapping into tspans,
 * fitting by shrinking the font, truncating with an indicator, dropping or keeping text that
 * cannot fit, and aligning the lines. Each test works in a fresh scene from Scenes.run and reads
 * its results from the node's children, text, style and bounding box.
 */
package com.ibm.rave.ext.text.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.ext.Scenes;
import com.ibm.rave.ext.text.TextExtensions;

import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;

public class TextFlowTest {

	private static final String LONG = "A long label that cannot stay on one line";

	/** Runs check on a 12px text of LONG at (10, 20) and the registered text flow. */
	private static void withText(BiConsumer<Selector, TextFlow> check) {
		Scenes.run(null, root -> {
			TextExtensions.init();
			check.accept(root.append("text").attr("x", 10).attr("y", 20).style("font", "12px SansSerif").text(LONG),
					(TextFlow) Rave.capabilities.extension("textflow"));
		});
	}

	@Test
	public void wrapsALongLabelIntoLinesInsideItsBox() {
		withText((text, flow) -> {
			// A 100 px height at a 12px font and 1.5 spacing allows 1 + floor((100 - 12) / 18) = 5
			// lines.
			text.attr("width", 80).attr("height", 100).call(flow.spacing(1.5));
			List<SceneNode> lines = text.node().getChildNodes();
			assertTrue(lines.size() > 2);
			StringBuilder words = new StringBuilder();
			for (SceneNode line : lines) {
				assertEquals("tspan", line.getName());
				words.append(words.length() > 0 ? " " : "").append(line.getText());
			}
			// Joined with single spaces the lines give back the whole text, so wrapping neither
			// lost nor added words.
			assertEquals(LONG, words.toString());
			RaveRect box = text.node().getBBox();
			assertTrue(box.x >= 10 && box.width <= 80);
			// the lines are 1.5 x 12px apart, downwards from the middle one
			assertTrue(box.height >= (lines.size() - 1) * 18 && box.y < 20 - (lines.size() - 1) * 9 + 1);
		});
	}

	@Test
	public void fitShrinksTheFontUntilTheTextFits() {
		withText((text, flow) -> {
			// Without wrapping, the sizes tried run from floor(30) = 30 down to 4, and the first
			// size at which the single line fits 150 px is kept; a size above the box height would
			// not fit at all.
			text.call(flow.wrap(false).fit(true).minFont(4).extent((node, d, i, j) -> new Dim(150, 30)));
			double size = ObjectConverter.toDouble(((String) text.node().getStyle("font-size")).replace("px", ""));
			assertTrue(size >= 4 && size < 12);
			assertTrue(text.node().getBBox().width <= 150);
			// A single line is set as the node's own text rather than as tspans.
			assertEquals(LONG, text.text());
		});
	}

	@SuppressWarnings("deprecation")
	@Test
	public void truncateCutsTheTextAndEndsItWithTheIndicator() {
		withText((text, flow) -> {
			// The deprecated extent gives a fixed 100 x 20 box; the 12px line is too wide for it,
			// so it is cut to the longest start that fits with "~" after it.
			text.call(flow.wrap(false).truncate(true).textTruncateIndicator("~").extent(100, 20));
			String cut = text.text();
			assertTrue(cut, cut.endsWith("~") && LONG.startsWith(cut.substring(0, cut.length() - 1)));
			assertTrue(text.node().getBBox().width <= 100);
			// a later flow starts again from the whole text
			text.call(flow.extent(1000, 20));
			// The node still shows the cut text stored as its result, so this flow starts again
			// from the stored original and the 1000 px box holds it all.
			assertEquals(LONG, text.text());
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void textThatCannotFitIsDroppedOrLeftWhole() {
		withText((text, flow) -> {
			// Width 30 with no height: the one-line text is too wide and, without truncate, cannot
			// fit, so it is left whole.
			text.attr("width", 30).call(flow.wrap(false));
			assertEquals(LONG, text.text());
			// as the bundles call it, on a transition
			Rave.transition((Selection<?>) text).call((RunFunction) flow.dropTextOnFail(true));
			assertEquals("", text.text());
		});
	}

	@Test
	public void linesKeepTheAnchorAndAlignWithEachOther() {
		withText((text, flow) -> {
			text.text("wide wide wide x").style("text-anchor", "middle").attr("width", 100)
					.call(flow.alignment("left").valignment("bottom"));
			List<SceneNode> lines = text.node().getChildNodes();
			assertEquals(2, lines.size());
			// the lines hang above y: the first starts one line up
			assertEquals(-12, ObjectConverter.toDouble(lines.get(0).getAttribute("dy")), 1e-9);
			assertEquals(12, ObjectConverter.toDouble(lines.get(1).getAttribute("dy")), 1e-9);
			// centred on x as a block, the short line moves left to the block's left edge
			assertEquals(0, ObjectConverter.toDouble(lines.get(0).getAttribute("dx")), 1e-9);
			assertTrue(ObjectConverter.toDouble(lines.get(1).getAttribute("dx")) < 0);
			// Each tspan repeats the node's x of 10, so its own dx is the only shift it gets.
			assertEquals(10, ObjectConverter.toDouble(lines.get(1).getAttribute("x")), 1e-9);
		});
	}
}
