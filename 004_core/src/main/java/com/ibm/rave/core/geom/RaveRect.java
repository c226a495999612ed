/*
 * Holds a box's corner and size in public, mutable fields; each getter returns whatever its field
 * holds at call time, so direct writes show through them.
 */
package com.ibm.rave.core.geom;

/**
 * A bounding box, as returned by SceneNode.getBBox().
 */
public class RaveRect {
	public double x;
	public double y;
	public double width;
	public double height;

	public RaveRect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
