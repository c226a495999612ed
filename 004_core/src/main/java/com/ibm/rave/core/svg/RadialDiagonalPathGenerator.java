package com.ibm.rave.core.svg;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.collections.ArrayEx.ArrayValueFunction;
import com.ibm.rave.core.geom.Point;

/**
 * Diagonal in polar coordinates: each point's x is its radius and y its angle (0 at 12 o'clock,
 * clockwise), as for the radial line.
 */
public class RadialDiagonalPathGenerator extends DiagonalPathGenerator {

	private static final ArrayValueFunction<Object, Point> RADIAL = new ArrayValueFunction<Object, Point>() {
		@Override
		public Point getValue(Object input, int index, ArrayEx<Object> array) {
			JSONPoint p = (JSONPoint) input;
			double a = p.y - Math.PI / 2;
			return new Point(p.x * Math.cos(a), p.x * Math.sin(a));
		}
	};

	RadialDiagonalPathGenerator() {
		super(RADIAL);
	}

	static RadialDiagonalPathGenerator createRadialAreaGenerator() {
		return new RadialDiagonalPathGenerator();
	}
}
