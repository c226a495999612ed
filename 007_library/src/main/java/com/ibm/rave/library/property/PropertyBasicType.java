package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * The types whose values only need the basic check of PropertyUtil: string, font, palette (an
 * id), length, padding, dasharray, shadow (text, length and padding may also be numbers),
 * jsonobject and geojson (JSON objects). Options are {"value", "label"} objects or plain strings.
 */
public class PropertyBasicType extends PropertyType<String> {

	private final String _type;
	private final int _typeId;

	@SuppressWarnings("rawtypes")
	protected PropertyBasicType(String type, int typeId, String propertyId, String qualifiedId, PropertyType parent,
			MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
		_type = type;
		_typeId = typeId;
	}

	@Override
	public String type() {
		return _type;
	}

	@Override
	public int typeId() {
		return _typeId;
	}

	@Override
	public boolean validateValue(Object value) {
		return PropertyUtil.INSTANCE.validateBasicType(value, _typeId);
	}

	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		validateDefault(info);
	}

	@Override
	protected PropertyOption<String> makeOption(Object json) {
		Object value = json instanceof JSONObject ? ((JSONObject) json).get("value") : json;
		Object label = json instanceof JSONObject ? ((JSONObject) json).get("label") : json;
		return new StringPropertyOption(ObjectConverter.asString(value), ObjectConverter.asString(label), _messages);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PropertyMeta copy(PropertyMeta<Object> parent) {
		PropertyBasicType p = new PropertyBasicType(_type, _typeId, simpleId(), id(), (PropertyType) parent, _messages);
		pTypeCopy(p);
		return p;
	}
}
