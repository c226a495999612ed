package com.ibm.rave.core.internal.geo;

/**
 * Projects one rotated [λ, φ] radian point to screen coordinates.
 */
public interface ResamplePointProjector {
	double[] project(double x, double y, double z);
}
