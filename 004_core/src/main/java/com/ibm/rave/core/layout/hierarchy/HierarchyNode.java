package com.ibm.rave.core.layout.hierarchy;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * A node of the hierarchy layouts. Callers build the tree through children (null for a leaf);
 * the layout sets parent and depth and sums the values of inner nodes.
 */
public class HierarchyNode<T extends HierarchyNode<T>> {
	public Object data;
	public ArrayEx<T> children;
	public HierarchyNode<T> parent;
	public int depth;
	public double value;
}
