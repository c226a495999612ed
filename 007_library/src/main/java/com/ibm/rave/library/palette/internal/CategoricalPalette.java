package com.ibm.rave.library.palette.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * Gives each value of the domain the next colour of "fills", cycling through them. Values not in
 * the domain get colours in the order they are first seen. A null value gets the null colour, or
 * the first colour where none is set.
 */
public class CategoricalPalette extends Palette {

	private final ArrayEx<Object> _colors = new ArrayEx<Object>();
	private final OrdinalScale _scale = Rave.scale.ordinal();

	public CategoricalPalette(JSONObject jsonPalette) {
		super(jsonPalette);
		type = "categorical";
		JSONArray fills = (JSONArray) jsonPalette.get("fills");
		if (fills != null) {
			addAllColors(fills);
		}
	}

	/**
	 * A fill is given as a colour or as an object with a "fill" colour.
	 */
	static Object fill(Object fill) {
		return fill instanceof JSONObject ? ((JSONObject) fill).get("fill") : fill;
	}

	@Override
	public void addColor(Object value) {
		_colors.add(fill(value));
		_scale.range(_colors);
	}

	@Override
	public void addAllColors(JSONArray colors) {
		for (Object c : colors) {
			_colors.add(fill(c));
		}
		_scale.range(_colors);
	}

	@Override
	public void removeColor(Object value) {
		_colors.remove(fill(value));
		_scale.range(_colors);
	}

	@Override
	protected void domain(List<Object> domain) {
		_scale.domain(domain);
	}

	@Override
	protected void invalidateDomain() {
		_scale.domain(new ArrayEx<Object>());
	}

	@Override
	public AbstractScale<Object, Object> getScale() {
		return _scale;
	}

	@Override
	protected boolean canHandleDataType(String type) {
		return true;
	}

	@Override
	public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
		Object key = dataAccessor.getValue(data);
		if (key == null) {
			// without a null colour, a null key (a chart with one series) takes the first colour
			return nullColor != null || _colors.isEmpty() ? nullColor : _colors.get(0);
		}
		return _scale.getValue(context, key, index, groupIndex);
	}
}
