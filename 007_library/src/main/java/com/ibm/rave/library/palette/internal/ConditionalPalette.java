package com.ibm.rave.library.palette.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.scene.SceneNode;

import java.util.List;

/**
 * Picks a colour by value: each fill {"fill": colour, "values": [v...]} gives its colour to the
 * values it lists (compared as text). Other values get the null colour. The data domain plays no
 * part.
 */
public class ConditionalPalette extends FillListPalette {

	private OMap<String, Object> _colorByValue = new OMap<String, Object>();
	private final OrdinalScale _scale = Rave.scale.ordinal();

	public ConditionalPalette(JSONObject jsonPalette) {
		super(jsonPalette);
		type = "conditional";
		JSONArray fills = (JSONArray) jsonPalette.get("fills");
		if (fills != null) {
			addAllColors(fills);
		}
	}

	/**
	 * When a value is listed twice, the first fill keeps it.
	 */
	@Override
	protected void rebuild() {
		_colorByValue = new OMap<String, Object>();
		for (Object fill : _fills) {
			JSONArray values = fill instanceof JSONObject ? (JSONArray) ((JSONObject) fill).get("values") : null;
			if (values != null) {
				for (Object v : values) {
					String key = ObjectConverter.toString(v);
					if (!_colorByValue.containsKey(key)) {
						_colorByValue.put(key, CategoricalPalette.fill(fill));
					}
				}
			}
		}
		ArrayEx<Object> keys = new ArrayEx<Object>(), colors = new ArrayEx<Object>();
		for (String key : _colorByValue.keySet()) {
			keys.add(key);
			colors.add(_colorByValue.get(key));
		}
		_scale.domain(keys).range(colors);
	}

	@Override
	protected void domain(List<Object> domain) {
	}

	@Override
	protected void invalidateDomain() {
	}

	/**
	 * An ordinal scale from the listed values to their colours.
	 */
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
		Object value = dataAccessor.getValue(data);
		String key = value == null ? null : ObjectConverter.toString(value);
		return key != null && _colorByValue.containsKey(key) ? _colorByValue.get(key) : nullColor;
	}
}
