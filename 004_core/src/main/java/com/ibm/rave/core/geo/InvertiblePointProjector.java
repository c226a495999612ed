/*
 * A point projector that also maps a projected x, y back.
 */
package com.ibm.rave.core.geo;

public interface InvertiblePointProjector extends PointProjector {
	
	public double[] invert(double x, double y);
	
}
