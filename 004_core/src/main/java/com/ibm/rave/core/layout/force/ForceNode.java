package com.ibm.rave.core.layout.force;

/**
 * A node of the force layout. x and y start as NaN (unset): the layout then places the node
 * next to a linked neighbour, or at random. px and py hold the previous position.
 */
public class ForceNode {
	public int index;
	public double x = Double.NaN;
	public double y = Double.NaN;
	public double px = Double.NaN;
	public double py = Double.NaN;
	/**
	 * Non-zero pins the node at (px, py).
	 */
	public int fixed;
	/**
	 * The number of links at this node.
	 */
	public int weight;
	public Object data;
}
