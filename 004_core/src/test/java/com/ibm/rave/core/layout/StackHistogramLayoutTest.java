/*
 * Exercises the stack, histogram and bundle layouts on small hand-built inputs and checks the
 * fields each layout writes back into the nodes or bins. Stack series are lists of StackNode
 * points that share x positions, and the point helper fills only x and y.
 */
package com.ibm.rave.core.layout;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;

import org.junit.Test;

public class StackHistogramLayoutTest {

	private static StackNode point(double x, double y) {
		StackNode n = new StackNode();
		n.x = x;
		n.y = y;
		return n;
	}

	@Test
	public void stackPutsEachSeriesOnTheOnesBelow() {
		StackNode a0 = point(0, 1), a1 = point(1, 2), b0 = point(0, 3), b1 = point(1, 4);
		ArrayEx<Object> series = new ArrayEx<Object>(new ArrayEx<StackNode>(a0, a1), new ArrayEx<StackNode>(b0, b1));
		// With the default offset the first series sits on 0 and each later point's y0 is the sum
		// of the y values below it at the same x, so b0.y0 = 1 and b1.y0 = 2.
		Rave.layout.stack().stack(series);
		assertEquals(0, a1.y0, 0);
		assertEquals(1, b0.y0, 0);
		assertEquals(2, b1.y0, 0);
		assertEquals(0, Rave.layout.stack().stack(new ArrayEx<Object>()).size());
	}

	@Test
	public void histogramCountsValuesPerBin() {
		// Two bins over the extent 1..4 each span (4 - 1) / 2 = 1.5; the first bin takes 1 and 2,
		// the second takes 3, 4 and 4, and its y is that count, 3.
		ArrayEx<HistogramLayout.Bin> bins = Rave.layout.histogram().bins(2).histogram(new ArrayEx<Object>(1, 2, 3, 4, 4));
		assertEquals(2, bins.size());
		assertEquals(1, bins.get(0).x, 0);
		assertEquals(1.5, bins.get(0).dx, 0);
		assertEquals(new ArrayEx<Object>(1, 2), bins.get(0));
		assertEquals(3, bins.get(1).size());
		assertEquals(3, bins.get(1).y, 0);
	}

	@Test
	public void bundleRoutesEachLinkUpToTheCommonAncestorAndDownToItsTarget() {
		Node root = new Node(), p1 = new Node(), p2 = new Node(), a = new Node(), b = new Node(), c = new Node();
		p1.parent = root;
		p2.parent = root;
		a.parent = p1;
		b.parent = p1;
		c.parent = p2;
		Link ab = new Link(), ac = new Link();
		ab.source = a;
		ab.target = b;
		ac.source = a;
		ac.target = c;
		// Each path climbs from the source through its parents to the nearest shared ancestor and
		// then descends to the target: a and b share p1, while a and c share only root.
		ArrayEx<ArrayEx<Node>> paths = Rave.layout.bundle().bundle(new ArrayEx<Link>(ab, ac));
		assertEquals(new ArrayEx<Node>(a, p1, b), paths.get(0));
		assertEquals(new ArrayEx<Node>(a, p1, root, p2, c), paths.get(1));
	}

	@Test
	public void silhouetteOffsetCentresEachColumnOnTheTallest() {
		StackNode a0 = point(0, 1), a1 = point(1, 3), b0 = point(0, 1), b1 = point(1, 1);
		ArrayEx<Object> series = new ArrayEx<Object>(new ArrayEx<StackNode>(a0, a1), new ArrayEx<StackNode>(b0, b1));
		// The column totals are 1 + 1 = 2 and 3 + 1 = 4, so each column's base is (4 - total) / 2:
		// 1 for x = 0 and 0 for x = 1.
		Rave.layout.stack().offset("silhouette").stack(series);
		assertEquals(1, a0.y0, 0);
		assertEquals(0, a1.y0, 0);
	}
}
