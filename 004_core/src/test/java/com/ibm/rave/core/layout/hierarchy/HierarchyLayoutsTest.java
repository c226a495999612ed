/*
 * Builds small trees of PackNode, PartitionNode and TreemapNode by reflection and checks the base
 * hierarchy layout together with pack, partition, treemap, tree and cluster. The shared sample
 * tree has leaf values 1, 3 and 5 over two levels, so sums, depths and sizes can be worked out by
 * hand. Every layout writes its results into the nodes it is given, so the tests read fields back
 * from those same objects.
 */
package com.ibm.rave.core.layout.hierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.Layout;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.core.layout.PartitionNode;
import com.ibm.rave.core.layout.cluster.Cluster;
import com.ibm.rave.core.layout.tree.Tree;
import com.ibm.rave.core.layout.treemap.TreemapNode;

import java.util.List;

import org.junit.Test;

public class HierarchyLayoutsTest {

	/**
	 * Builds a node of the given class through its no-argument constructor, sets its value and
	 * wraps its children in an ArrayEx, which is empty for a leaf.
	 */
	@SafeVarargs
	private static <T extends HierarchyNode<T>> T node(Class<T> type, double value, T... children) throws Exception {
		T n = type.getDeclaredConstructor().newInstance();
		n.value = value;
		n.children = new ArrayEx<T>(children);
		return n;
	}

	/**
	 * root { a { a1 = 1, a2 = 3 }, b = 5 }
	 */
	private static <T extends HierarchyNode<T>> T sample(Class<T> type) throws Exception {
		return node(type, 0, node(type, 0, node(type, 1), node(type, 3)), node(type, 5));
	}

	@Test
	public void hierarchySumsValuesSetsDepthsAndSorts() throws Exception {
		PackNode root = sample(PackNode.class);
		PackNode a = root.children.get(0), b = root.children.get(1), a1 = a.children.get(0), a2 = a.children.get(1);
		// The default hierarchy sums values upward (a = 1 + 3 = 4, root = 4 + 5 = 9), sets parent
		// and depth, sorts children by descending value and replaces an empty child list with
		// null, as b shows.
		ArrayEx<PackNode> nodes = Layout.INSTANCE.<PackNode>hierarchy().create(root);
		// Pre-order in the given order; children then sorted by descending value.
		assertEquals(new ArrayEx<PackNode>(root, a, a1, a2, b), nodes);
		assertEquals(9, root.value, 0);
		assertEquals(4, a.value, 0);
		assertSame(a, a1.parent);
		assertEquals(2, a1.depth);
		assertSame(b, root.children.get(0));
		assertNull(b.children);
		// The value accessor gets the depth; a value that is not a number counts as 0.
		Hierarchy<PackNode> h = new Hierarchy<PackNode>().sort(null).value(new HierarchyBase.GetNodeValue<PackNode, Hierarchy<PackNode>>() {
			@Override
			public Object get(Hierarchy<PackNode> hierarchy, PackNode node, int depth) {
				return node == a1 ? "x" : depth;
			}
		});
		h.create(root);
		assertEquals(1 + 2 + 0, root.value, 0);
		a1.value = 7;
		// revalue sums the leaf values already stored: the new 7 for a1, plus 2 and 1 left on a2
		// and b by the previous pass, makes 10.
		HierarchyUtil.revalue(root, new Hierarchy<PackNode>());
		assertEquals(7 + 2 + 1, root.value, 0);
		// A lone root is a leaf holding its own value.
		PackNode single = node(PackNode.class, 3);
		// A root with an empty child list is returned alone and keeps its value of 3.
		assertEquals(1, new Hierarchy<PackNode>().create(single).size());
		assertEquals(3, single.value, 0);
	}

