package com.ibm.rave.core.internal.globalization;

/**
 * Replaces the digits of a text by those of another script.
 */
public abstract class AbstractNumericShaper {
	public abstract String shape(String text);
}
