/*
 * Mutable pair of width and height doubles; the no-argument constructor leaves both at zero.
 */
package com.ibm.rave.core.geom;

public class Dim {
	private double w;
	private double h;
	
	public Dim() {
		
	}
	
	public Dim(double w, double h) {
		this.w = w;
		this.h = h;
	}
	
	public final void setWidth(double w) {
		this.w = w;
	}
	
	public final double getWidth() {
		return this.w;
	}
	
	public final void setHeight(double h) {
		this.h = h;
	}
	
	public final double getHeight() {
		return this.h;
	}
}
