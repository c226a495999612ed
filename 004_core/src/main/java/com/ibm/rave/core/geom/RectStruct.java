/*
 * The constructor stores its four arguments in the same-named fields unchecked, so negative or NaN
 * sizes are kept.
 */
package com.ibm.rave.core.geom;

/**
 * Mutable rectangle with public fields.
 */
public class RectStruct {
	public double x;
	public double y;
	public double width;
	public double height;

	public RectStruct(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
