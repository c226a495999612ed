package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;

/**
 * The properties of one controller, made from copies of the bundle's property types, and found by
 * qualified id (children of object properties included, for example "axis.x.title").
 */
public class PropertySet {

	private final ArrayEx<PropertyMeta> _meta = new ArrayEx<PropertyMeta>();
	private final OMap<String, Property> _properties = new OMap<String, Property>();

	/**
	 * One definition per id, in first-seen order. A later definition replaces an earlier one with
	 * the same id, except that two object definitions are merged child by child.
	 */
	public static ArrayEx<PropertyMeta> merge(ArrayEx<PropertyMeta> properties) {
		ArrayEx<PropertyMeta> result = new ArrayEx<PropertyMeta>();
		OMap<String, Integer> index = new OMap<String, Integer>();
		for (PropertyMeta p : properties) {
			Integer i = index.get(p.id());
			if (i == null) {
				index.put(p.id(), result.size());
				result.add(p);
			} else if (result.get(i) instanceof PropertyObjectType && p instanceof PropertyObjectType) {
				((PropertyObjectType) result.get(i)).merge((PropertyObjectType) p);
			} else {
				result.set(i, p);
			}
		}
		return result;
	}

	/**
	 * Adds a property for a copy of each type, so changes to these types stay in this set.
	 */
	public void populate(ArrayEx<PropertyMeta> properties) {
		for (PropertyMeta p : properties) {
			PropertyMeta copy = p.copy(null);
			_meta.add(copy);
			add((PropertyType<?>) copy, null);
		}
	}

	private void add(PropertyType<?> type, ObjectPropertyImpl parent) {
		PropertyImpl p = type instanceof PropertyObjectType ? new ObjectPropertyImpl((PropertyObjectType) type, parent)
				: new PropertyImpl(type, parent);
		_properties.put(type.id(), p);
		if (parent != null) {
			parent.childProperties().put(type.simpleId(), p);
		}
		if (type instanceof PropertyObjectType) {
			for (PropertyType<Object> child : ((PropertyObjectType) type).children()) {
				add(child, (ObjectPropertyImpl) p);
			}
		}
	}

	/**
	 * Null when there is no property of that id.
	 */
	public Property property(String qualifiedId) {
		return _properties.get(qualifiedId);
	}

	public ArrayEx<PropertyMeta> meta() {
		return _meta;
	}

	/**
	 * Applies the configuration's "properties" object (qualified id to value): each accepted value
	 * is set and becomes the property's default. Unknown ids and refused values are skipped.
	 */
	public void configure(JSONObject config) {
		JSONObject values = (JSONObject) config.get("properties");
		if (values != null) {
			for (Object id : values.keySet()) {
				Property p = property(ObjectConverter.toString(id));
				if (p != null && p.value(values.get(id))) {
					p.meta().setDefaultValue(values.get(id));
				}
			}
		}
	}
}
