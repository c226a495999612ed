package com.ibm.rave.library.property;

import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * The string is both the id and the value; the same option as a palette option.
 */
public class StringPropertyOption extends PalettePropertyOption {

	public StringPropertyOption(String value, String label, MessagesRegistry messages) {
		super(value, label, messages);
	}
}
