package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * A palette id. Options are {"value": palette id, "label": key} objects or plain ids.
 */
public class PropertyPaletteType extends PropertyType<String> {

	@SuppressWarnings("rawtypes")
	protected PropertyPaletteType(String propertyId, String qualifiedId, PropertyType parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	public String type() {
		return PALETTE;
	}

	@Override
	public int typeId() {
		return PALETTE_ID;
	}

	@Override
	public boolean validateValue(Object value) {
		return PropertyUtil.INSTANCE.validateBasicType(value, PALETTE_ID);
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
		return new PalettePropertyOption(ObjectConverter.asString(value), ObjectConverter.asString(label), _messages);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PropertyMeta copy(PropertyMeta<Object> parent) {
		PropertyPaletteType p = new PropertyPaletteType(simpleId(), id(), (PropertyType) parent, _messages);
		pTypeCopy(p);
		return p;
	}
}