	@Test
	public void packPartitionAndTreemap() throws Exception {
		PackNode pack = sample(PackNode.class);
		// Packing into 100 × 100 centres the root at x = 50 with radius 50, and every circle must
		// lie within its parent's circle.
		List<PackNode> packed = Layout.INSTANCE.pack().size(new double[] { 100, 100 }).create(pack);
		assertEquals(50, pack.x, 1e-9);
		assertEquals(50, pack.r, 1e-9);
		for (PackNode n : packed) {
			if (n.parent != null) {
				PackNode p = (PackNode) n.parent;
				assertTrue(Math.hypot(n.x - p.x, n.y - p.y) + n.r <= p.r + 1e-9);
			}
		}

		PartitionNode part = sample(PartitionNode.class);
		// Widths follow value along x, 90 over a total of 9, or 10 per unit, so b = 50 and a1 =
		// 10; after sorting, b is child 0 and a1 is a's second child; rows are 30 / 3 = 10 tall,
		// so a1 at depth 2 has y = 20.
		Layout.INSTANCE.partition().size(new double[] { 90, 30 }).create(part);
		PartitionNode b = part.children.get(0), a1 = part.children.get(1).children.get(1);
		assertEquals(50, b.dx, 1e-9);
		assertEquals(10, a1.dx, 1e-9);
		assertEquals(20, a1.y, 1e-9);

		TreemapNode map = sample(TreemapNode.class);
		// The area 90 × 100 = 9000 is shared by a value total of 9, about 1000 per unit; each
		// leaf's area must be within 200 of that share, and together the leaves must fill the area
		// exactly.
		ArrayEx<TreemapNode> cells = Layout.INSTANCE.treemap().size(new ArrayEx<Integer>(90, 100)).create(map);
		double area = 0;
		for (TreemapNode n : cells) {
			if (n.children == null) {
				assertEquals(n.value * 1000, n.dx * n.dy, 20 * 10);
				area += n.dx * n.dy;
			}
		}
		assertEquals(9000, area, 1e-9);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void treeAndClusterPositions() throws Exception {
		// root { a { a1, a2 }, b { b1, b2 } }: cousins a2 and b1 end 2 apart, siblings 1 apart.
		PartitionNode root = node(PartitionNode.class, 0, sample(PartitionNode.class).children.get(0), sample(PartitionNode.class).children.get(0));
		Tree<PartitionNode> tree = Layout.INSTANCE.tree();
		// The leaf gaps of 1, 2 and 1 units put the leaves at 10, 20, 40 and 50 across a width of
		// 60, each parent sits centred over its children (a at 15, root at 30), and the two levels
		// below the root split the height of 100 into steps of 50.
		tree.size(new double[] { 60, 100 }).create(root);
		PartitionNode a = root.children.get(0), b = root.children.get(1);
		assertEquals(30, root.x, 1e-9);
		assertEquals(0, root.y, 0);
		assertEquals(15, a.x, 1e-9);
		assertEquals(50, a.y, 1e-9);
		assertEquals(10, a.children.get(0).x, 1e-9);
		assertEquals(20, a.children.get(1).x, 1e-9);
		assertEquals(40, b.children.get(0).x, 1e-9);
		assertEquals(50, b.children.get(1).x, 1e-9);
		assertEquals(100, b.children.get(1).y, 1e-9);
		// Children keep their order and values are left alone.
		assertEquals(1, a.children.get(0).value, 0);

		PartitionNode croot = sample(PartitionNode.class);
		Cluster<PartitionNode> cluster = Layout.INSTANCE.cluster();
		// Cluster puts every leaf on the bottom edge, so b, a child of the root, still has y =
		// 100; the leaves a1, a2 and b, with gaps 1 and 2, land at 10, 20 and 40 across 50, and
		// each parent takes the mean of its children's x, so root = (15 + 40) / 2 = 27.5.
		cluster.size(new double[] { 50, 100 }).create(croot);
		PartitionNode ca = croot.children.get(0);
		assertEquals(27.5, croot.x, 1e-9);
		assertEquals(0, croot.y, 0);
		assertEquals(15, ca.x, 1e-9);
		assertEquals(50, ca.y, 1e-9);
		assertEquals(10, ca.children.get(0).x, 1e-9);
		assertEquals(20, ca.children.get(1).x, 1e-9);
		assertEquals(40, croot.children.get(1).x, 1e-9);
		assertEquals(100, croot.children.get(1).y, 1e-9);

		// A single node sits in the middle of the top edge.
		PartitionNode single = node(PartitionNode.class, 0);
		// The size set earlier is kept, so a lone node sits at half the width: 60 / 2 = 30 for the
		// tree and 50 / 2 = 25 for the cluster.
		tree.create(single);
		assertEquals(30, single.x, 1e-9);
		cluster.create(single);
		assertEquals(25, single.x, 1e-9);
		assertEquals(0, single.y, 0);
	}
}
