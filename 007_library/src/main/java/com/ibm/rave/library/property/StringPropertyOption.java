package com.ibm.rave.library.property;

import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * The string is both the id and the value. The label is looked up in the messages registry on
 * every call.
 */
public class StringPropertyOption implements PropertyOption<String> {

	private final String _value;
	private final String _label;
	private final MessagesRegistry _messages;

	public StringPropertyOption(String value, String label, MessagesRegistry messages) {
		_value = value;
		_label = label;
		_messages = messages;
	}

	@Override
	public String value() {
		return _value;
	}

	@Override
	public String id() {
		return _value;
	}

	@Override
	public String label() {
		return _messages._nls(_label, _label);
	}
}
