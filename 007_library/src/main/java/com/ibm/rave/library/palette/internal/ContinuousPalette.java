package com.ibm.rave.library.palette.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scene.SceneNode;

import java.util.List;

/**
 * A colour ramp over numbers. Each fill {"at": 0..1, "fill": colour} is a stop placed at that
 * fraction of the domain's min..max; values between stops are interpolated in RGB, values outside
 * take the end colours. Fills without "at" are spread evenly.
 */
public class ContinuousPalette extends FillListPalette {

	private double _min = 0, _max = 1;
	private final LinearScale _scale = Rave.scale.linear().interpolate(Rave.interpolateRgb).clamp(true);

	public ContinuousPalette(JSONObject jsonPalette) {
		super(jsonPalette);
		type = "continuous";
		JSONArray fills = (JSONArray) jsonPalette.get("fills");
		if (fills != null) {
			addAllColors(fills);
		}
	}

	@Override
	protected void rebuild() {
		ArrayEx<Object> stops = new ArrayEx<Object>(), colors = new ArrayEx<Object>();
		int n = _fills.size();
		for (int i = 0; i < n; i++) {
			Object fill = _fills.get(i);
			Object at = fill instanceof JSONObject ? ((JSONObject) fill).get("at") : null;
			double t = at != null ? ObjectConverter.toDouble(at) : n > 1 ? i / (n - 1.0) : 0;
			stops.add(_min + t * (_max - _min));
			colors.add(CategoricalPalette.fill(fill));
		}
		if (n > 0) {
			_scale.domain(stops).range(colors);
		}
	}

	/**
	 * The stops span the smallest to the largest number of the domain.
	 */
	@Override
	protected void domain(List<Object> domain) {
		double min = Double.NaN, max = Double.NaN;
		for (Object o : domain) {
			double v = o == null ? Double.NaN : ObjectConverter.toDouble(o);
			if (!Double.isNaN(v)) {
				min = Double.isNaN(min) || v < min ? v : min;
				max = Double.isNaN(max) || v > max ? v : max;
			}
		}
		if (Double.isNaN(min)) {
			invalidateDomain();
			return;
		}
		_min = min;
		_max = max;
		rebuild();
	}

	@Override
	protected void invalidateDomain() {
		_min = 0;
		_max = 1;
		rebuild();
	}

	@Override
	public AbstractScale<Object, Object> getScale() {
		return _scale;
	}

	@Override
	protected boolean canHandleDataType(String type) {
		return "numeric".equals(type);
	}

	/**
	 * Null and non-numeric values give the null colour.
	 */
	@Override
	public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
		Object value = dataAccessor.getValue(data);
		double v = value == null ? Double.NaN : ObjectConverter.toDouble(value);
		return Double.isNaN(v) ? nullColor : _scale.getValue(context, v, index, groupIndex);
	}
}
