package com.ibm.rave.core.geo;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * An invertible projection that also carries two parallels; the setter returns the projection so
 * calls can chain.
 */
public interface ConicProjection extends InvertibleProjection
{
	/**
	 * Get the conic parallels, see {@link #parallels(ArrayEx)} for more
	 * information
	 * 
	 * @see #parallels(ArrayEx)
	 */
	public ArrayEx<Double> parallels();

	/**
	 * Set the conic parallels to the given two-element array [parallel1,
	 * parallel2] and return this conic projection.
	 * 
	 * @param parallels
	 *            an array of two parallels
	 */
	public ConicProjection parallels(ArrayEx<Double> parallels);
}
