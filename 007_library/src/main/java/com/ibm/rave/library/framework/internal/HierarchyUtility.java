package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.layout.hierarchy.HierarchyNode;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

/**
 * Builds a tree of layout nodes from data: one node per datum, with its data, parent, depth and
 * children. A leaf's value is its size, or defaultSize when it has none; an inner node's value is
 * the sum of its children.
 */
public class HierarchyUtility<T extends HierarchyNode<T>>
{
	public interface HUFactory<T>
	{
		T make();
	}

	/**
	 * The root and every node of the tree, root first.
	 */
	public static class HUResult
	{
		public HierarchyNode<?> _root;
		public ArrayEx<Object> _nodes = new ArrayEx<Object>();
	}

	private final HUFactory<T> _factory;

	public HierarchyUtility(HUFactory<T> factory)
	{
		_factory = factory;
	}

	/**
	 * data is the root datum; children gives the list of child data of a datum.
	 */
	public HUResult buildHierarchy(Object data, SingleValueFunction<Object, Object> children, SingleValueFunction<Object, Object> size, double defaultSize)
	{
		HUResult result = new HUResult();
		result._root = make(result, null, data, children, children != null ? children.getValue(data) : null, size, defaultSize);
		return result;
	}

	/**
	 * Every row becomes a leaf under a root without data.
	 */
	public HUResult buildTabular(ArrayEx<Object> rows, SingleValueFunction<Object, Object> size, double defaultSize)
	{
		HUResult result = new HUResult();
		result._root = make(result, null, null, null, rows, size, defaultSize);
		return result;
	}

	private T make(HUResult result, T parent, Object datum, SingleValueFunction<Object, Object> children, Object kids,
			SingleValueFunction<Object, Object> size, double defaultSize)
	{
		T node = _factory.make();
		node.data = datum;
		node.parent = parent;
		node.depth = parent != null ? parent.depth + 1 : 0;
		result._nodes.add(node);
		if (kids instanceof List && ((List<?>) kids).size() > 0)
		{
			node.children = new ArrayEx<T>();
			node.value = 0;
			for (Object kid : (List<?>) kids)
			{
				T child = make(result, node, kid, children, children != null ? children.getValue(kid) : null, size, defaultSize);
				node.children.add(child);
				node.value += child.value;
			}
		}
		else
		{
			Object v = size != null ? size.getValue(datum) : null;
			node.value = v == null || ObjectConverter.isNaN(v) ? defaultSize : ObjectConverter.toDouble(v);
		}
		return node;
	}
}
