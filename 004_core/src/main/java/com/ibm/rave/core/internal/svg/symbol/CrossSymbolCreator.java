/*
 * Builds a plus-shaped path from five squares of side 2r, where r = sqrt(size/5)/2, so its area
 * equals size. For size 20, r = 1 and the arms reach ±3.
 */
package com.ibm.rave.core.internal.svg.symbol;

import com.ibm.rave.core.svg.SymbolCreator;

@SuppressWarnings("nls")
public class CrossSymbolCreator implements SymbolCreator {
	@Override
	public String create(double size) {
		double r = Math.sqrt(size / 5) / 2, r2 = 3 * r;
		String s1 = "M" + (-r2) + "," + (-r) + "H" + (-r) + "V" + (-r2) + "H" + r + "V" + (-r);
		String s2 = "H" + r2 + "V" + r + "H" + r + "V" + r2 + "H" + (-r) + "V" + r + "H" + (-r2) + "Z";
		return s1 + s2;
	}
}
