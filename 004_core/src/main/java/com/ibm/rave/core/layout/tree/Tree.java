package com.ibm.rave.core.layout.tree;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.XYNode;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidy tree layout (Reingold-Tilford, in Buchheim's linear time form): parents centred over their
 * children, subtrees packed as close as their separation allows (1 between siblings, 2 between
 * cousins). x spans the width of the size, y is the depth scaled so the deepest level is at the
 * height. Children keep their order and values are not computed.
 */
public class Tree<T extends XYNode<T>> extends HierarchyBase<T, Tree<T>> {

	private double[] size = { 1, 1 };

	public Tree() {
		sort(null);
		value(null);
	}

	public Tree<T> size(double[] s) {
		size = s;
		return this;
	}

	/**
	 * Walk state of one node: z is its preliminary x, m the modifier passed to its subtree, c and
	 * s the pending change and shift, t the thread to the next contour node, a its ancestor
	 * pointer, i its index among siblings.
	 */
	private final class W {
		final T node;
		final W parent;
		final List<W> children = new ArrayList<W>();
		final int i;
		W a = this, ancestor, t;
		double z, m, c, s;

		W(T node, W parent, int i) {
			this.node = node;
			this.parent = parent;
			this.i = i;
			if (node != null && node.children != null) {
				for (T child : node.children) {
					children.add(new W(child, this, children.size()));
				}
			}
		}
	}

	private static double separation(XYNode<?> a, XYNode<?> b) {
		return a.parent == b.parent ? 1 : 2;
	}

	@Override
	public ArrayEx<T> create(T root) {
		ArrayEx<T> nodes = super.create(root);
		W dummy = new W(null, null, 0), top = new W(root, dummy, 0);
		dummy.children.add(top);
		// The dummy parent's modifier moves the root to x = 0.
		firstWalk(top);
		dummy.m = -top.z;
		secondWalk(top);
		T left = root, right = root, bottom = root;
		for (T node : nodes) {
			if (node.x < left.x) left = node;
			if (node.x > right.x) right = node;
			if (node.depth > bottom.depth) bottom = node;
		}
		double tx = separation(left, right) / 2 - left.x, kx = size[0] / (right.x + separation(right, left) / 2 + tx);
		double ky = size[1] / (bottom.depth == 0 ? 1 : bottom.depth);
		for (T node : nodes) {
			node.x = (node.x + tx) * kx;
			node.y = node.depth * ky;
		}
		return nodes;
	}

	private void firstWalk(W v) {
		for (W child : v.children) {
			firstWalk(child);
		}
		List<W> siblings = v.parent.children;
		W w = v.i > 0 ? siblings.get(v.i - 1) : null;
		if (!v.children.isEmpty()) {
			shift(v);
			double mid = (v.children.get(0).z + v.children.get(v.children.size() - 1).z) / 2;
			if (w != null) {
				v.z = w.z + separation(v.node, w.node);
				v.m = v.z - mid;
			} else {
				v.z = mid;
			}
		} else if (w != null) {
			v.z = w.z + separation(v.node, w.node);
		}
		v.parent.ancestor = apportion(v, w, v.parent.ancestor != null ? v.parent.ancestor : siblings.get(0));
	}

	private void secondWalk(W v) {
		v.node.x = v.z + v.parent.m;
		v.m += v.parent.m;
		for (W child : v.children) {
			secondWalk(child);
		}
	}

	private W left(W v) {
		return v.children.isEmpty() ? v.t : v.children.get(0);
	}

	private W right(W v) {
		return v.children.isEmpty() ? v.t : v.children.get(v.children.size() - 1);
	}

	/**
	 * Moves the subtree of v right until its left contour clears the right contour of the
	 * subtrees of its left siblings, spreading the shift over the siblings between.
	 */
	private W apportion(W v, W w, W ancestor) {
		if (w == null) {
			return ancestor;
		}
		W vip = v, vop = v, vim = w, vom = v.parent.children.get(0);
		double sip = vip.m, sop = vop.m, sim = vim.m, som = vom.m;
		while (true) {
			vim = right(vim);
			vip = left(vip);
			if (vim == null || vip == null) {
				break;
			}
			vom = left(vom);
			vop = right(vop);
			vop.a = v;
			double shift = vim.z + sim - vip.z - sip + separation(vim.node, vip.node);
			if (shift > 0) {
				move(vim.a.parent == v.parent ? vim.a : ancestor, v, shift);
				sip += shift;
				sop += shift;
			}
			sim += vim.m;
			sip += vip.m;
			som += vom.m;
			sop += vop.m;
		}
		if (vim != null && right(vop) == null) {
			vop.t = vim;
			vop.m += sim - sop;
		}
		if (vip != null && left(vom) == null) {
			vom.t = vip;
			vom.m += sip - som;
			ancestor = v;
		}
		return ancestor;
	}

	private void move(W wm, W wp, double shift) {
		double change = shift / (wp.i - wm.i);
		wp.c -= change;
		wp.s += shift;
		wm.c += change;
		wp.z += shift;
		wp.m += shift;
	}

	private void shift(W v) {
		double shift = 0, change = 0;
		for (int i = v.children.size() - 1; i >= 0; i--) {
			W w = v.children.get(i);
			w.z += shift;
			w.m += shift;
			shift += w.s + (change += w.c);
		}
	}
}
