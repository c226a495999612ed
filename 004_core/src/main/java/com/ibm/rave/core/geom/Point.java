package com.ibm.rave.core.geom;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * A mutable 2-D point read through getters; subclassed by touch points.
 */
public class Point {
	private double x;
	private double y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	/** "x,y", the form path strings are built from. */
	@Override
	public String toString() {
		return ObjectConverter.toString(x) + "," + ObjectConverter.toString(y);
	}
}
