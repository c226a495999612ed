/*
 * Wraps one Number as a property option whose value and id are that number and whose label is its
 * string form.
 */
package com.ibm.rave.library.property;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class NumberPropertyOption implements PropertyOption<Number> {

	private final Number _value;

	public NumberPropertyOption(Number value) {
		_value = value;
	}

	@Override
	public Number value() {
		return _value;
	}
	
	@Override
	public Number id() {
		return _value;
	}
	
	@Override
	public String label() {
		return ObjectConverter.toString(_value);
	}
}
