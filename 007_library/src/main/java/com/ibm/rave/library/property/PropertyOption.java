package com.ibm.rave.library.property;

/**
 * One offered value of a property, with the label shown for it.
 */
public interface PropertyOption<T> {

	T value();

	T id();

	String label();
}
