/*
 * Holds one bar of a waterfall chart: category, value, base and height, total flag, colour,
 * connecting line height and the source row. Each property has a paired getter and setter, and
 * nothing is derived inside the class; a caller sets every value.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class WaterfallDatum implements BundleDatum {

	/**
	 * Until set, numbers are zero, the flag is false and the references are null.
	 */
	private int _id = 0;
	private String _category = null;
	private double _value = 0d;
	private double _base = 0d;
	private double _height = 0d;
	private boolean _total = false;
	private String _color = null;
	private double _connectingLineHeight = 0;
	private Object _data = null;

	/**
	 * Returns the same field as getData, so setData also changes the original data.
	 */
	public Object originalData() {
		return _data;
	}

	public List<Object> originalDataList() {
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_data);
		return list;
	}

	public int id() {
		return _id;
	}

	public void id(int id) {
		this._id = id;
	}

	public String category() {
		return _category;
	}

	public void category(String category) {
		this._category = category;
	}

	public double value() {
		return _value;
	}

	public void value(double value) {
		this._value = value;
	}

	/**
	 * 
	 * @return The bottom base point of the bar
	 */
	public double base() {
		return _base;
	}

	/**
	 * Sets the bottom base point of the bar. The bar will be drawn from base
	 * for a height of height.
	 * 
	 * @param base
	 */
	public void base(double base) {
		this._base = base;
	}

	public double height() {
		return _height;
	}

	public void height(double height) {
		this._height = height;
	}

	public boolean total() {
		return _total;
	}

	public void total(boolean isTotal) {
		this._total = isTotal;
	}

	public String getColor() {
		return _color;
	}

	public void setColor(String color) {
		this._color = color;
	}

	public double getConnectingLineHeight() {
		return _connectingLineHeight;
	}

	public void setConnectingLineHeight(double connectingLineHeight) {
		_connectingLineHeight = connectingLineHeight;
	}

	public Object getData() {
		return _data;
	}

	public void setData(Object data) {
		this._data = data;
	}
}
