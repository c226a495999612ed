/*
 * Builds an axis-aligned square path of side sqrt(size), centred on the origin. For size 16, the
 * corners lie at ±2.
 */
package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class SquareSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		double r = Math.sqrt(size) / 2, r_ = -r;
		return "M" + r_ + "," + r_ + "L" + r + "," + r_ + " " + r + "," + r + " " + r_ + "," + r + "Z";
	}
}
