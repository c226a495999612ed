package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;

/**
 * Builds the clip stage on the sphere: incoming radian points are rotated, clipped and passed on.
 */
public interface ClipStreamListenerFactory {
	TransformStreamListener stream(InvertiblePointProjector rotate, StreamListener l);
}
