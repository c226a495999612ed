/*
 * Value holder for one dial, holding its category, label, colour, value, maximum, key and source
 * datum. originalDataList wraps the single datum in a list.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class DialDatum extends Object implements BundleDatum {
	
	private String _category;
	private String _label;
	private Object _color;
	private Number _value;
	private Number _maxValue;
	private Object _key;
	private final Object _data;
	
	public DialDatum(Object data, String category, String label, Object color, Number value, Number maxValue, Object key) {
		this._category = category;
		this._label = label;
		this._color = color;
		this._value = value;
		this._maxValue = maxValue;
		this._key = key;
		_data = data;
	}

	public String category() {
		return _category;
	}
	
	public String label() {
		return _label;
	}

	public Object color() {
		return _color;
	}
	
	public Number value() {
		return _value;
	}
	
	public Number maxValue() {
		return _maxValue;
	}
	
	public Object key() {
		return _key;
	}
	
	public Object originalData() {
		return _data;
	}
	
	public List<Object> originalDataList() {
		// Each call builds a new one-element list, so changes made to it do not reach this datum.
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_data);
		return list;
	}
}
