/*
 * Builds an equilateral triangle path of area size, using the same rx and ry as the downward
 * triangle. The apex (0,-ry) sits above the base at y = ry; for size √3, rx = 1.
 */
package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class TriangleUpSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		double rx = Math.sqrt(size / SymbolCreatorsConstants.r2_svg_symbolSqrt3), ry = rx * SymbolCreatorsConstants.r2_svg_symbolSqrt3 / 2;
		return "M0," + -ry + "L" + rx + "," + ry + " " + (-rx) + "," + ry + "Z";
	}
}
