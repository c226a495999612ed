package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * Projects spherical coordinates to the plane
 */
@FunctionClass(value = "project")
public interface PointProjector {

	/**
	 * Project the given spherical coordinates [longitude, latitude] to plane
	 * @param lon The longitude angle
	 * @param lat The latitude angle
	 * @return The projected x-y point
	 */
	public double[] project(double lon, double lat);

	/**
	 * True if this projection supports invertion; false otherwise
	 * @return True if this projection supports invertion; false otherwise
	 */
	public boolean supportInversion();

}
