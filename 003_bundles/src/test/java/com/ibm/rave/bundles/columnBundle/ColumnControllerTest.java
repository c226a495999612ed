/*
 * Exercises a column controller beyond a single draw. It covers property changes followed by
 * another render, highlight and selection actions, custom formatters, the order of callbacks
 * during one render, SVG export, dispose during a grow effect, and error codes for empty data or
 * an empty slot. The sales helper binds the shared SALES rows with the same slots each time, and
 * bar picks the i-th bar in scene order. Where setup and check must share state, they capture a
 * one-element array or a list.
 */
package com.ibm.rave.bundles.columnBundle;

import static com.ibm.rave.bundles.Charts.numbers;
import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.CustomFormatInfo;
import com.ibm.rave.library.framework.CustomFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** What a caller does with a column chart's controller beyond drawing it once. */
public class ColumnControllerTest {

	private static void sales(Controller c) {
		Charts.data(c, "data", Charts.rows(ColumnBundleTest.SALES), "x=month", "y=sales", "color=region");
	}

	private static SceneNode bar(Selector g, int i) {
		return g.selectAll("rect.element-shape").get(0).get(i);
	}

	@Test
	public void changedPropertiesChangeTheNextDrawing() {
		Charts.scene(root -> {
			Controller c = Charts.render("column", root, ColumnControllerTest::sales);
			// Before the palette change, the first bar has the default first fill and the legend
			// lies to the right of the last bar.
			assertEquals("#1f77b4", bar(root, 0).getStyle("fill"));
			assertTrue(root.select(".legend").node().getBoundingClientRect().left > bar(root, 5).getBoundingClientRect().right);
			JSONObject mono = new JSONObject();
			mono.put("id", "Mono");
			mono.put("fills", Charts.array("#000000", "#222222"));
			// Mono is added to the library's shared palette list before color.palette names it, so
			// the next render can find it.
			Library.palettes.addPalettes(Charts.array(mono));
			c.property("legend.position", "bottom").property("color.palette", "Mono");
			// The changed legend position and palette are applied by this second render. The check
			// then expects the first Mono fill and the legend below the bars.
			c.render();
		}, (c, root, image) -> {
			assertEquals("#000000", bar(root, 0).getStyle("fill"));
			assertTrue(root.select(".legend").node().getBoundingClientRect().top > bar(root, 0).getBoundingClientRect().bottom);
		});
	}

	@Test
	public void actionsHighlightAndSelectBars() {
		// Lets the check lambda reach the controller created in setup.
		Controller[] controller = new Controller[1];
		Charts.scene(root -> {
			controller[0] = Charts.render("column", root, ColumnControllerTest::sales);
			Selector bars = root.selectAll("rect.element-shape");
			// highlight gets a selection of the first bar. toggleSelect gets the second bar plus
			// every bar, so the unselected bars can be dimmed.
			controller[0].action("highlight").call(Rave.select(bar(root, 0)));
			controller[0].action("toggleSelect").call(Rave.select(bar(root, 1)), bars);
		}, (c, root, image) -> {
			Selector bars = root.selectAll("rect.element-shape");
			assertEquals(Boolean.TRUE, bar(root, 0).getProperty("highlighted"));
			// The highlight shows as a stroke width of 2px, read as 2 once the unit is removed.
			assertEquals(2, ObjectConverter.toDouble(bar(root, 0).getStyle("stroke-width").toString().replace("px", "")), 1e-9);
			assertEquals(1.0, ObjectConverter.toDouble(bar(root, 1).getStyle("opacity")), 1e-9);
			// The selected bar keeps opacity 1, while an unselected bar such as bar 2 drops to
			// 0.3.
			assertEquals(0.3, ObjectConverter.toDouble(bar(root, 2).getStyle("opacity")), 1e-9);
			// deselectAll clears the selected property on the bars it is given.
			controller[0].action("deselectAll").call(bars);
			assertNull(bar(root, 1).getProperty("selected"));
		});
	}

