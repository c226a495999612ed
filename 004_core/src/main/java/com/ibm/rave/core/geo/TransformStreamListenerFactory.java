/*
 * Creates TransformStreamListenerImpl instances that wrap an output StreamListener with a map of
 * event handlers keyed by StreamListener's handler names. A factory stores the caller's map itself
 * rather than a copy, and every stream call passes that same map on.
 */
package com.ibm.rave.core.geo;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.geo.DelegatingStreamListener;
import com.ibm.rave.core.internal.geo.TransformStreamListenerImpl;

public final class TransformStreamListenerFactory {

	private OMap<String, DelegatingStreamListener.BaseStreamStateHandler> delegates;
	
	public static TransformStreamListenerFactory create(OMap<String, DelegatingStreamListener.BaseStreamStateHandler> delegates) {
		return new TransformStreamListenerFactory(delegates);
	}
	
	private TransformStreamListenerFactory(OMap<String, DelegatingStreamListener.BaseStreamStateHandler> delegates) {
		this.delegates = delegates;
	}
	
	public TransformStreamListener stream(StreamListener listener) {
		return new TransformStreamListenerImpl(listener, delegates);
	}
	
	/**
	 * Builds a fresh map with a single entry under "point", for a listener that only needs a point
	 * handler.
	 */
	public static TransformStreamListener transformPoint(StreamListener listener, DelegatingStreamListener.StreamPointStateHandler handler) {
		OMap<String, DelegatingStreamListener.BaseStreamStateHandler> delegates = new OMap<String, DelegatingStreamListener.BaseStreamStateHandler>();
		delegates.put(StreamListener.pointHandler, handler);
		return new TransformStreamListenerImpl(listener, delegates);
	}
	
}
