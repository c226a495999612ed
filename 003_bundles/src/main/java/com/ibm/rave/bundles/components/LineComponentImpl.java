/*
 * Draws a line chart as one SVG path per series in the bound data array. Setters store the data,
 * accessors, scales and options, and execute reads them all at once. In execute, each series datum
 * is joined to a "path.element-shape" element, optionally keyed by the group accessor. The series'
 * point list goes through a LinePathGenerator whose x and y map each point through an accessor and
 * then its scale. Exiting paths are removed and new ones are appended with the palette stroke. The
 * transitioned selection is then handed to updatePath with the line function; the "fromBase"
 * effect lasts for one execute only.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.LineComponent;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.LinePathGenerator;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;

public class LineComponentImpl extends AbstractPathComponent<LineComponentImpl> implements LineComponent {

	private Object[] _data = null;
	/**
	 * By default each series datum is cast to OMap and its point list is read under "points"; the
	 * line function later casts that result to ArrayEx.
	 */
	private SingleValueFunction<Object, Object> _pointsAccessor = new SingleValueFunction<Object, Object>() {
		public Object getValue(Object data) {
			return ((OMap)data).get("points");
		}
	};
	private SingleValueFunction<Object, Object> _groupAccessor = null;
	/**
	 * By default a point is a two-element ArrayEx: index 0 is its independent value and, in the
	 * dependent accessor below, index 1 its dependent value.
	 */
	private SingleValueFunction<Object, Object> _independentAccessor = new SingleValueFunction<Object, Object>() {
		public Object getValue(Object data) {
			return ((ArrayEx)data).get(0);
		}
	};
	private CoordinateScaleImpl _independentScale = null;
	private SingleValueFunction<Object, Object> _dependentAccessor = new SingleValueFunction<Object, Object>() {
		public Object getValue(Object data) {
			return ((ArrayEx)data).get(1);
		}
	};

	private CoordinateScaleImpl _dependentScale = null;
	private Palette _colorPalette = null;
	private boolean _transpose = false;
	private String _effect = null;
	private boolean _showMissingAsGap = true;

	/**
	 * A point counts as defined only when both current accessors return non-null, so swapping
	 * either accessor through its setter also changes this test.
	 */
	private SingleValueFunction<Object, Object> _definedAccessor = new SingleValueFunction<Object, Object>() {
		public Object getValue(Object data) {
			return _dependentAccessor.getValue(data) != null && _independentAccessor.getValue(data) != null;
		}
	};

	public LineComponentImpl() {
		// Stays null until interpolate is called; execute passes it to the generator as it is.
		_interpolateMode = null;
	}
	
	@Override
	public String type() {
		return "LineComponent";
	}
	
	@Override
	protected void execute(Selector selector) {
		preExecute();
		// Only these fields are required; the group accessor and palette may stay null.
		if (_data == null || _pointsAccessor == null || _independentAccessor == null || _independentScale == null || _dependentAccessor == null || _dependentScale == null) {
			// We need the data, the values to read and their scale to do anything
			selector.selectAll("*").remove();
			return;
		}
		final LineComponentImpl self = this;
		final ValueFunction<Object, Object> independent = new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return self._independentScale.center(self._independentAccessor.getValue(data));
			}
		};
		final ValueFunction<Object, Object> dependent = new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return self._dependentScale.center(self._dependentAccessor.getValue(data));
			}
		};

		final ValueFunction<Object, Boolean> definedAccessorY = new ValueFunction<Object, Boolean>() {
			public Boolean getValue(Object context, Object data, int index, int groupIndex) {
				return ObjectConverter.toBoolean(self._definedAccessor.getValue(data));
			}
		};
		// When transposed, dependent values feed x and independent values feed y, so the chart is
		// drawn sideways.
		final LinePathGenerator line = Rave.svg.line.create()
			.x(_transpose ? dependent : independent)
			.y(_transpose ? independent : dependent)
			.showMissingAsGap(_showMissingAsGap);
		// Adapts a series datum to the generator by extracting its point list, so the generator
		// always sees points rather than whole series.
		final ValueFunction<Object, String> lineFunction = new ValueFunction<Object, String>() {
			public String getValue(Object context, Object d, int index, int groupIndex) {
				return line.getValue(context, (ArrayEx)self._pointsAccessor.getValue(d), index, groupIndex);
			}
		};

		line.defined(definedAccessorY);
		line.interpolate(_interpolateMode);
		
		// With no group accessor, a null key function is passed to data.
		Selector lines = selector.selectAll("path.element-shape")
			.data(_data, _groupAccessor != null ? new ValueFunction<Object, Object>() {
				public Object getValue(Object context, Object data, int index, int groupIndex) {
					return self._groupAccessor.getValue(data);
				}
			} : null);
		lines.exit()
			.remove();	
		Selector enter = lines.enter();
		// Nothing is appended or styled when no series is new.
		if (enter.size() > 0) {
			enter = enter.append("path")
				.attr("class", "element-shape")
				.style("stroke", _colorPalette);
			// With "fromBase", new paths start with every defined point placed at dependent value
			// 0. For example, a point (3, 7) is first drawn at the centers for 3 and 0, so the
			// update step that follows moves it to 7.
			if ("fromBase".equals(_effect)) {
				ValueFunction<Object, Object> dependentZero = new ValueFunction<Object, Object>() {
					public Object getValue(Object context, Object data, int index, int groupIndex) {
						return self._dependentScale.center(0.0d);
					}
				};
				LinePathGenerator zeroLine = Rave.svg.line.create();
				zeroLine.x(_transpose ? dependentZero : independent);
				zeroLine.y(_transpose ? independent : dependentZero);
				zeroLine.defined(definedAccessorY);
				enter.attr("d", new ValueFunction<Object, String>() {				
					public String getValue(Object context, Object d, int index, int groupIndex) {
						return zeroLine.getValue(context, (ArrayEx)self._pointsAccessor.getValue(d), index, groupIndex);
					}
				});
			}
			else {
				enter.attr("d", lineFunction);
			}
		}
		
		Selection<?> linesUpdate = Rave.transition(lines)
			.style("stroke", _colorPalette);
		updatePath(linesUpdate, lineFunction);	

		// Clearing the effect makes it apply to the next execute only; later runs draw new paths
		// directly with the real line function.
		_effect = null;
	}
	


	public LineComponentImpl data(Object[] data) {
		_data = data;
		return this;
	}

	public LineComponentImpl pointsAccessor(SingleValueFunction<Object, Object> pointsAccessor) {
		_pointsAccessor = pointsAccessor;
		return this;
	}
	public LineComponentImpl groupAccessor(SingleValueFunction<Object, Object> groupAccessor) {
		_groupAccessor = groupAccessor;
		return this;
	}
 
	public LineComponentImpl independentAccessor(SingleValueFunction<Object, Object> independentAccessor) {
		_independentAccessor = independentAccessor;
		return this;
	}

	public LineComponentImpl independentScale(CoordinateScaleImpl independentScale) {
		_independentScale = independentScale;
		return this;
	}

	public LineComponentImpl dependentAccessor(SingleValueFunction<Object, Object> dependentAccessor) {
		_dependentAccessor = dependentAccessor;
		return this;
	}

	/**
	 * Replaces the default non-null test; whatever this returns is converted with
	 * ObjectConverter.toBoolean before the generator uses it.
	 */
	public LineComponentImpl definedAccessor(SingleValueFunction<Object, Object> definedAccessor) {
		_definedAccessor = definedAccessor;
		return this;
	}
	public LineComponentImpl dependentScale(CoordinateScaleImpl dependentScale) {
		_dependentScale = dependentScale;
		return this;
	}

	public LineComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette != null ? colorPalette : null;
		return this;
	}

	public LineComponentImpl transpose(boolean transpose) {
		_transpose = transpose;
		return this;
	}
	public LineComponentImpl effect(String effect) {
		_effect = effect;
		return this;
	}

	
	/**
	 * Read only when execute builds the generator, so a change shows on the next execute.
	 */
	public LineComponentImpl showMissingAsGap(boolean state) {
		_showMissingAsGap = state;
		return this;
	}

	@Override
	public LineComponent interpolate(String mode) {
		_interpolateMode = mode;
		return this;
	}
}
