/*
 * Describes a color property type whose values must be strings (basic type 10). Non-empty values
 * are normalized to the string form of Rave.rgb, while null and the empty string pass through
 * unchanged. initType reads an optional colorType string after the base setup and then checks the
 * default value.
 */
package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * A property of this type represents a color value, given as a string.
 * Non-empty values are converted to their canonical rgb form.
 * An optional colorType string may also be defined.
 *
 */
public class PropertyColorType extends PropertyType<Object> {

	private String _colorType;
	
	protected PropertyColorType(String propertyId, String qualifiedId, PropertyType<Object> parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	@SwiftMethodOverload(overloads="String")
	public boolean validateValue(Object obj){
		return PropertyUtil.INSTANCE.validateBasicType(obj, 10);
	}
	
	@Override
	protected Object canonicalValue(Object value) {
		// Null and empty are left as they are, so a cleared color is not sent through Rave.rgb.
		if (value != null && !"".equals(value))
			return Rave.rgb(value).toString();
		else
			return value;
	}

	@Override
	public String type() {
		return "color";
	}

	@Override
	public int typeId() {
		return 15;
	}

	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		if (info.validate && info.hasInvalidProperties) return;
		Object obj = propertyJSON.get("colorType");
		if(obj != null) {
			// colorType is type-checked only when validating; otherwise any object is stored as
			// its string form.
			if(info.validate && !PropertyUtil.INSTANCE.validateBasicType(obj, 10)){
				info.processError();
				return;
			}			
			_colorType = ObjectConverter.toString(obj);
		}
		// validate default value
		if(defaultValue() != null && info.validate) {
			if(!this.validateValue(defaultValue())) {
				info.processError();
				return;
			}
		}
	}
	
	public final String colorType() {
		return _colorType;
	}
	
	@Override
	public PropertyMeta<Object> copy(PropertyMeta<Object> parent) {
		PropertyColorType pct = new PropertyColorType(this.simpleId(), this.id(), (PropertyType<Object>) parent,  _messages);
		pTypeCopy(pct);
		// The copy is made under the given parent, with base fields from pTypeCopy and the
		// colorType copied over.
		pct._colorType = this._colorType;
		return pct;
	}
}
