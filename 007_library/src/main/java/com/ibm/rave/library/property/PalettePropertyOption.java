/*
 * Gives a palette option whose value and id are the palette string. Its label is the localized
 * message for the stored label, with the raw label as the fallback.
 */
package com.ibm.rave.library.property;

import com.ibm.rave.library.i18n.MessagesRegistry;

public class PalettePropertyOption implements PropertyOption<String> {

		final private String _value;
		final private String _label;
		final private MessagesRegistry _messages;
		
		public PalettePropertyOption(String value, String label, MessagesRegistry messages) {
			_value = value;
			_label = label;
			_messages=messages;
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
