package com.ibm.rave.ext.internal.layout.bubble;

import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.layout.PackNode;

/**
 * A way of packing the children of one node around the origin; BubbleLayout runs it for every
 * node, children first.
 */
public abstract class BubblePackLayoutMethod {

	/**
	 * Sets the x, y (relative to the node) of the node's children and the node's enclosing r.
	 */
	public abstract void pack(PackNode root);

	/** Euclidean distance between two points. */
	protected static double distance(Point a, Point b) {
		double dx = a.getX() - b.getX(), dy = a.getY() - b.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}
}
