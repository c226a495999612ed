/*
 * Builds an interpolator that runs between two endpoint values, a and b.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("create")
public interface InterpolatorFactory<T> {
	Interpolator<?> create(T a, T b);
}
