package com.ibm.rave.library.framework.internal;

/**
 * Holds a particular position, dimension or size, context free
 */
public class ContextSize {

	/**
	 * Both fields start at 0, so an unset size reads as zero width and height.
	 */
	public double w = 0, h = 0;

}
