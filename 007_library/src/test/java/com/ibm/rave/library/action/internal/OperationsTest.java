/*
 * Tests the default highlight and selection operations of OperationsUtil on rect nodes rendered by
 * the AWT image service. shapes builds the scene, runs the caller's callback on the rects and
 * returns the nodes, so the asserts read properties and styles after the transitions finish. The
 * helpers read the selected flag, convert a style to pixels and give the expected darkened stroke.
 */
package com.ibm.rave.library.action.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.CSSConverter;

import java.util.function.Consumer;

import org.junit.Test;

/**
 * The default operations on real scene nodes; the image service runs their transitions to the end.
 */
public class OperationsTest {

	/**
	 * Builds a scene of rects filled red without stroke, then finishes its transitions.
	 */
	public static SceneNode[] shapes(int count, Consumer<Selector> scene) {
		// The array lets the anonymous runnable fill in the nodes and the caller read them after
		// run returns.
		SceneNode[] nodes = new SceneNode[count];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			@Override
			public void create(Selector root) {
				// Red fill and zero stroke width are the baseline that highlight and selection
				// change.
				for (int i = 0; i < count; i++)
					nodes[i] = root.append("rect").classed("element-shape", true).style("fill", "#ff0000").style("stroke-width", "0px").node();
				scene.accept(root.selectAll(".element-shape"));
			}

			@Override
			public void setException(Exception ex) {
				// Rethrowing makes a rendering failure fail the calling test.
				throw new AssertionError(ex);
			}

			@Override
			public void ready(Object image) {
			}

			@Override
			public int getWidth() {
				return 50;
			}

			@Override
			public int getHeight() {
				return 50;
			}

			@Override
			public String css() {
				return null;
			}
		}, "root");
		return nodes;
	}

	private static boolean selected(SceneNode node) {
		return ObjectConverter.toBoolean(node.getProperty("selected"));
	}

	private static double px(SceneNode node, String style) {
		// Converts a CSS size such as "2px" to 2.
		return CSSConverter.convertCSSSizeToPixelNumber(node.getStyle(style), 0, 0);
	}

	private static String darkRed() {
		// The expected stroke of a highlighted or selected red shape is red darkened by 0.3.
		return Rave.rgb("#ff0000").darker(0.3).toString();
	}

	@Test
	public void highlightDarkensTheStrokeAndUnhighlightRestoresTheStyle() {
		OMap<String, Object> style = new OMap<String, Object>();
		style.put("stroke-width", "0px");
		SceneNode[] n = shapes(2, all -> {
			OperationsUtil.highlight().call(all);
			// Only the first shape is unhighlighted, so the second keeps its highlight for
			// comparison.
			OperationsUtil.unhighlight(style).call(Rave.select(all.node()));
		});
		// The unhighlighted node loses its flag and its stroke goes back to zero width in plain
		// red, while the other keeps 2 px in the darker red.
		assertEquals(null, n[0].getProperty("highlighted"));
		assertEquals(0, px(n[0], "stroke-width"), 1e-9);
		assertEquals("#ff0000", n[0].getStyle("stroke").toString());
		assertEquals(true, n[1].getProperty("highlighted"));
		assertEquals(2, px(n[1], "stroke-width"), 1e-9);
		assertEquals(darkRed(), n[1].getStyle("stroke").toString());
	}

	@Test
	public void selectionDimsTheOtherShapesUntilNothingIsSelected() {
		OMap<String, Object> wide = new OMap<String, Object>();
		// Highlight gets a 5px width, but the asserts expect the selected node to keep 2 px.
		wide.put("stroke-width", "5px");
		SceneNode[] n = shapes(3, all -> {
			Selector a = Rave.select(all.node());
			// Toggling the same node twice selects it and then deselects it.
			OperationsUtil.toggleSelection(null).call(a, all);
			assertTrue(selected(a.node()));
			OperationsUtil.toggleSelection(null).call(a, all);
			assertFalse(selected(a.node()));
			OperationsUtil.select().call(all, all);
			OperationsUtil.deselectAll(null).call(all);
			assertFalse(selected(a.node()));
			// The first shape ends up as the only selected one.
			OperationsUtil.toggleSelection(null).call(a, all);
			// A highlight leaves the selection style alone.
			OperationsUtil.highlight().call(a, wide);
		});
		assertTrue(selected(n[0]));
		// The selected shape stays fully opaque, while unselected shapes are dimmed to 0.3.
		assertEquals(1.0, ObjectConverter.toDouble(n[0].getStyle("opacity")), 1e-9);
		assertEquals(darkRed(), n[0].getStyle("stroke").toString());
		assertEquals(2, px(n[0], "stroke-width"), 1e-9);
		assertEquals(0.3, ObjectConverter.toDouble(n[1].getStyle("opacity")), 1e-9);
		assertFalse(selected(n[2]));

		// Deselecting the only selected shape brings the other shape back to opacity 1.
		n = shapes(2, all -> {
			OperationsUtil.toggleSelection(null).call(Rave.select(all.node()), all);
			OperationsUtil.deselect().call(Rave.select(all.node()), all);
		});
		assertEquals(1.0, ObjectConverter.toDouble(n[1].getStyle("opacity")), 1e-9);
		n = shapes(1, all -> {
			OperationsUtil.select().call(all);
			// after the selection's transition has ended
			Rave.timer.addEvent(time -> {
				OperationsUtil.deselect().call(all);
				return true;
			}, 200);
		});
		// The deselect run from the timer takes the stroke back to the zero width that shapes set.
		assertEquals(0, px(n[0], "stroke-width"), 1e-9);
	}
}
