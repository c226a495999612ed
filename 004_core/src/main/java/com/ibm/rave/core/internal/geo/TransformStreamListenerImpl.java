/*
 * Configures a TransformStreamListener from a map of handlers keyed by callback name. For each key
 * without a handler, the wrapped listener's own method is used instead.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;
import com.ibm.rave.core.internal.collections.OMap;

/**
 * Uses the handler given for each StreamListener key; every callback without a handler passes
 * straight to the output listener.
 */
public class TransformStreamListenerImpl extends TransformStreamListener {

	private final StreamListener out;

	public TransformStreamListenerImpl(StreamListener l, OMap<String, DelegatingStreamListener.BaseStreamStateHandler> d) {
		out = l;
		BaseStreamStateHandler h = d.get(pointHandler);
		// A point handler is cast to StreamPointStateHandler because it takes coordinates; the
		// other callbacks share StreamStateHandler through or.
		setPointDelegate(h != null ? (StreamPointStateHandler) h : l::point);
		setLineStartDelegate(or(d.get(lineStartHandler), l::lineStart));
		setLineEndDelegate(or(d.get(lineEndHandler), l::lineEnd));
		setPolygonStartDelegate(or(d.get(polygonStartHandler), l::polygonStart));
		setPolygonEndDelegate(or(d.get(polygonEndHandler), l::polygonEnd));
		setSphereDelegate(or(d.get(sphereHandler), l::sphere));
	}

	private static StreamStateHandler or(BaseStreamStateHandler h, StreamStateHandler pass) {
		// A handler of the wrong type fails here with a ClassCastException.
		return h != null ? (StreamStateHandler) h : pass;
	}

	public StreamListener getStreamListener() {
		// Returns the wrapped output listener, not this transforming one.
		return out;
	}
}
