/*
 * Per-node treemap state: the scaled area, the rectangle x, y, dx, dy, and z, the row orientation
 * flag.
 */
package com.ibm.rave.core.layout.treemap;

import com.ibm.rave.core.layout.hierarchy.HierarchyNode;

public class TreemapNode extends HierarchyNode<TreemapNode>{

	public double area = 0.0;
	public Boolean z = null;

	public double x = 0.0;
	public double y = 0.0;
	public double dy = 0.0;
	public double dx = 0.0;

	public TreemapNode() {
	}

}
