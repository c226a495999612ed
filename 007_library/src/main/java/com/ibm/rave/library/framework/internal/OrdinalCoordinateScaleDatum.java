package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

/**
 * One category of an ordinal axis with the rows that fall in it. Its text is the text of its key,
 * so an ordinal scale places the datum where it places the key.
 */
public class OrdinalCoordinateScaleDatum implements BundleDatum {

	private final Object _key;
	private final ArrayEx<Object> _rows = new ArrayEx<Object>();

	public OrdinalCoordinateScaleDatum(Object key) {
		_key = key;
	}

	public Object key() {
		return _key;
	}

	public void push(Object row) {
		_rows.add(row);
	}

	@Override
	public Object originalData() {
		return _rows.size() > 0 ? _rows.get(0) : null;
	}

	@Override
	public List<Object> originalDataList() {
		return _rows;
	}

	@Override
	public String toString() {
		return ObjectConverter.toString(_key);
	}
}
