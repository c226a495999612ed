package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class DiamondSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		// ry will be the cartesian distance from center to bottom vertix
		double ry = Math.sqrt(size / (2 * SymbolCreatorsConstants.r2_svg_symbolTan30)), rx = ry * SymbolCreatorsConstants.r2_svg_symbolTan30;
		return "M0," + -ry + "L" + rx + ",0 0," + ry + " " + (-rx) + ",0Z";
	}
}
