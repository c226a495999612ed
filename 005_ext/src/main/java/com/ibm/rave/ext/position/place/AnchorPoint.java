package com.ibm.rave.ext.position.place;

/**
 * The point a label belongs to, with the radius of the mark drawn there.
 */
public class AnchorPoint {
	public double x, y, r;
}
