/*
 * Tests the chord chart built from source, target and two value columns. It checks group labels,
 * each group's share of the ring, chord counts, tick labels, group colours from a second data set,
 * ids that appear only as targets, and a small 140-pixel chart. The helper spans turns each group
 * path's start and end points back into angles, so arc sizes are compared as ratios without
 * knowing the radius.
 */
package com.ibm.rave.bundles.chordBundle;

import static com.ibm.rave.bundles.Charts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.Controller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChordBundleTest {

	/** Each pair in both directions, so that sources and targets come in the same order. */
	static final String FLOWS = "from,to,out,in;Ann,Ann,0,0;Ann,Bob,10,5;Ann,Cat,6,8;Bob,Ann,5,10;Bob,Bob,0,0;Bob,Cat,4,9;"
			+ "Cat,Ann,8,6;Cat,Bob,9,4;Cat,Cat,0,0";

	/** The angle of each group arc, from its start and end points. */
	static List<Double> spans(Selector svg) {
		List<Double> spans = new ArrayList<Double>();
		svg.selectAll(".groupPath").each((node, d, i, j) -> {
			// The path starts with M. After dropping it and splitting on A, L, Z, spaces and
			// commas, p[0] and p[1] are the start point. The A command then takes seven numbers
			// (rx, ry, rotation, two flags, x, y), which puts the arc's end point in p[7] and
			// p[8].
			String[] p = ((String) node.getAttribute("d")).substring(1).split("[ALZ ,]+");
			// atan2(x, -y) measures the angle clockwise from the top, because SVG's y axis points
			// down.
			double a = Math.atan2(Double.parseDouble(p[0]), -Double.parseDouble(p[1]));
			double b = Math.atan2(Double.parseDouble(p[7]), -Double.parseDouble(p[8]));
			// Adding 4π before the modulo keeps the result positive. A start at 350° and an end at
			// 10° give -340° + 720°, which is 20° after the modulo.
			spans.add((b - a + 4 * Math.PI) % (2 * Math.PI));
		});
		return spans;
	}

	@Test
	public void groupsArcRingAndChordsFromSourceTargetValueRows() {
		Charts.chart("chord", c -> {
			Charts.data(c, "chord", Charts.rows(FLOWS), "source=from", "target=to", "sourceValue=out", "targetValue=in");
			c.property("tickvalues", true).property("tickStepAdjuster", 1);
		}, (c, svg, image) -> {
			assertEquals(List.of("Ann", "Bob", "Cat"), texts(svg.selectAll(".element-label *")));
			// each group's arc follows the total of its row: 16, 9 and 17 of 42
			List<Double> spans = spans(svg);
			// The totals are the out values summed per source: Ann 0+10+6, Bob 5+0+4 and Cat
			// 8+9+0. Dividing by Ann's 16 gives the angle per unit, so the check does not depend
			// on the ring's total sweep.
			double unit = spans.get(0) / 16;
			assertEquals(9 * unit, spans.get(1), 1e-6);
			assertEquals(17 * unit, spans.get(2), 1e-6);
			// Three chords, matching the three pairs of different ids in FLOWS.
			assertEquals(3, svg.selectAll(".chord").size());
			// tick values of Ann's arc, as whole numbers
			List<String> ticks = texts(svg.select(".groupTicks").selectAll("text"));
			// Ticks drawn without text are dropped, so only the labelled ticks are compared.
			ticks.removeIf(t -> "".equals(t));
			assertEquals(List.of("0", "5", "10", "15"), ticks);
		});
	}

	@Test
	public void groupRowsGiveTheGroupColours() {
		Charts.chart("chord", c -> {
			Charts.data(c, "chord", Charts.rows(FLOWS), "source=from", "target=to", "sourceValue=out", "targetValue=in");
			// Ann and Cat share the team red, so their group fills must match while Bob's differs.
			Charts.data(c, "group", Charts.rows("name,team;Ann,red;Bob,blue;Cat,red"), "label=name", "color=team");
		}, (c, svg, image) -> {
			List<SceneNode> groups = svg.selectAll(".groupPath").get(0);
			assertEquals(groups.get(0).getStyle("fill"), groups.get(2).getStyle("fill"));
			assertNotEquals(groups.get(0).getStyle("fill"), groups.get(1).getStyle("fill"));
		});
	}

	@Test
	public void anIdSeenOnlyAsATargetStillGetsItsGroup() {
		Charts.chart("chord", c -> Charts.data(c, "chord", Charts.rows("from,to,out,in;Ann,Bob,5,5;Bob,Cat,3,3"), "source=from", "target=to",
				"sourceValue=out", "targetValue=in"), (c, svg, image) -> {
					// Cat never appears in the from column, yet it still gets a labelled group.
					assertEquals(List.of("Ann", "Bob", "Cat"), texts(svg.selectAll(".element-label *")));
					List<Double> spans = spans(svg);
					// Ann only sends 5, Bob receives 5 and sends 3, and Cat only receives 3. The
					// spans must therefore stand as 5 : 8 : 3.
					assertEquals(8 * spans.get(0) / 5, spans.get(1), 1e-6);
					assertEquals(3 * spans.get(0) / 5, spans.get(2), 1e-6);
					// Two chords, one for each row.
					assertEquals(2, svg.selectAll(".chord").size());
				});
	}

	@Test
	public void aSmallChartStillDrawsTheGroupArcs() {
		Charts.scene(root -> {
			Controller c = BundleLookup.getBundle("rave-library-chord").create();
			Charts.data(c, "chord", Charts.rows(FLOWS), "source=from", "target=to", "sourceValue=out", "targetValue=in");
			// The group's 140px width and height style sets the small drawing size before render.
			c.node(root.append("g").style("width", "140px").style("height", "140px"));
			c.render();
		}, (c, svg, image) -> {
			assertEquals(3, svg.selectAll(".groupPath").size());
			// Each group path must still contain an A command, so every group is drawn with an arc
			// at this size.
			svg.selectAll(".groupPath").each((node, d, i, j) -> assertTrue(String.valueOf(node.getAttribute("d")).contains("A")));
		});
	}
}