	@Test
	public void customFormattersLabelAxesAndLegend() {
		Charts.chart("column", c -> {
			sales(c);
			// Registered under ALL, this formatter wraps both the axis labels and the legend
			// labels in angle brackets.
			c.setCustomFormatter(CustomFormatter.ALL, new CustomFormatter() {
				public String getValue(Object value, Object options, int index, int total, CustomFormatInfo info, boolean axisOnly) {
					return "<" + value + ">";
				}
			});
		}, (c, root, image) -> {
			assertEquals(Arrays.asList("<Jan>", "<Feb>", "<Mar>"), texts(root.selectAll(".axis.bottom .axis-label")));
			assertEquals(Arrays.asList("<North>", "<South>"), texts(root.selectAll(".legendLabel")));
		});
	}

	@Test
	public void callbacksRunInTheOrderOfARender() {
		List<String> calls = new ArrayList<String>();
		Charts.scene(root -> {
			Controller c = BundleLookup.getBundle("rave-library-column").create();
			sales(c);
			c.preRenderCallback(() -> calls.add("preRender"));
			// Receives each component about to run and records its type; these names end with
			// Component and are filtered out later.
			c.preExecuteCallback(component -> calls.add(component.type()));
			c.renderCallback((selection, args) -> calls.add("render"));
			c.postRenderCallback(() -> calls.add("postRender"));
			// The root's style gives the chart a 600 by 400 size.
			c.node(root.style("width", "600px").style("height", "400px"));
			// render takes a completion callback, which must be recorded last.
			c.render(() -> calls.add("complete"));
		}, (c, root, image) -> {
		});
		// Dropping the component types leaves the four fixed steps, which must come in order.
		List<String> order = calls.stream().filter(s -> !s.endsWith("Component")).collect(Collectors.toList());
		assertEquals(Arrays.asList("preRender", "render", "postRender", "complete"), order);
		// Between preRender at index 0 and render, the component types must include the layout and
		// interval components.
		assertTrue(calls.subList(1, calls.indexOf("render")).containsAll(Arrays.asList("ChartLayoutComponent", "IntervalComponent")));
	}

	@Test
	public void theSvgImageHoldsTheBars() {
		String[] svg = new String[1];
		// getSVGImage hands the markup to a callback; the array keeps it for the checks after
		// chart returns.
		Charts.chart("column", ColumnControllerTest::sales, (c, root, image) -> c.getSVGImage(s -> svg[0] = (String) s));
		assertTrue(svg[0].startsWith("<svg"));
		// Splitting on the class name gives one more piece than there are occurrences, so 7 pieces
		// means six bars.
		assertEquals(7, svg[0].split("element-shape").length);
	}

	@Test
	public void disposeStopsTheBarsGrowing() {
		// The grow effect animates bar heights. Disposing right after render must leave all six
		// heights at 0.
		Charts.scene(root -> Charts.render("column", root, c -> {
			sales(c);
			c.property("effect.name", "grow");
		}).dispose(), (c, root, image) -> assertArrayEquals(new double[6], numbers(root.selectAll("rect.element-shape"), "height"), 0));
	}

	@Test
	public void emptyDataAndAMissingSlotAreReportedAndDrawNoBars() {
		List<Integer> errors = new ArrayList<Integer>();
		// The first chart has no data at all, so it reports an error and draws no shapes.
		Charts.chart("column", c -> c.onError(e -> errors.add(e.code())),
				(c, root, image) -> assertEquals(0, root.selectAll(".element-shape").size()));
		Charts.chart("column", c -> {
			c.onError(e -> errors.add(e.code()));
			sales(c);
			// Clearing the y slot after binding the rows leaves a required slot empty.
			c.dataModel().dataset("data").slot("y").clear();
		}, (c, root, image) -> assertEquals(0, root.selectAll(".element-shape").size()));
		// no data in the required data set; no entry in the required slot
		assertEquals(Arrays.asList(109, 110), errors);
	}
}
