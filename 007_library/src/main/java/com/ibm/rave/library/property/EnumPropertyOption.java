package com.ibm.rave.library.property;

import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * id() and value() return the same integer. label() returns the label as given, with no lookup in
 * the messages registry.
 */
public class EnumPropertyOption implements PropertyOption<Integer> {

	final private Integer _value;
	final private String _label;
	private MessagesRegistry _messages;
	
	/**
	 * 
	 * @param value The integer identifying the enum's value.
	 * @param label The label associated with the enum's value.
	 * @param messages The registry of localized messages.
	 */
	public EnumPropertyOption(Integer value, String label, MessagesRegistry messages) {
		_value = value;
		_label = label;
		_messages = messages;
	}

	@Override
	public Integer value() {
		return _value;
	}

	@Override
	public Integer id() {
		return _value;
	}

	@Override
	public String label() {
		return _label;
	}
}
