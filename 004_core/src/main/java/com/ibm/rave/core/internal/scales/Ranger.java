/*
 * Holds the constructor's type string, list of item values, and inner and outer padding in final
 * fields that are set once.
 */
package com.ibm.rave.core.internal.scales;

import java.util.List;

public class Ranger {
	public final String t;
	public final List<Object> a;
	public final double padding;
	public final double outerPadding;
	public Ranger(String inType, List<Object> inItemValues, double inPadding, double inOuterPadding) {
		t = inType;
		a = inItemValues;
		padding = inPadding;
		outerPadding = inOuterPadding;
	}
}
