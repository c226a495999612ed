package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * A property made of child properties, defined under "properties" like the top level. A child's
 * id is the parent id, a dot and its own id (for example "axis.x.title"). The default value is a
 * new JSON object of the children's defaults.
 */
public class PropertyObjectType extends PropertyType<Object> {

	private final ArrayEx<PropertyType<Object>> _children = new ArrayEx<PropertyType<Object>>();

	@SuppressWarnings("rawtypes")
	protected PropertyObjectType(String propertyId, String qualifiedId, PropertyType parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	public String type() {
		return OBJECT;
	}

	@Override
	public int typeId() {
		return OBJECT_ID;
	}

	public ArrayEx<PropertyType<Object>> children() {
		return _children;
	}

	private PropertyType<Object> child(Object simpleId) {
		for (PropertyType<Object> c : _children) {
			if (c.simpleId().equals(simpleId)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A JSON object whose keys are all children and whose values they accept.
	 */
	@Override
	public boolean validateValue(Object value) {
		if (!PropertyUtil.INSTANCE.validateBasicType(value, OBJECT_ID)) {
			return false;
		}
		JSONObject json = (JSONObject) value;
		for (Object key : json.keySet()) {
			PropertyType<Object> c = child(key);
			Object v = json.get(key);
			if (c == null || (v != null && !c.validateValue(v))) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object defaultValue() {
		JSONObject value = new JSONObject();
		for (PropertyType<Object> c : _children) {
			value.put(c.simpleId(), c.defaultValue());
		}
		return value;
	}

	/**
	 * Sets the defaults of the children named in the object.
	 */
	@Override
	public void setDefaultValue(Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (Object key : json.keySet()) {
				PropertyType<Object> c = child(key);
				if (c != null) {
					c.setDefaultValue(json.get(key));
				}
			}
		}
	}

	/**
	 * Reads the children, then applies a "defaultValue" object over their defaults.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		JSONObject children = (JSONObject) propertyJSON.get("properties");
		if (children != null) {
			for (Object key : children.keySet()) {
				PropertyType<Object> c = (PropertyType<Object>) PropertyProcessor.process(ObjectConverter.toString(key),
						(JSONObject) children.get(key), this, _messages, info);
				if (c != null) {
					_children.add(c);
				}
			}
		}
		setDefaultValue(super.defaultValue());
	}

	/**
	 * Adds the children of other; a child with the same id is replaced, or merged when both are
	 * objects.
	 */
	@SuppressWarnings("unchecked")
	void merge(PropertyObjectType other) {
		for (PropertyType<Object> c : other._children) {
			PropertyType<Object> mine = child(c.simpleId());
			if (mine instanceof PropertyObjectType && c instanceof PropertyObjectType) {
				((PropertyObjectType) mine).merge((PropertyObjectType) c);
			} else if (mine != null) {
				_children.set(_children.indexOf(mine), (PropertyType<Object>) c.copy(this));
			} else {
				_children.add((PropertyType<Object>) c.copy(this));
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public PropertyMeta copy(PropertyMeta<Object> parent) {
		PropertyObjectType p = new PropertyObjectType(simpleId(), id(), (PropertyType) parent, _messages);
		pTypeCopy(p);
		for (PropertyType<Object> c : _children) {
			p._children.add((PropertyType<Object>) c.copy(p));
		}
		return p;
	}
}
