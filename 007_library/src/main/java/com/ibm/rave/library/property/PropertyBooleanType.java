/*
 * Describes a boolean property type that checks values against basic type 12 and can carry true
 * and false labels from its JSON definition. initType runs the base setup first and stops if
 * validation has already flagged invalid properties. It then checks that the labels come as a pair
 * of strings, localizes them, and finally checks the default value. copy clones the base fields
 * through pTypeCopy and adds both labels.
 */
package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * A property of this type represents a boolean.
 * A boolean option can have labels for their true and false value.
 *
 */
public class PropertyBooleanType extends PropertyType<Object> {

	private String _truLabel;
	private String _falsLabel;
	
	protected PropertyBooleanType(String propertyId, String qualifiedId,  PropertyType parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	/**
	 * 
	 * Return the false label
	 * @return the false label
	 */
	public String falseLabel() {
		return _falsLabel;
	}
	
	/**
	 * 
	 * Return the true label
	 * @return the true label
	 */
	public String trueLabel() {
		return _truLabel;
	}
	
	@Override
	@SwiftMethodOverload(overloads="Bool")
	public boolean validateValue(Object obj){
		return PropertyUtil.INSTANCE.validateBasicType(obj, 12);
	}

	@Override
	public String type() {
		return "boolean";
	}

	@Override
	public int typeId() {
		return 12;
	}

	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		if (info.validate && info.hasInvalidProperties) return;
		Object trueLabelObj = propertyJSON.get("trueLabel");
		Object falseLabelObj = propertyJSON.get("falseLabel");
		if(info.validate) {
			// both labels must be given together
			if(((trueLabelObj != null || falseLabelObj != null) && (trueLabelObj == null || falseLabelObj == null))){
				Library.logError(33, "PropertyBooleanType Constructor");
				info.processError();
				return;
			}
			if( trueLabelObj != null) {
				if(!PropertyUtil.INSTANCE.validateBasicType(trueLabelObj, 10)){
					info.processError();
					return;
				}
			}
			if( falseLabelObj != null) {
				if(!PropertyUtil.INSTANCE.validateBasicType(falseLabelObj, 10)){
					info.processError();
					return;
				}
			}
		}
		
		// When not validating, a label of any type is still stored through
		// ObjectConverter.toString.
		if(trueLabelObj != null) {
			_truLabel = ObjectConverter.toString(trueLabelObj) ;
			// The raw text is both the message key and the fallback, so a label with no
			// translation stays as written.
			_truLabel = _messages._nls(_truLabel,_truLabel);
		}
		
		if(falseLabelObj != null) {
			_falsLabel = ObjectConverter.toString(falseLabelObj) ;
			_falsLabel = _messages._nls(_falsLabel,_falsLabel);
		}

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
		// The copy keeps this type's simple and qualified ids but is attached to the given parent.
		PropertyBooleanType pbt = new PropertyBooleanType(this.simpleId(), this.id(), (PropertyType)parent, _messages);
		pTypeCopy(pbt);
		pbt._truLabel = this._truLabel;
		pbt._falsLabel = this._falsLabel;
		return pbt;
	}
}
