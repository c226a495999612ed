/*
 * Checks the bubble and fill layouts, each fetched with Rave.layout.extension after
 * RaveLayout.init has registered them. The bubble test builds a small tree and checks that every
 * child lies inside its parent and that siblings do not overlap, for both packing methods. The
 * fill tests use the grid method: one checks that cells that do not fit go to the error callback,
 * the other that the default cell size is worked out again from later size, column and row
 * settings.
 */
package com.ibm.rave.ext.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.ext.layout.bubble.BubbleLayout;
import com.ibm.rave.ext.layout.fill.FillLayout;
import com.ibm.rave.ext.layout.fill.FillNode;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaveLayoutTest {

	@BeforeClass
	public static void register() {
		// A second init call must report true as well.
		assertTrue(RaveLayout.init());
		assertTrue(RaveLayout.init());
	}

	/**
	 * Without children the node keeps null children, so it is a leaf.
	 */
	private static PackNode node(double value, PackNode... children) {
		PackNode node = new PackNode();
		node.value = value;
		if (children.length > 0) {
			node.children = new ArrayEx<PackNode>(children);
		}
		return node;
	}

	@Test
	public void bubblePacksChildrenApartInsideTheParentForBothMethods() {
		for (String method : new String[] { BubbleLayout.CIRCLE, BubbleLayout.SQUARE }) {
			// One inner node with two leaves plus three more leaves: 1 + 1 + 2 + 3 = 7 nodes, all
			// of which create must return.
			PackNode root = node(0, node(0, node(10), node(20)), node(30), node(15), node(5));
			BubbleLayout layout = ((BubbleLayout) Rave.layout.extension("bubble")).method(method).size(new double[] { 200, 100 });
			assertEquals(7, layout.create(root).size());
			// The root's diameter must fit the smaller side of the 200 × 100 size, with a small
			// rounding tolerance.
			assertTrue(2 * root.r <= 100.001);
			for (PackNode parent : Arrays.asList(root, root.children.get(0))) {
				for (PackNode a : parent.children) {
					// A child lies inside its parent when the distance between centres plus the
					// child's radius is at most the parent's radius.
					assertTrue(method, dist(a, parent) + a.r <= parent.r + 1e-6);
					for (PackNode b : parent.children) {
						// Siblings may overlap by at most 0.02, since the packing is numeric.
						assertTrue(method, a == b || dist(a, b) >= a.r + b.r - 0.02);
					}
				}
			}
		}
	}

	private static double dist(PackNode a, PackNode b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@Test
	public void fillPlacesCellsInTheBoxAndReportsTheRest() {
		ArrayEx<FillNode> nodes = new ArrayEx<FillNode>();
		for (int i = 0; i < 8; i++) {
			nodes.add(new FillNode());
		}
		final ArrayEx<FillNode> rejected = new ArrayEx<FillNode>();
		@SuppressWarnings("unchecked")
		FillLayout<FillNode> fill = ((FillLayout<FillNode>) Rave.layout.extension("fill")).size(new double[] { 100, 40 })
				.method(FillLayout.GRID).cellSize(o -> {
					o.width = 30;
					o.height = 20;
				}).error((x, y, data) -> rejected.addAll(data));
		ArrayEx<FillNode> placed = fill.layout(nodes);
		// 3 columns of 30 fit in 100, 2 rows of 20 in 40
		assertEquals(6, placed.size());
		for (FillNode n : placed) {
			assertTrue(n.x >= 0 && n.x + n.width <= 100 && n.y >= 0 && n.y + n.height <= 40);
		}
		assertEquals(2, rejected.size());
		assertFalse(placed.contains(rejected.get(0)) || placed.contains(rejected.get(1)));
	}

	@Test
	public void fillDefaultCellSizeFollowsLaterSettings() {
		ArrayEx<FillNode> nodes = new ArrayEx<FillNode>();
		for (int i = 0; i < 8; i++) {
			nodes.add(new FillNode());
		}
		@SuppressWarnings("unchecked")
		FillLayout<FillNode> fill = ((FillLayout<FillNode>) Rave.layout.extension("fill")).size(new double[] { 100, 40 })
				.method(FillLayout.GRID).columns(4).rows(2);
		FillNode cell = fill.layout(nodes).get(0);
		// With 4 columns and 2 rows in 100 × 40, each cell is 100 / 4 = 25 wide and 40 / 2 = 20
		// high.
		assertEquals(25, cell.width, 0);
		assertEquals(20, cell.height, 0);
		cell = fill.size(new double[] { 200, 80 }).layout(nodes).get(0);
		// Changing the size alone gives 200 / 4 = 50 by 80 / 2 = 40, so the default cell size is
		// not fixed when the layout is set up.
		assertEquals(50, cell.width, 0);
		assertEquals(40, cell.height, 0);
		// no counts: one cell takes the whole size
		cell = fill.columns(0).rows(0).layout(nodes).get(0);
		assertEquals(200, cell.width, 0);
		assertEquals(80, cell.height, 0);
	}
}
