/*
 * Builds an equilateral triangle path of area size, since rx² = size/√3 and ry = rx·√3/2. The apex
 * (0,ry) lies below the base at y = -ry in SVG's downward y axis.
 */
package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class TriangleDownSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		double rx = Math.sqrt(size / SymbolCreatorsConstants.r2_svg_symbolSqrt3), ry = rx * SymbolCreatorsConstants.r2_svg_symbolSqrt3 / 2;
		return "M0," + ry + "L" + rx + "," + -ry + " " + (-rx) + "," + -ry + "Z";
	}
}
