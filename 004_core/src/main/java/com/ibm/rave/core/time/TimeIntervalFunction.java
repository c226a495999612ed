/*
 * Single-method view of an interval as a function from a date to its floored boundary.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value="getValue",contextInvocation=false)
@SwiftClosure(value="getValue")
public interface TimeIntervalFunction{
	public IDate getValue(IDate date);
}
