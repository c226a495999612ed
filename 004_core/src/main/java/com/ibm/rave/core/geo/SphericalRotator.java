package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * invert is expected to undo rotate for the same rotation.
 */
@FunctionClass(value = "rotate")
public interface SphericalRotator {
	
	/**
	 * Rotation on sphere
	 * 
	 * @param point
	 * @return point
	 */
	public double[] rotate(double[] point);
	
	/**
	 * Inverted rotation on sphere
	 * 
	 * @param point
	 * @return point
	 */
	public double[] invert(double[] point);
	
}
