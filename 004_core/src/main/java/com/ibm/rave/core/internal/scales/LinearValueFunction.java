package com.ibm.rave.core.internal.scales;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.interpolate.InterpolatorFactory;

import java.util.List;

/**
 * uninterpolate turns a domain value into a parameter, and interpolate turns that parameter into a
 * range value. Bilinear and Polylinear both follow this contract.
 */
@FunctionClass("getValue")
@SwiftClosure("getValue")
public interface LinearValueFunction {
	/**
	 * Create a reusable closure that maps the domain values to the range values.
	 * 
	 * @param domain
	 *            Data values
	 * @param range
	 *            Output values
	 */
	public SingleValueFunction<Object, Object> getValue(List<Object> domain, List<Object> range,
			InterpolatorFactory<Object> uninterpolate, InterpolatorFactory<Object> interpolate);
}
