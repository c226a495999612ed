package com.ibm.rave.core.geo;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * Each no-argument method reads a setting. Its one-argument twin sets that setting and returns the
 * projection for chaining. scale and clipAngle take Object, so the accepted argument types depend
 * on the implementation.
 */
public interface Projection extends StreamingBasicProjection {
	
	/**
	 * Check if the inversion function is supported. True if it's supported and
	 * false otherwise
	 * */
	public abstract boolean supportInversion();
	
	public abstract ArrayEx<Double> rotate();
	public abstract Projection rotate(ArrayEx<Double> angles);
	
	/**
	 * @return the current center setting as [longitude, latitude].
	 */
	public abstract ArrayEx<Double> center();
	
	/**
	 * Sets the center to be a point at (longitude, latitude).
	 */
	public abstract Projection center(ArrayEx<Double> point);
	
	public abstract ArrayEx<Double> translate();
	public abstract Projection translate(ArrayEx<? extends Object> point);
	
	public abstract Double scale();
	public abstract Projection scale(Object size);
	
	public abstract Double clipAngle();
	public abstract Projection clipAngle(Object angle);
	
	public abstract ArrayEx<ArrayEx<Double>> clipExtent();
	public abstract Projection clipExtent(ArrayEx<ArrayEx<Double>> extent);
	
	public abstract Double precision();
	public abstract Projection precision(Double angle);

}
