package com.ibm.rave.library.property;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.framework.meta.PropertyMeta;

import java.util.List;

/**
 * Value checks shared by the property types.
 */
public final class PropertyUtil {

	public static final PropertyUtil INSTANCE = new PropertyUtil();

	private PropertyUtil() {
	}

	/**
	 * Whether the value has the Java type of values of that type id (PropertyMeta.*_ID). Null has
	 * none.
	 */
	public boolean validateBasicType(Object value, int typeId) {
		switch (typeId) {
		case PropertyMeta.STRING_ID: case PropertyMeta.ENUM_ID: case PropertyMeta.FONT_ID: case PropertyMeta.COLOR_ID:
		case PropertyMeta.PALETTE_ID: case PropertyMeta.DASHARRAY_ID: case PropertyMeta.SHADOW_ID:
			return value instanceof String;
		case PropertyMeta.NUMERIC_ID:
			return value instanceof Number && !Double.isNaN(((Number) value).doubleValue());
		case PropertyMeta.BOOLEAN_ID:
			return value instanceof Boolean;
		case PropertyMeta.LENGTH_ID: case PropertyMeta.PADDING_ID:
			return value instanceof String || value instanceof Number;
		case PropertyMeta.ARRAY_ID:
			return value instanceof List;
		case PropertyMeta.OBJECT_ID: case PropertyMeta.JSONOBJECT_ID: case PropertyMeta.GEOJSON_ID:
			return value instanceof JSONObject;
		default:
			return false;
		}
	}

	/**
	 * Whether value lies within min..max (inclusive; a null bound is open) and, unless
	 * allowDecimals, is whole.
	 */
	public boolean validateMinMaxPropertyValue(Number min, Number max, boolean allowDecimals, Number value) {
		if (value == null) {
			return false;
		}
		double v = value.doubleValue();
		if (Double.isNaN(v) || (!allowDecimals && v != Math.floor(v))) {
			return false;
		}
		return (min == null || v >= min.doubleValue()) && (max == null || v <= max.doubleValue());
	}

	/**
	 * Whether the bounds given are numbers (whole unless allowDecimals, not negative unless
	 * allowNegative) and min is not above max.
	 */
	public boolean validateMinMaxProperties(Object min, Object max, boolean allowDecimals, boolean allowNegative) {
		for (Object bound : new Object[] { min, max }) {
			if (bound != null && !(bound instanceof Number
					&& validateMinMaxPropertyValue(allowNegative ? null : 0, null, allowDecimals, (Number) bound))) {
				return false;
			}
		}
		return min == null || max == null || ((Number) min).doubleValue() <= ((Number) max).doubleValue();
	}
}
