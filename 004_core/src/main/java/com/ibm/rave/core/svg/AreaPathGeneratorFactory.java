package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.util.Identity;
import com.ibm.rave.core.selector.ValueFunction;

@FunctionClass("getValue")
public class AreaPathGeneratorFactory {
	public AreaPathGeneratorFactory() {

	}

	/**
	 * Creates and returns a new 2D area path generator, using the default x, y,
	 * x0, y0 and interpolation.
	 * 
	 * x0: x y0: 0 x1: x y1: y
	 * 
	 * @returns {AreaPathGenerator}
	 */
	public AreaPathGenerator getValue() {
		// The plain area uses Identity.create() as its projection. The radial variant is built
		// separately in radial().
		ValueFunction<Object, ArrayEx<?>> identity = Identity.create();
		return new AreaPathGenerator(identity);
	}

	/**
	 * Creates and returns a new radial area path generator.
	 * 
	 * @returns {RadialAreaPathGenerator}
	 */
	public RadialAreaPathGenerator radial() {
		return RadialAreaPathGenerator.createRadialAreaGenerator();
	}
}
