/*
 * Tests the two tools of the position capability: the drop step, which hides text or rect nodes
 * that overlap earlier ones (with and without a gap), and the annealing label placer, both run to
 * its end and stopped early. The placement tests read their counters and label boxes only after
 * Scenes.run returns, so they rely on every timer batch having run by then.
 */
package com.ibm.rave.ext.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.ext.Scenes;
import com.ibm.rave.ext.position.drop.DropOverlap;
import com.ibm.rave.ext.position.place.AnchorPoint;
import com.ibm.rave.ext.position.place.LabelBox;
import com.ibm.rave.ext.position.place.LabelPositioning;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RavePositionTest {

	@Test
	public void dropHidesLabelsThatOverlapEarlierOnes() {
		Scenes.run(null, root -> {
			RavePosition.init();
			// The first two labels are only 4 px apart in x and y, so their 12px boxes overlap;
			// the third is far from both.
			for (double[] at : new double[][] { { 10, 20 }, { 14, 24 }, { 200, 100 } }) {
				root.append("text").attr("x", at[0]).attr("y", at[1]).style("font", "12px SansSerif").text("Label");
			}
			Selector labels = root.selectAll("text");
			RavePosition position = (RavePosition) Rave.capabilities.extension("position");
			position.drop().remove(false).extent(new Point[] { new Point(0, 0), new Point(400, 300) }).dropOverlap(labels);
			assertNull(labels.get(0).get(0).getAttribute("visibility"));
			// Only the later node of the overlapping pair is hidden; with remove(false) it stays
			// in the scene and gets visibility hidden.
			assertEquals("hidden", labels.get(0).get(1).getAttribute("visibility"));
			assertNull(labels.get(0).get(2).getAttribute("visibility"));
		});
	}

	@Test
	public void dropWithAGapHidesALabelWhoseCentreLiesJustBeyondTheQueryBox() {
		Scenes.run(null, root -> {
			RavePosition.init();
			// The third rect ends at x 165, 15.5 px short of the first rect's left edge and so
			// within the 20 px gap, while its centre at 147.5 lies farther off; the second rect
			// sits alone near the top-right corner.
			for (double[] box : new double[][] { { 180.5, 100, 40, 10 }, { 370, 10, 20, 10 }, { 130, 100, 35, 10 } }) {
				root.append("rect").attr("x", box[0]).attr("y", box[1]).attr("width", box[2]).attr("height", box[3]);
			}
			Selector labels = root.selectAll("rect");
			RavePosition position = (RavePosition) Rave.capabilities.extension("position");
			DropOverlap drop = position.drop().remove(false).extent(new Point[] { new Point(0, 0), new Point(400, 300) });
			drop.setOverlapGap(20);
			drop.dropOverlap(labels);
			assertNull(labels.get(0).get(0).getAttribute("visibility"));
			assertNull(labels.get(0).get(1).getAttribute("visibility"));
			assertEquals("hidden", labels.get(0).get(2).getAttribute("visibility"));
		});
	}

	@Test
	public void placeMovesLabelsApartNearTheirAnchors() {
		List<LabelBox> labels = new ArrayList<LabelBox>();
		List<AnchorPoint> anchors = new ArrayList<AnchorPoint>();
		// Six 40 x 12 labels, each 3 px right of and 2 px below the one before, pile up almost on
		// top of each other, with an anchor of radius 3 at each label's start.
		for (int i = 0; i < 6; i++) {
			LabelBox label = new LabelBox();
			label.x = 100 + 3 * i;
			label.y = 100 + 2 * i;
			label.width = 40;
			label.height = 12;
			labels.add(label);
			AnchorPoint anchor = new AnchorPoint();
			anchor.x = label.x;
			anchor.y = label.y;
			anchor.r = 3;
			anchors.add(anchor);
		}
		double before = overlap(labels);
		int[] ticks = new int[2];
		Scenes.run(null, root -> {
			RavePosition.init();
			((RavePosition) Rave.capabilities.extension("position")).place().label(labels).anchor(anchors).width(400)
					.height(300).numberOfSweeps(500).start().on("tick", (e, a) -> ticks[0]++).on("end", (e, a) -> ticks[1] = e.sweep);
		});
		// 500 sweeps at 50 per batch give 10 ticks, and end reports all 500 sweeps.
		assertEquals(10, ticks[0]);
		assertEquals(500, ticks[1]);
		// The moves are random, so the test asks only for less than half the starting overlap, not
		// for none.
		assertTrue(overlap(labels) < before / 2);
		for (int i = 0; i < 6; i++) {
			LabelBox l = labels.get(i);
			AnchorPoint a = anchors.get(i);
			// The label's centre is (x + 20, y - 6); it must stay within 60 px across and 40 px up
			// or down of its anchor.
			assertTrue(Math.abs(l.x + 20 - a.x) < 60 && Math.abs(l.y - 6 - a.y) < 40);
			// The box spans y - 12 to y, so y >= 12 and y <= 300 keep it inside the 400 x 300
			// area.
			assertTrue(l.x >= 0 && l.x + 40 <= 400 && l.y >= 12 && l.y <= 300);
		}
	}

	/**
	 * Adds the overlap area of every ordered pair of distinct boxes, so each overlapping pair
	 * counts twice; only the comparison with the earlier sum matters.
	 */
	private static double overlap(List<LabelBox> labels) {
		double sum = 0;
		for (LabelBox a : labels) {
			for (LabelBox b : labels) {
				double w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
				double h = Math.min(a.y, b.y) - Math.max(a.y - a.height, b.y - b.height);
				sum += a != b && w > 0 && h > 0 ? w * h : 0;
			}
		}
		return sum;
	}

	@Test
	public void stopEndsTheRunAfterTheCurrentBatch() {
		List<LabelBox> labels = new ArrayList<LabelBox>();
		labels.add(new LabelBox());
		// end[0] starts at -1 so a missing end event shows up; end[1] counts the ticks.
		int[] end = { -1, 0 };
		Scenes.run(null, root -> {
			// The listeners are added after start and still see the first batch, which runs later
			// on the timer.
			LabelPositioning placing = new LabelPositioning().label(labels).width(100).height(100).start();
			placing.on("tick", (e, a) -> {
				end[1]++;
				// Stopping inside the first tick ends the run after that batch, so end reports 50
				// sweeps and no second tick follows.
				placing.stop();
				return null;
			}).on("end", (e, a) -> end[0] = e.sweep);
		});
		assertEquals(50, end[0]);
		assertEquals(1, end[1]);
	}
}
