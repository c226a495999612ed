package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

import java.util.List;

/**
 * Represents a PropertyType of a property that's value type is an array.
 * Contains information about its items type as well as the min/max length property values.
 *
 */
public class PropertyArrayType extends PropertyType<Object> {

	/**
	 * -1 means no bound. Both bounds start unset.
	 */
	private int _minLen = -1;
	private int _maxLen = -1;
	PropertyType<Object> _items;
	
	protected PropertyArrayType(String propertyId, String qualifiedId,  PropertyType<Object> parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	public String type() {
		return "array";
	}

	@Override
	public int typeId() {
		// Same type id that validateValue passes to validateBasicType.
		return 20;
	}

	/**
	 * Return the minimum number of elements that are allowed in the array, -1 indicates there is no minimum number specified. 
	 */
	public int minLength() {
		return _minLen;
	}
	
	/**
	 * Return the maximum number of elements that are allowed in the array, -1 indicates there is no maximum number specified. 
	 */
	public int maxLength() {
		return _maxLen;
	}
	
	/**
	 * Return the PropertyType of the items in the array.
	 * @return the PropertyType of the items in the array
	 */
	public PropertyType<Object> items() {
		return _items;
	}
	
	@Override
	public boolean validateValue(Object obj){
		// With no item type, every value is rejected, even an empty list.
		if ( _items == null ) return false;
		
		if(!PropertyUtil.INSTANCE.validateBasicType(obj, 20)) return false;
		
		// An unset bound (-1) becomes null, so the length check skips that side.
		Number maxNum = _maxLen != -1 ? Integer.valueOf(_maxLen) : null;
		Number minNum = _minLen != -1 ? Integer.valueOf(_minLen) : null;
		
		// The length is checked before the items, so a list of the wrong size is rejected without
		// looking at its entries.
		if(!PropertyUtil.INSTANCE.validateMinMaxPropertyValue(minNum, maxNum, false, ((List<?>)obj).size())) return false;
		
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) obj;
		int len = list.size();
		// Every entry must pass the item type, and the first failure rejects the list. An empty
		// list passes when no minimum is set.
		for(int i = 0; i < len; i++){
			Object entry = list.get(i);
			if(!_items.validateValue(entry)) return false;
		}

		return true;
	}
	
	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);		
		
		// When validating, stop once earlier errors were found, so no bounds are read from a
		// broken definition.
		if (info.validate && info.hasInvalidProperties) return;
		Object minObj = propertyJSON.get("minLength");
		Object maxObj = propertyJSON.get("maxLength");
		// The bounds are only checked in validate mode. Otherwise they are converted with toInt as
		// they come.
		if(info.validate && !PropertyUtil.INSTANCE.validateMinMaxProperties(minObj, maxObj, false, false)) {
			info.processError();
			return;
		}
		// The bounds are stored before the default value is checked, so the default must also
		// respect them.
		if(minObj != null) _minLen = ObjectConverter.toInt(minObj);
		if(maxObj != null) _maxLen = ObjectConverter.toInt(maxObj);
		// validate default value
		if(defaultValue() != null && info.validate) {
			if(!this.validateValue(defaultValue())) {
				info.processError();
				return;
			}
		}
	}

	@Override
	public PropertyMeta<Object> copy(PropertyMeta<Object> parent) {
		PropertyArrayType pat = new PropertyArrayType(this.simpleId(), this.id(),
				(PropertyType<Object>) parent, _messages);
		pTypeCopy(pat);
		pat._minLen = this._minLen;
		pat._maxLen = this._maxLen;
		pat._items = this._items == null ? null : (PropertyType<Object>) this._items.copy(parent);
		return pat;
	}
}
