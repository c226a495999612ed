package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.StreamListener;

/**
 * Emits the points along a clip edge from one [λ, φ] point to another (radians) in the given
 * direction (1 or -1); null from and to mean the whole edge.
 */
public interface GeoInterpolator {
	void interpolate(double[] from, double[] to, int direction, StreamListener listener);
}
