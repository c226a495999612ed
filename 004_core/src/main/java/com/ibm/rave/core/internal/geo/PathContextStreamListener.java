/*
 * A stream listener that also returns a result and takes a point radius.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.StreamListener;

public interface PathContextStreamListener extends StreamListener {

	Object result();

	PathContextStreamListener pointRadius(double d);

}
