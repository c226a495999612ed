/*
 * Builds a circle path whose area equals size, using r = sqrt(size/π). Two half-circle arcs go
 * from (0,r) to (0,-r) and back.
 */
package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class CircleSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		double r = Math.sqrt(size / Math.PI), r_ = -r;
		return "M0," + r + "A" + r + "," + r + " 0 1,1 0," + r_ + "A" + r + "," + r + " 0 1,1 0," + r + "Z";
	}
}
