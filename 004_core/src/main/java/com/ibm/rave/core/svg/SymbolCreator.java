package com.ibm.rave.core.svg;

/**
 * Makes the path of one symbol shape, centred on the origin, for a given area.
 */
public interface SymbolCreator {
	String create(double size);
}
