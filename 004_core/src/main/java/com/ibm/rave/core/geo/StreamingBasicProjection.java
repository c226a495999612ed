package com.ibm.rave.core.geo;

/**
 * A projection that can also transform a geometry stream for a listener.
 */
public interface StreamingBasicProjection extends BasicProjection {
	/**
	 * Returns a projection stream for the given output listener.
	 * 
	 * @param listener the stream listener that receives the projected geometry
	 */
	TransformStreamListener stream(StreamListener listener);
}
