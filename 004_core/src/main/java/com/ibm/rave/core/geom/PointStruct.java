/*
 * Mutable x, y point whose public fields are read and written directly.
 */
package com.ibm.rave.core.geom;

public class PointStruct {
	public double x;
	public double y;
	
	public PointStruct(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
