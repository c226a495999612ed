package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.StreamListener;

/**
 * Builds listeners that clip planar geometry to the rectangle [x0, x1] × [y0, y1].
 */
public class ClipExtentStreamListenerFactory {

	private final double x0, y0, x1, y1;

	ClipExtentStreamListenerFactory(double x0, double y0, double x1, double y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	public ClipExtentStreamListener stream(StreamListener l) {
		return new ClipExtentStreamListener(x0, y0, x1, y1, l);
	}
}
