package com.ibm.rave.ext.position.place;

/**
 * A label to place: (x, y) is its baseline start, so the box spans x to x + width and
 * y - height to y. LabelPositioning moves x and y.
 */
public class LabelBox {
	public double x, y, width, height;
}
