/*
 * Single-method callback that builds a Projection from any arguments.
 */
package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value = "mutate")
@SwiftClosure(value = "mutate")
public interface ProjectionMutator {
	
	public Projection mutate(Object... params);
	
}
