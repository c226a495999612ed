package com.ibm.rave.library.palette.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.palette.Palette;

/**
 * A palette made from its fills as given; each change of the fills rebuilds it.
 */
abstract class FillListPalette extends Palette {

	protected final ArrayEx<Object> _fills = new ArrayEx<Object>();

	FillListPalette(JSONObject jsonPalette) {
		super(jsonPalette);
	}

	protected abstract void rebuild();

	@Override
	public void addColor(Object value) {
		_fills.add(value);
		rebuild();
	}

	@Override
	public void addAllColors(JSONArray colors) {
		for (Object c : colors) {
			_fills.add(c);
		}
		rebuild();
	}

	/**
	 * Removes the fills of that colour.
	 */
	@Override
	public void removeColor(Object value) {
		for (int i = _fills.size() - 1; i >= 0; i--) {
			if (value != null && value.equals(CategoricalPalette.fill(_fills.get(i)))) {
				_fills.remove(i);
			}
		}
		rebuild();
	}
}
