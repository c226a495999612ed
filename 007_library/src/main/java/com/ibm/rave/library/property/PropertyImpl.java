package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.framework.meta.PropertyMeta;

/**
 * The value of one property of a controller. The value of a child of an object property is also
 * kept in the parent's JSON object under the child's simple id, so the parent's value always shows
 * its children.
 */
public class PropertyImpl implements Property {

	@SuppressWarnings("rawtypes")
	private final PropertyType _type;
	private final PropertyImpl _parent;
	private Object _value;

	/**
	 * Starts at the default value; an object property starts with an empty JSON object.
	 */
	@SuppressWarnings("rawtypes")
	public PropertyImpl(PropertyType type, PropertyImpl parent) {
		_type = type;
		_parent = parent;
		store(type instanceof PropertyObjectType ? new JSONObject() : type.canonicalValue(type.defaultValue()));
	}

	@SuppressWarnings("unchecked")
	private void store(Object value) {
		_value = value;
		if (_parent != null) {
			((JSONObject) _parent.value()).put(_type.simpleId(), value);
		}
	}

	@Override
	public Property parent() {
		return _parent;
	}

	@Override
	public Object reset() {
		store(_type.canonicalValue(_type.defaultValue()));
		return _value;
	}

	@Override
	public PropertyMeta meta() {
		return _type;
	}

	@Override
	public Object value() {
		return _value;
	}

	/**
	 * Null clears the value unless the property is required. Other values must pass the type's
	 * check; a refused value leaves the property as it was.
	 */
	@Override
	public boolean value(Object value) {
		if (value == null ? _type.required() : !_type.validateValue(value)) {
			return false;
		}
		store(_type.canonicalValue(value));
		return true;
	}
}
