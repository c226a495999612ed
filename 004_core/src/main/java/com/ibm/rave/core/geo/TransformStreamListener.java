/*
 * Delegating stream listener that also exposes the output listener it wraps.
 */
package com.ibm.rave.core.geo;

import com.ibm.rave.core.internal.geo.DelegatingStreamListener;

public abstract class TransformStreamListener extends DelegatingStreamListener{
	
	public abstract StreamListener getStreamListener();
	
}
