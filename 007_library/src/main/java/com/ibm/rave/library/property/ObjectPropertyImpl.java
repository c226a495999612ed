/*
 * Builds an object-valued property in which each key of the JSON value is owned by a child
 * property, kept in a map keyed by string id. At construction the value object is filled from the
 * default object's entries. Setting a value hands each key to its child in turn. If the input is
 * not a JSON object, a key has no child, or a child refuses its value, children already changed
 * get their earlier values back and false is returned. Reset is passed to every child, and the
 * value is then returned.
 */
package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.internal.nativeImpl.PropertyNativeUtils;

/**
 * A property whose value is a JSON object. Each key of the object is handled
 * by a child property.
 */
public class ObjectPropertyImpl extends PropertyImpl{
	
	private OMap<String, Property> _childProperties = new OMap<String, Property>();
	
	public ObjectPropertyImpl(PropertyObjectType propertyType,
			PropertyImpl parent) {
		super(propertyType, parent);
		// Runs after the base constructor, because it reads meta() and value() from it.
		buildValue();
	}

	void buildValue() {
		// build default value 
		JSONObject defaultValue = (JSONObject)meta().defaultValue();
		
		// Default entries are put into the existing value object rather than replacing it.
		JSONObject valueInstance = (JSONObject) this.value();
		for(Object propertyId : defaultValue.keySet() ){
			Object def = defaultValue.get(propertyId);
			valueInstance.put(propertyId, def);
		}
	}
	
	@Override
	public Object reset() {
		for ( String propertyId : _childProperties.keySet()) {
			PropertyImpl childProperty = (PropertyImpl) _childProperties.get(propertyId);
			childProperty.reset();
		}
		return this.value();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean value(Object obj) {
		boolean result=true;
		OMap<String,Object> childPropertiesOriginalValues = new OMap<String, Object>();  
		// Null is offered to every child in turn. Each child's old value is saved before it is
		// set, so a refusal can be undone.
		if(obj == null) {
			for ( String propertyId : _childProperties.keySet()) {
				PropertyImpl childProperty = (PropertyImpl) _childProperties.get(propertyId);
				childPropertiesOriginalValues.put(propertyId, childProperty.value());
				if (!childProperty.value(null)) {
					// a child rejected the value, roll back the changed children
					this.rollBackChildPropertiesValues(childPropertiesOriginalValues);
					return false;
				}
			}
			return result;
		}
		if(!PropertyNativeUtils.isJSONObject(obj)) {
			Library.logError(31, "Property validate");
			return false;
		}
		JSONObject val = (JSONObject) obj;
		for(Object propertyId: (val).keySet()) {
			Object propVal = val.get(propertyId);
			// Keys are turned into strings before the lookup, because the child map is keyed by
			// String.
			PropertyImpl childProperty = (PropertyImpl) _childProperties.get(ObjectConverter.toString(propertyId));
			if(childProperty == null) {
				Library.logError(32, "Property validate");
				// unknown child, roll back the changed children
				this.rollBackChildPropertiesValues(childPropertiesOriginalValues);
				return false;
			} else {
				// Saved before the set, so if this child refuses, the rollback also covers it.
				childPropertiesOriginalValues.put(ObjectConverter.toString(propertyId), childProperty.value());
				if (!childProperty.value(propVal)) {
					// a child rejected the value, roll back the changed children
					this.rollBackChildPropertiesValues(childPropertiesOriginalValues);
					return false;
				}
			}
		}		
		return result;
	}
	
	/**
	 * Only children saved so far are restored, and the results of those restoring sets are
	 * ignored.
	 */
	private void rollBackChildPropertiesValues(OMap<String,Object> childPropertiesOriginalValues) {
		for( String childId : childPropertiesOriginalValues.keySet()) {
			PropertyImpl childProperty = (PropertyImpl) _childProperties.get(childId);
			childProperty.value(childPropertiesOriginalValues.get(childId));
		}
	}

	public OMap<String,Property> childProperties() {
		return _childProperties;
	}
}
