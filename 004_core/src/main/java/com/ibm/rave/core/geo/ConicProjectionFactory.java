package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("create")
public interface ConicProjectionFactory
{

	/**
	 * 
	 * Create a conic projection
	 * 
	 * @return the created conic projection
	 */
	public ConicProjection create();

	/**
	 * Returns the underlying point projector factory rather than a configured projection.
	 */
	public PointProjectorFactory getRaw();

}
