package com.ibm.rave.core.geo;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

/**
 * Factory for plane projectors
 */
@FunctionClass(value = "create")
@SwiftClosure(value = "create")
public interface PointProjectorFactory {

	/**
	 * Factory method to create a point projector
	 * @param params optional factory method parameters
	 * @return point projector
	 */
	PointProjector create(Object... params);

}
