package com.ibm.rave.core.layout.hierarchy;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;

/**
 * Base of the hierarchy layouts: create(root) sets parent and depth on the caller's tree, gives
 * leaves their value through the value accessor (by default each node keeps its own value),
 * sums the values of inner nodes, sorts children and returns the nodes in pre-order.
 */
public abstract class HierarchyBase<T extends HierarchyNode<T>, S extends HierarchyBase<T, S>> {

	/**
	 * Gives the value of a leaf; index is the node's depth.
	 */
	public interface GetNodeValue<T, S> {
		Object get(S hierarchy, T node, int index);
	}

	private Comparator<T> sort = new Comparator<T>() {
		@Override
		public int compare(T a, T b) {
			return Double.compare(b.value, a.value);
		}
	};

	/**
	 * null leaves all values as they are.
	 */
	GetNodeValue<T, S> value = new GetNodeValue<T, S>() {
		@Override
		public Object get(S hierarchy, T node, int index) {
			return node.value;
		}
	};

	/**
	 * Sets the order of siblings; null keeps the order of the children lists. The default is
	 * descending value.
	 */
	@SuppressWarnings("unchecked")
	public S sort(Comparator<T> c) {
		sort = c;
		return (S) this;
	}

	@SuppressWarnings("unchecked")
	public S value(GetNodeValue<T, S> v) {
		value = v;
		return (S) this;
	}

	public ArrayEx<T> create(T root) {
		ArrayEx<T> nodes = new ArrayEx<T>();
		root.depth = 0;
		visit(root, nodes);
		return nodes;
	}

	private void visit(T node, ArrayEx<T> nodes) {
		nodes.add(node);
		if (node.children != null && node.children.size() > 0) {
			if (value != null) {
				node.value = 0;
			}
			for (T child : node.children) {
				child.parent = node;
				child.depth = node.depth + 1;
				visit(child, nodes);
				if (value != null) {
					node.value += child.value;
				}
			}
			if (sort != null) {
				node.children.sort(sort);
			}
		} else {
			node.children = null;
			if (value != null) {
				node.value = leafValue(node);
			}
		}
	}

	/**
	 * A value that is not a number counts as 0.
	 */
	@SuppressWarnings("unchecked")
	double leafValue(T node) {
		double v = ObjectConverter.toDouble(value.get((S) this, node, node.depth));
		return Double.isNaN(v) ? 0 : v;
	}
}
