/*
 * Holds tan 30° and √3, which the diamond and triangle symbol creators share.
 */
package com.ibm.rave.core.internal.svg.symbol;

public interface SymbolCreatorsConstants {
	public double r2_svg_symbolTan30 = Math.tan(Math.PI / 6);
	
	public double r2_svg_symbolSqrt3 = Math.sqrt(3);
}
