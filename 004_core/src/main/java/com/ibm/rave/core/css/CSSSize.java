package com.ibm.rave.core.css;

/**
 * A CSS length: a number and its unit.
 */
public class CSSSize {

	public double value;
	public CSSUnit unit;

	public CSSSize(double value, CSSUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	/**
	 * The CSS text, e.g. "12px" or "1.5em"; whole numbers print without a fraction.
	 */
	@Override
	public String toString() {
		return (value == (long) value ? String.valueOf((long) value) : String.valueOf(value)) + unit.suffix;
	}
}
