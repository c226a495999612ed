/*
 * Mutable segment from point A to point B; ClipLine replaces these ends in place.
 */
package com.ibm.rave.core.geom;

public class Line {
	private PointStruct a;
	private PointStruct b;
	
	public Line(PointStruct a, PointStruct b) {
		this.a = a;
		this.b = b;
	}
	
	public final PointStruct getA() {
		return this.a;
	}
	
	public final void setA(PointStruct a) {
		this.a = a;
	}
	
	public final PointStruct getB() {
		return this.b;
	}
	
	public final void setB(PointStruct b) {
		this.b = b;
	}
}
