package com.ibm.rave.core.geom;

/**
 * A client rectangle in screen space, as returned by SceneNode.getBoundingClientRect(). Note the
 * constructor order: left, right, bottom, top, width, height.
 */
public class NodeRect {
	public final double left;
	public final double right;
	public final double bottom;
	public final double top;
	public final double width;
	public final double height;

	public NodeRect(double left, double right, double bottom, double top, double width, double height) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
