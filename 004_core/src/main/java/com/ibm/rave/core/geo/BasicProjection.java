package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;

/**
 * Coordinates travel as one flat array of alternating x and y values, so the input length is
 * expected to be even.
 */
@FunctionClass("project")
public interface BasicProjection
{
	/**
	 * Given an array, such as [x,y, x1,y2, ...] transform it to a projected
	 * array such as [x',y', x1',y', ...].
	 * 
	 * @param input
	 *            The input array
	 * @return The projected array
	 */
	public ArrayEx<Double> project(ArrayEx<Double> input);

	/**
	 * Returns true if the projection currently supports streaming
	 */
	public boolean supportStreaming();
}
