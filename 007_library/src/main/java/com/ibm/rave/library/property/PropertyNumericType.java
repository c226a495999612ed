/*
 * Numeric property type with optional inclusive bounds. initType reads "min" and "max", has them
 * checked when validation is on, keeps only number values, then checks the default. copy sets the
 * bounds itself after pTypeCopy.
 */
package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * A number, optionally bounded by "min" and "max" (inclusive). Options are numbers.
 */
public class PropertyNumericType extends PropertyType<Number> {

	private Number _min, _max;

	@SuppressWarnings("rawtypes")
	protected PropertyNumericType(String propertyId, String qualifiedId, PropertyType parent, MessagesRegistry messages) {
		super(propertyId, qualifiedId, parent, messages);
	}

	@Override
	public String type() {
		return NUMERIC;
	}

	@Override
	public int typeId() {
		return NUMERIC_ID;
	}

	@Override
	public boolean validateValue(Object value) {
		// The && stops before the cast to Number when the basic check fails.
		return PropertyUtil.INSTANCE.validateBasicType(value, NUMERIC_ID)
				&& PropertyUtil.INSTANCE.validateMinMaxPropertyValue(_min, _max, true, (Number) value);
	}

	@Override
	protected void initType(JSONObject propertyJSON, PropertyProcessingInfo info) {
		super.initType(propertyJSON, info);
		Object min = propertyJSON.get("min");
		Object max = propertyJSON.get("max");
		// On a failed check the bounds stay unset and the default is not checked; when
		// info.validate is false no check is made at all.
		if (info.validate && !PropertyUtil.INSTANCE.validateMinMaxProperties(min, max, true, true)) {
			info.processError();
			return;
		}
		// A bound given as text, such as "5", is not parsed and leaves that side unset.
		_min = min instanceof Number ? (Number) min : null;
		_max = max instanceof Number ? (Number) max : null;
		validateDefault(info);
	}

	@Override
	protected PropertyOption<Number> makeOption(Object json) {
		// Options that are not numbers yield null.
		return json instanceof Number ? new NumberPropertyOption((Number) json) : null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public PropertyMeta copy(PropertyMeta<Object> parent) {
		PropertyNumericType p = new PropertyNumericType(simpleId(), id(), (PropertyType) parent, _messages);
		pTypeCopy(p);
		p._min = _min;
		p._max = _max;
		return p;
	}
}
