package com.ibm.rave.core.geo;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * A projection that also offers invert, the reverse of projecting a point.
 */
public interface InvertibleProjection extends Projection {

	/**
	 * Given a projected point <code>[x, y]</code>, returns the corresponding
	 * position before projection.
	 * */
	public abstract ArrayEx<Double> invert(ArrayEx<Double> xy);

}
