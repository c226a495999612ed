/*
 * Draws one filled SVG area path per data group, binding _data to "path.element-shape" elements
 * keyed by the group accessor. execute builds an area path generator from the independent and
 * dependent scales. When transposed it swaps the axes. Stacked areas use a per-point baseline and
 * simple areas use the scaled zero as theirs. It then inserts new paths, removes exiting ones and
 * transitions the bound paths to their new fill, opacity, border and shape. All settings come from
 * chainable setters read at the next execute, and execute clears the "fromBase" effect after each
 * run.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.AreaComponent;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.AreaPathGenerator;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;

/**
 * The implementation of {@link com.ibm.rave.bundles.component.AreaComponent AreaComponent}
 */
public class AreaComponentImpl extends AbstractPathComponent<AreaComponentImpl> implements AreaComponent {

	// data binding
	private Object[] _data = null;
	/**
	 * Default points accessor reads "points" from each group map; each point is an array with the
	 * independent value at index 0, the dependent value at 1 and the stack baseline at 2.
	 */
	private SingleValueFunction<Object, Object> _pointsAccessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return ((OMap)data).get("points");
		}
	};
	/**
	 * The group value is the join key, so a group keeps the same path element from one render to
	 * the next.
	 */
	private SingleValueFunction<Object, Object> _groupAccessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return ((OMap)data).get("group");
		}
	};

	// retrieving points
	private SingleValueFunction<Object, Object> _independentAccessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return ((ArrayEx<?>)data).get(0);
		}
	};
	private CoordinateScaleImpl _independentScale = null;
	/**
	 * Stacked points return the top of their segment, value plus baseline, so [3, 4, 10] gives 14;
	 * the bottom edge then comes from _dependentY0Accessor (10). Both entries must convert to
	 * doubles.
	 */
	private SingleValueFunction<Object, Object> _dependentAccessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			if(_isStacked){
				return ObjectConverter.toDouble(((ArrayEx<?>)data).get(1)) + ObjectConverter.toDouble(((ArrayEx<?>)data).get(2));
			}
			return ((ArrayEx<?>)data).get(1);
		}
	};
	private SingleValueFunction<Object, Object> _dependentY0Accessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return ((ArrayEx<?>)data).get(2);
		}
	};
	private CoordinateScaleImpl _dependentScale = null;

	/**
	 * Passed to the generator's defined(), so a point whose independent or dependent entry is null
	 * counts as undefined.
	 */
	private SingleValueFunction<Object, Object> _definedAccessor = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return (((ArrayEx<?>)data).get(1) != null) && (((ArrayEx<?>)data).get(0) != null);
		}
	};

	// visual stuff
	private Palette _colorPalette = null;
	/**
	 * Starts at 1.0 in the constructor and is applied only in the update transition, not to
	 * entering paths.
	 */
	private double _areaOpacity;
	private String _borderColor = null;
	private String _borderWidth = null;
	/**
	 * Read inside _dependentAccessor when a point is evaluated, so stack() changes both the top
	 * value and the baseline choice on the next render.
	 */
	private boolean _isStacked;

	private boolean _transpose = false;

	private String _effect = null;

	public AreaComponentImpl() {

		// Both interpolation fields come from AbstractPathComponent and start null until
		// interpolate() sets the current mode.
		_interpolateMode = null;
		_previousInterpolateMode = null;
		_areaOpacity = 1.0;
	}

	@Override
	public String type() {
		return "AreaComponent";
	}

	@SuppressWarnings({})
	@Override
	protected void execute(final Selector root) { 
		preExecute();
		// If any required input is missing, every child of root is removed, so no stale areas stay
		// on screen.
		if (_data == null || _pointsAccessor == null
				|| _independentAccessor == null 
				|| _independentScale == null
				|| _dependentAccessor == null
				|| _dependentScale == null) {
			root.selectAll("*").remove();
			return;
		}

		// The anonymous functions read fields through self when they are called, so they see the
		// settings in place at render time.
		final AreaComponentImpl self = this;

		final ValueFunction<Object, Object> independent = new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {

				return self._independentScale.center(self._independentAccessor.getValue(data));
			}
		};
		final ValueFunction<Object, Object> dependent = new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {

				return self._dependentScale.center(self._dependentAccessor.getValue(data));
			}
		};
		final ValueFunction<Object, Object> baselineStacked = new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {

				return self._dependentScale.center(self._dependentY0Accessor.getValue(data));
			}
		};
		// Unstacked areas all fill down (or across, when transposed) to the scaled position of
		// zero.
		final ValueFunction<Object, Object> baselineSimple = new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {

				return self._dependentScale.center(0);
			}
		};
		final ValueFunction<Object, Boolean> definedAccessorY = new ValueFunction<Object, Boolean>() {
			@Override
			public Boolean getValue(Object context, Object data, int index,
					int groupIndex) {
				return ObjectConverter.toBoolean(self._definedAccessor.getValue(data));
			}
		};

		final AreaPathGenerator area = Rave.svg.area.getValue();
		// Transposed areas place dependent values on x with x0 as the baseline and independent
		// values on y; otherwise the area rises from y0 to y1 along x.
		if (_transpose) {
			area.x1(dependent).y(independent).x0(this._isStacked?baselineStacked:baselineSimple);
		} else {
			area.x(independent).y1(dependent).y0(this._isStacked?baselineStacked:baselineSimple);
		}
		area.defined(definedAccessorY);
		area.interpolate(this._interpolateMode);

		final ValueFunction<Object, String> areaFunction = new ValueFunction<Object, String>() {
			@Override
			public String getValue(Object context, Object datum, int index,
					int groupIndex) {
				return area.create(context, (ArrayEx<ArrayEx<Double>>)self._pointsAccessor.getValue(datum));
			}
		};

		// Joined by group key; paths whose group has vanished are removed at once, without a
		// transition.
		Selector areas = root.selectAll("path.element-shape").data(_data, new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return self._groupAccessor.getValue(data);
			}
		});
		areas.exit().remove();
		Selector enter = areas.enter();
		// New paths are inserted ahead of the existing paths. Stroke falls back to the palette
		// when no border color is set, and stroke width defaults to "0px".
		enter = enter.insert("path", "path")
						.attr("class", "element-shape")
						.style("fill", (ValueFunction) this._colorPalette)
						.style("stroke", this._borderColor!=null?(Object)this._borderColor:(Object)this._colorPalette)
						.style("stroke-width", this._borderWidth!=null?this._borderWidth:"0px");
		// With "fromBase", entering paths start flattened onto the zero line, so the update
		// transition grows them to their real shape.
		if ("fromBase".equals(_effect)) {
			final ValueFunction<Object, Object> dependentZero = new ValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object context, Object data, int index,
						int groupIndex) {
	
					return self._dependentScale.center(0.0);
				}
			};
			final AreaPathGenerator areaEnter = Rave.svg.area.getValue();
			if (_transpose) {
				areaEnter.x1(dependentZero).y(independent).x0(dependentZero);
			} else {
				areaEnter.x(independent).y1(dependentZero).y0(dependentZero);
			}
			areaEnter.defined(definedAccessorY);
			areaEnter.interpolate(this._interpolateMode);
	
			enter.attr("d",  new ValueFunction<Object, String>() {
				@Override
				public String getValue(Object context, Object datum, int index,
						int groupIndex) {
					return areaEnter.create(context, (ArrayEx<ArrayEx<Double>>)self._pointsAccessor.getValue(datum));
				}
			});
		} else {
			enter.attr("d",  areaFunction);
		}
		
		// Fill, opacity, border and shape are all applied through one transition on the bound
		// selection.
		Selection<?> areasUpdate = Rave.transition((Selection<?>) areas)
				.style("fill", (ValueFunction) this._colorPalette)
				.style("opacity", _areaOpacity);
		
		updateBorder(areasUpdate, this._borderWidth, this._borderColor);
		updatePath(areasUpdate, areaFunction);

		// The effect is one-shot: later renders draw entering paths at full shape unless effect()
		// is called again.
		_effect = null;
	}


	// chainable methods
	public AreaComponentImpl data(Object[] data) { this._data = data; return this; }
	public AreaComponentImpl pointsAccessor(SingleValueFunction<Object, Object> pointsAccessor) { this._pointsAccessor = pointsAccessor; return this; }
	public AreaComponentImpl groupAccessor(SingleValueFunction<Object, Object> groupAccessor) { this._groupAccessor = groupAccessor; return this; }
	public AreaComponentImpl independentAccessor(SingleValueFunction<Object, Object> independentAccessor) { this._independentAccessor = independentAccessor; return this; }
	public AreaComponentImpl independentScale(CoordinateScaleImpl independentScale) { this._independentScale = independentScale; return this; }
	public AreaComponentImpl dependentAccessor(SingleValueFunction<Object, Object> dependentAccessor) { this._dependentAccessor = dependentAccessor; return this; }
	public AreaComponentImpl dependentY0Accessor(SingleValueFunction<Object, Object> dependentY0Accessor) { this._dependentY0Accessor = dependentY0Accessor; return this; }
	public AreaComponentImpl dependentScale(CoordinateScaleImpl dependentScale) { this._dependentScale = dependentScale; return this; }
	public AreaComponentImpl definedAccessor(SingleValueFunction<Object, Object> definedAccessor) { this._definedAccessor = definedAccessor; return this; }
	public AreaComponentImpl colorPalette(Palette colorPalette) { this._colorPalette = colorPalette; return this; }
	@Override
	public AreaComponent borderColor(String borderColor) { this._borderColor = borderColor; return this; }
	@Override
	public AreaComponent borderWidth(String borderWidth) { this._borderWidth = borderWidth; return this; }
	@Override
	public AreaComponent chartOpacity(double opacity) {
		this._areaOpacity = opacity; return this;
	}
	public AreaComponentImpl transpose(boolean transpose) { this._transpose = transpose; return this; }
	public AreaComponentImpl effect(String effect) { this._effect = effect; return this; }
	/**
	 * stack(true) needs points that carry a baseline at index 2, because both the dependent
	 * accessor and the baseline function read it.
	 */
	public AreaComponentImpl stack(boolean stacked) { this._isStacked = stacked; return this; }
	@Override
	public AreaComponent interpolate(String mode) { this._interpolateMode = mode; return this; }
}
