package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * create builds a full projection, and getRaw returns its plain point projector.
 */
@FunctionClass(value = "create")
public interface PlaneProjectionFactory {

	/**
	 * function that creates generate projection
	 * @return projection
	 */
	public InvertibleProjection create();
	
	/**
	 * function that creates raw projection method
	 * @return projection function
	 */
	public PointProjector getRaw();
}
