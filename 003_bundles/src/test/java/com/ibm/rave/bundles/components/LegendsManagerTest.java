/*
 * Drives a LegendsManager of three legends directly, without a chart bundle. withLegends builds a
 * bundle context on the scene root, adds a legends-layout group and one group per legend, then
 * runs the test body. Each test sets legends up through chained per-index setters (position,
 * visibility, palette or scale, title, shape, formatter), then lays out, sets a rectangle and
 * draws. The drawn groups are then measured by bounding box against LegendsManager.GAP and
 * getPreferredSize.
 */
package com.ibm.rave.bundles.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.component.ChartLayoutSizable;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.ext.legend.RaveLegend;
import com.ibm.rave.library.framework.CustomFormatInfo;
import com.ibm.rave.library.framework.CustomFormatter;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.palette.Palette;
import com.ibm.rave.library.palette.internal.CategoricalPalette;
import com.ibm.rave.library.palette.internal.ContinuousPalette;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.junit.Test;

public class LegendsManagerTest {

	/** Runs test on a manager of three legends drawing into g.legend0..2 under the scene's root. */
	private static void withLegends(BiConsumer<LegendsManager, BundleContext> test) {
		Charts.scene(root -> {
			// Legend support is initialised before the manager is built.
			RaveLegend.init();
			BundleContext context = new BundleContext("t", null, null, null, null);
			// The context's node is the only field set; legend drawing and custom formatters are
			// reached through this context.
			context.node = root;
			root.append("g").attr("class", "legends-layout");
			// The manager is created for three legends, and each index then gets its own target
			// group.
			LegendsManager legends = new LegendsManager(context, 3);
			for (int i = 0; i < 3; i++) {
				legends.selector(i, root.append("g").attr("class", "legend" + i));
			}
			test.accept(legends, context);
		}, (c, root, image) -> {
		});
	}

	private static Palette palette(Palette p, Object... domain) {
		// Sets the palette scale's domain; the legend draws one entry per domain value, as the
		// three shapes for a, b and c show. Returns the same palette for chaining.
		p.getScale().domain(Arrays.asList(domain));
		return p;
	}

	/**
	 * Builds the JSON with a fills array that both palette constructors take.
	 */
	private static JSONObject fills(String... fills) {
		JSONObject json = new JSONObject();
		json.put("fills", Charts.array((Object[]) fills));
		return json;
	}

	private static NodeRect box(Selector root, String group) {
		return root.select(group).node().getBoundingClientRect();
	}

	@Test
	public void sideLegendsStackDownwardsFromTheRectangleAndReportTheWidest() {
		withLegends((legends, context) -> {
			Selector root = context.node;
			// Legend 0 uses a categorical palette over a, b and c with a title. Legend 1 uses an
			// ordinal scale with one colour for two entries drawn as circles. Legend 2 is hidden.
			legends.position("right").visible(2, false)
					.palette(0, palette(new CategoricalPalette(fills("#ff0000", "#00ff00")), "a", "b", "c")).title(0, "Kind")
					.scale(1, Rave.scale.ordinal().domain(Arrays.asList("a rather long entry", "b")).range(Arrays.asList("red")))
					.shape(1, "circle");
			assertTrue(legends.anyVisible());
			legends.preLayout(new ChartLayoutComponentImpl(), false);
			// Layout alone must leave nothing drawn in the layout group.
			assertEquals(0, root.selectAll("g.legends-layout *").size());
			// The rectangle starts at x 450 and y 20, which is where the first legend must land.
			legends.rectangle(new RectStruct(450, 20, 150, 300)).draw();

			assertEquals(3, root.selectAll("g.legend0 path.legendShape").size());
			assertEquals(2, root.selectAll("g.legend1 path.legendShape").size());
			assertEquals(0, root.selectAll("g.legend2 *").size());
			NodeRect first = box(root, "g.legend0"), second = box(root, "g.legend1");
			assertEquals(450, first.left, 1e-6);
			assertEquals(20, first.top, 1e-6);
			assertEquals(450, second.left, 1e-6);
			// On the right side the legends stack: the second shares the first's left edge and
			// starts GAP below its bottom.
			assertEquals(first.bottom + LegendsManager.GAP, second.top, 1e-6);
			// Side legends share a column, so the preferred size is the width of the widest one.
			assertEquals(Math.max(first.width, second.width), legends.getPreferredSize(), 1e-6);
			assertEquals(ChartLayoutSizable.LEGEND, legends.getSizableType());

			// Turning every legend off and drawing again empties their groups.
			legends.visible(false).draw();
			assertFalse(legends.anyVisible());
			assertEquals(0, root.selectAll("g.legend0 *").size() + root.selectAll("g.legend1 *").size());
		});
	}

	@Test
	public void topLegendsStandSideBySideAndAContinuousPaletteGetsAGradient() {
		withLegends((legends, context) -> {
			Selector root = context.node;
			legends.position("top").visible(1, false)
					.palette(0, palette(new CategoricalPalette(fills("#ff0000")), "a", "b", "c", "d"))
					.palette(2, palette(new ContinuousPalette(fills("#ffffff", "#0000ff")), 0, 10));
			// At the top, legends sit in one row starting at y 5. Hidden legend 1 is skipped, so
			// legend 2 follows legend 0 after GAP.
			legends.preLayout(new ChartLayoutComponentImpl()).rectangle(new RectStruct(10, 5, 580, 100)).draw();

			// The continuous palette over 0 to 10 is drawn with a linearGradient.
			assertEquals(1, root.selectAll("g.legend2 linearGradient").size());
			NodeRect first = box(root, "g.legend0"), third = box(root, "g.legend2");
			assertEquals(5, first.top, 1e-6);
			assertEquals(5, third.top, 1e-6);
			assertEquals(first.right + LegendsManager.GAP, third.left, 1e-6);
			// Top legends share a row, so the preferred size is the taller height.
			assertEquals(Math.max(first.height, third.height), legends.getPreferredSize(), 1e-6);
		});
	}

	@Test
	public void entriesAreLabelledByTheLegendFormatterElseByTheDefault() {
		withLegends((legends, context) -> {
			Selector root = context.node;
			// Only legend 0 is shown. formatterList gives it a label function that wraps each
			// value in angle brackets.
			legends.visible(false).visible(0, true)
					.scale(0, Rave.scale.ordinal().domain(Arrays.asList("a", "b")).range(Arrays.asList("red")))
					.formatterList(0, null, "none", (c, d, i, j) -> "<" + d + ">");
			legends.draw();
			assertEquals("<a>", root.select("g.legend0 text.legendLabel").text());

			// A context-wide LEGEND formatter appends the label kind that info.type() reports.
			context.addCustomFormatter(CustomFormatter.LEGEND, new CustomFormatter() {
				public String getValue(Object value, Object options, int index, int total, CustomFormatInfo info,
						boolean axisOnly) {
					return value + ":" + info.type();
				}
			});
			// Once this formatter is added and legend 0's data slot is set to null, the label
			// comes from the context formatter as value, colon and legend-label.
			legends.setDataSlot(0, null).draw();
			assertEquals("a:legend-label", root.select("g.legend0 text.legendLabel").text());
		});
	}
}
