/*
 * Exposes a hierarchy layout node's data as bundle data, either directly or wrapped in a
 * one-element list.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.hierarchy.HierarchyNode;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class HierarchyBundleDatum<T extends HierarchyNode<T>> implements BundleDatum {

	/**
	 * Both accessors read data from this node, so it needs to be set before they are called.
	 */
	public T _hierarchyNode;

	@Override
	public Object originalData() {
		return _hierarchyNode.data;
	}

	@Override
	public List<Object> originalDataList() {
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_hierarchyNode.data);
		return list;
	}
}
