package com.ibm.rave.core.layout.hierarchy;

/**
 * Walks of a laid-out tree.
 */
public final class HierarchyUtil {

	public interface Visitor<T> {
		void visit(T node);
	}

	private HierarchyUtil() {
	}

	/**
	 * Visits the children (in order) before their parent.
	 */
	public static <T extends HierarchyNode<T>> void visitAfter(T root, Visitor<T> v) {
		if (root.children != null) {
			for (T child : root.children) {
				visitAfter(child, v);
			}
		}
		v.visit(root);
	}

	/**
	 * Recomputes the values of the tree with the layout's value accessor: leaves from the
	 * accessor, inner nodes as the sum of their children.
	 */
	public static <T extends HierarchyNode<T>, S extends HierarchyBase<T, S>> void revalue(T root, HierarchyBase<T, S> h) {
		if (h.value == null) {
			return;
		}
		if (root.children != null) {
			root.value = 0;
			for (T child : root.children) {
				revalue(child, h);
				root.value += child.value;
			}
		} else {
			root.value = h.leafValue(root);
		}
	}
}
