/*
 * A function from a parameter t to the interpolated value of type R.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("interpolate")
@SwiftClosure("interpolate")
public interface Interpolator<R> {
	R interpolate(double t);
}
