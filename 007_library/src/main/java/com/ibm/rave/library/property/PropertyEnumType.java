/*
 * Enum property type whose values are option labels. validateValue accepts a value only when it
 * passes the basic enum check and equals the label of one option, or any such value when there are
 * no options. makeOption numbers each new option by the count of options already held.
 */
package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * One of the strings listed in "options". Each option gets its position as id and value and the
 * string as label.
 */
public class PropertyEnumType extends PropertyType<Integer> {

	@SuppressWarnings("rawtypes")
	protected PropertyEnumType(String propertyId, String qualifiedId, PropertyType parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	public String type() {
		return ENUM;
	}

	@Override
	public int typeId() {
		return ENUM_ID;
	}

	/**
	 * Without options any string is accepted.
	 */
	@Override
	public boolean validateValue(Object value) {
		if (!PropertyUtil.INSTANCE.validateBasicType(value, ENUM_ID)) {
			return false;
		}
		for (PropertyOption<Integer> option : options()) {
			// The value is compared with the labels, not with the options' numbers.
			if (value.equals(option.label())) {
				return true;
			}
		}
		// Reached only when no label matched.
		return options().isEmpty();
	}

	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		validateDefault(info);
	}

	@Override
	protected PropertyOption<Integer> makeOption(Object json) {
		return new EnumPropertyOption(options().size(), ObjectConverter.asString(json), _messages);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PropertyMeta copy(PropertyMeta<Object> parent) {
		PropertyEnumType p = new PropertyEnumType(simpleId(), id(), (PropertyType) parent, _messages);
		pTypeCopy(p);
		return p;
	}
}
