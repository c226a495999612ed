package com.ibm.rave.core.layout.cluster;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.XYNode;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;

/**
 * Cluster (dendrogram) layout: leaves side by side at the bottom (1 apart between siblings, 2
 * between cousins), each parent centred over its children and one level above the highest of
 * them. x spans the width of the size and y runs from the root (0) to the leaves (the height).
 * Children keep their order and values are not computed.
 */
public class Cluster<T extends XYNode<T>> extends HierarchyBase<T, Cluster<T>> {

	private double[] size = { 1, 1 };
	private T previous;
	private double x;

	public Cluster() {
		sort(null);
		value(null);
	}

	public Cluster<T> size(double[] s) {
		size = s;
		return this;
	}

	private static double separation(XYNode<?> a, XYNode<?> b) {
		return a.parent == b.parent ? 1 : 2;
	}

	@Override
	public ArrayEx<T> create(T root) {
		ArrayEx<T> nodes = super.create(root);
		previous = null;
		x = 0;
		place(root);
		T left = root, right = root;
		while (left.children != null) left = left.children.get(0);
		while (right.children != null) right = right.children.get(right.children.size() - 1);
		double x0 = left.x - separation(left, right) / 2, x1 = right.x + separation(right, left) / 2, top = root.y;
		for (T node : nodes) {
			node.x = (node.x - x0) / (x1 - x0) * size[0];
			node.y = (1 - (top != 0 ? node.y / top : 1)) * size[1];
		}
		previous = null;
		return nodes;
	}

	/**
	 * Post-order: leaves get the next x and height 0, parents the mean x and 1 + the highest
	 * child.
	 */
	private void place(T node) {
		if (node.children != null) {
			double sum = 0, max = 0;
			for (T child : node.children) {
				place(child);
				sum += child.x;
				max = Math.max(max, child.y);
			}
			node.x = sum / node.children.size();
			node.y = 1 + max;
		} else {
			node.x = previous != null ? x += separation(node, previous) : 0;
			node.y = 0;
			previous = node;
		}
	}
}
