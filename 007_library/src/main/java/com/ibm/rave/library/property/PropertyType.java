package com.ibm.rave.library.property;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

import java.util.List;

/**
 * A property definition read from a bundle configuration, such as
 * {"type": "numeric", "name": key, "description": key, "icon": url, "required": false,
 * "resetView": "layout", "tags": [...], "defaultValue": 5, "options": [...]}.
 * Subclasses read the keys of their own type and say which values are valid.
 */
public abstract class PropertyType<E> extends PropertyMeta<E> {

	private final String _simpleId;
	private final String _id;
	@SuppressWarnings("rawtypes")
	private final PropertyType _parent;
	protected MessagesRegistry _messages;

	private String _name, _description, _icon;
	private String _resetView = "";
	private boolean _required;
	private Object _defaultValue;
	private List<PropertyOption<E>> _options = new ArrayEx<PropertyOption<E>>();
	private ArrayEx<String> _tags = new ArrayEx<String>();

	@SuppressWarnings("rawtypes")
	protected PropertyType(String simpleId, String qualifiedId, PropertyType parent, MessagesRegistry messages) {
		_simpleId = simpleId;
		_id = qualifiedId;
		_parent = parent;
		_messages = messages;
	}

	/**
	 * Reads the keys common to all types. Each "options" entry is handed to makeOption.
	 */
	protected void initType(JSONObject json, PropertyProcessingInfo info) {
		_name = ObjectConverter.asString(json.get("name"));
		_description = ObjectConverter.asString(json.get("description"));
		_icon = ObjectConverter.asString(json.get("icon"));
		_required = ObjectConverter.toBoolean(json.get("required"));
		if (json.get("resetView") != null) {
			_resetView = ObjectConverter.toString(json.get("resetView"));
		}
		_defaultValue = json.get("defaultValue");
		JSONArray a = (JSONArray) json.get("tags");
		if (a != null) {
			for (Object tag : a) {
				_tags.add(ObjectConverter.toString(tag));
			}
		}
		a = (JSONArray) json.get("options");
		if (a != null) {
			for (Object o : a) {
				PropertyOption<E> option = makeOption(o);
				if (option != null) {
					_options.add(option);
				}
			}
		}
	}

	/**
	 * The option for one "options" entry; by default a type has no options.
	 */
	protected PropertyOption<E> makeOption(Object json) {
		return null;
	}

	/**
	 * In validate mode, an invalid default value marks the processing as failed.
	 */
	protected final void validateDefault(PropertyProcessingInfo info) {
		if (info.validate && _defaultValue != null && !validateValue(_defaultValue)) {
			info.processError();
		}
	}

	/**
	 * The form in which an accepted value is stored.
	 */
	protected Object canonicalValue(Object value) {
		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void pTypeCopy(PropertyType target) {
		target._name = _name;
		target._description = _description;
		target._icon = _icon;
		target._resetView = _resetView;
		target._required = _required;
		target._defaultValue = _defaultValue;
		target._options = new ArrayEx(_options.toArray());
		target._tags = _tags.slice();
	}

	@Override
	public String id() {
		return _id;
	}

	@Override
	public String simpleId() {
		return _simpleId;
	}

	@Override
	public String name() {
		return _messages._nls(_name, _name);
	}

	@Override
	public String description() {
		return _messages._nls(_description, _description);
	}

	@Override
	public String icon() {
		return _icon;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PropertyMeta<Object> parent() {
		return _parent;
	}

	@Override
	public boolean required() {
		return _required;
	}

	@Override
	public Object defaultValue() {
		return _defaultValue;
	}

	@Override
	public void setDefaultValue(Object value) {
		_defaultValue = value;
	}

	/**
	 * The live list: options added to it are offered from then on.
	 */
	@Override
	public List<PropertyOption<E>> options() {
		return _options;
	}

	@Override
	public String resetView() {
		return _resetView;
	}

	@Override
	public ArrayEx<String> tags() {
		return _tags;
	}
}
