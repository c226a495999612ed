package com.ibm.rave.core.geom;

/**
 * A zoom view: centre x, centre y and visible width (z).
 */
public class Point3 {
	private final double x;
	private final double y;
	private final double z;

	public Point3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
