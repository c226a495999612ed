package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

import java.util.Arrays;
import java.util.List;

/**
 * Turns the "properties" object of a bundle configuration (property id to definition) into
 * property types.
 */
public final class PropertyProcessor {

	/**
	 * The type names in the order of their ids, starting at STRING_ID.
	 */
	private static final List<String> TYPES = Arrays.asList(PropertyMeta.STRING, PropertyMeta.NUMERIC,
			PropertyMeta.BOOLEAN, PropertyMeta.ENUM, PropertyMeta.FONT, PropertyMeta.COLOR, PropertyMeta.PALETTE,
			PropertyMeta.LENGTH, PropertyMeta.PADDING, PropertyMeta.DASHARRAY, PropertyMeta.ARRAY, PropertyMeta.OBJECT,
			PropertyMeta.JSONOBJECT, PropertyMeta.GEOJSON, PropertyMeta.SHADOW);

	private PropertyProcessor() {
	}

	/**
	 * With validate set, invalid definitions set info.hasInvalidProperties. A definition of unknown
	 * type is left out.
	 */
	public static PropertyProcessingInfo processProperties(JSONObject properties, MessagesRegistry messages,
			boolean validate) {
		PropertyProcessingInfo info = new PropertyProcessingInfo(validate);
		for (Object id : properties.keySet()) {
			PropertyType<?> type = process(ObjectConverter.toString(id), (JSONObject) properties.get(id), null,
					messages, info);
			if (type != null) {
				info.properties.add(type);
			}
		}
		return info;
	}

	/**
	 * Makes and reads the type of one definition. The item type of an array comes from its "items"
	 * definition.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static PropertyType<?> process(String simpleId, JSONObject json, PropertyType parent, MessagesRegistry messages,
			PropertyProcessingInfo info) {
		String id = parent == null ? simpleId : parent.id() + "." + simpleId;
		String type = ObjectConverter.asString(json.get("type"));
		PropertyType t;
		switch (type == null ? "" : type) {
		case PropertyMeta.NUMERIC: t = new PropertyNumericType(simpleId, id, parent, messages); break;
		case PropertyMeta.BOOLEAN: t = new PropertyBooleanType(simpleId, id, parent, messages); break;
		case PropertyMeta.ENUM: t = new PropertyEnumType(simpleId, id, parent, messages); break;
		case PropertyMeta.COLOR: t = new PropertyColorType(simpleId, id, parent, messages); break;
		case PropertyMeta.ARRAY: t = new PropertyArrayType(simpleId, id, parent, messages); break;
		case PropertyMeta.OBJECT: t = new PropertyObjectType(simpleId, id, parent, messages); break;
		default:
			if (!TYPES.contains(type)) {
				if (info.validate) {
					info.processError();
				}
				return null;
			}
			t = new PropertyBasicType(type, TYPES.indexOf(type) + PropertyMeta.STRING_ID, simpleId, id, parent, messages);
		}
		if (t instanceof PropertyArrayType && json.get("items") instanceof JSONObject) {
			((PropertyArrayType) t)._items = (PropertyType<Object>) process("items", (JSONObject) json.get("items"), t,
					messages, info);
		}
		t.initType(json, info);
		return t;
	}
}
