/*
 * Draws radar series: one closed radial path per line datum and one 4px circle per point datum. A
 * category scale gives each element's angle and a value scale gives its fraction of the radius.
 * Callers set data, accessors, scales, palettes, bounds and zoom before execute. Execute computes
 * the radius with the same formula the background grid uses, centres the group, then joins,
 * transitions and removes paths and then circles. Paths enter at zero radius and circles enter at
 * the centre, so both grow outward.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.RadarComponent;
import com.ibm.rave.bundles.data.LineDataUtilities;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.LineRadial;
import com.ibm.rave.library.palette.Palette;

/**
 * Implementation of the RadarComponent
 */
public class RadarComponentImpl extends KeyedBundleComponentImpl<RadarComponentImpl> implements RadarComponent {

	/**
	 * Each datum is read through _xAccessor for its category and _yAccessor for its value.
	 */
	private ArrayEx<Object> _pointData;
	/**
	 * Each LineDatum's points are arrays holding the category at index 0 and the value at index 1.
	 */
	private ArrayEx<LineDataUtilities.LineDatum> pathdata;
	private SingleValueFunction<Object, Object> _xAccessor, _yAccessor;
	/**
	 * Category scale output is used as an angle in radians; value scale output is multiplied by
	 * the radius, so 1 reaches the outer edge.
	 */
	private AbstractScale _valueScale, _categoryScale;
	private Palette _pointColorPalette, _pathColorPalette;
	private RectStruct _bounds;
	private double _radius;
	private double _zoomScale = 1.0;

	/**
	 * Replaced on each execute and reconfigured by getPath before every path is generated.
	 */
	private LineRadial.RadialLinePathGenerator _pathGenerator;

	@Override
	protected void execute(Selector root) {
		// Only the path data is checked; with no paths the points are cleared too.
		if (pathdata == null || pathdata.size() == 0) {
			root.selectAll("*").remove();
			return;
		}
		_radius = Math.min(_bounds.width / 2.0, _bounds.height / 2.0) * .85 * _zoomScale;
		root.attr("transform", "translate(" + (_bounds.x + _bounds.width / 2.0) + "," + (_bounds.y + _bounds.height / 2.0) + ")");
		_pathGenerator = Rave.svg.line.radial();

		Selector path = root.selectAll(".element-path").data(pathdata.toArray());
		path.enter().append("path").attr("class", "element-path element-shape").attr("d", getPath(true));
		// The palettes are cast to value functions and give each element its colour.
		path.style("stroke", (ValueFunction) _pathColorPalette);
		Rave.transition((Selection) path).attr("d", getPath(false));
		path.exit().remove();

		Selector points = root.selectAll(".element-point").data(_pointData);
		points.enter().append("circle").attr("class", "element-point element-shape").attr("r", 4).attr("cx", 0).attr("cy", 0);

		points.style("fill", (ValueFunction) _pointColorPalette);
		Rave.transition((Selection) points).attr("cx", getPointPos("cx")).attr("cy", getPointPos("cy"));
		points.exit().remove();
	}

	/**
	 * Sets the generator's angle and radius before each use because the generator is shared. For
	 * entrance the radius is 0, collapsing the shape to the centre. The appended Z closes the
	 * outline back to its first point.
	 */
	private ValueFunction<? super SceneNode, ?> getPath(final boolean entrance) {
		final RadarComponentImpl self = this;
		return new ValueFunction<Object, Object>() {

			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				ArrayEx<ArrayEx<Object>> points = ((LineDataUtilities.LineDatum) data).points;
				self._pathGenerator.angle(self.getAngle());
				if (entrance) {
					self._pathGenerator.radius(0.0);
				}
				else {
					self._pathGenerator.radius(self.getRadius());
				}
				return self._pathGenerator.getValue(context, points, index, groupIndex) + "Z";
			}
		};
	}

	/**
	 * Value at index 1, scaled, times the radius: a scale output of 0.5 with radius 127.5 gives
	 * 63.75.
	 */
	private ValueFunction<Object, Object> getRadius() {
		final RadarComponentImpl self = this;
		return new ValueFunction<Object, Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return ObjectConverter.toDouble(self._valueScale.getValue(context, ((ArrayEx<Object>) data).get(1), index, groupIndex))
						* self._radius;
			}
		};
	}

	/**
	 * Negated category angle, matching getPointPos and the background spokes, which put positive
	 * angles counter-clockwise from the top.
	 */
	private ValueFunction<Object, Object> getAngle() {
		final RadarComponentImpl self = this;
		return new ValueFunction<Object, Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return ObjectConverter.toDouble(self._categoryScale.getValue(context, ((ArrayEx<Object>) data).get(0), index, groupIndex))
						* -1;
			}

		};
	}

	/**
	 * Both scales are evaluated for either coordinate. cx is -r·v·sin(a) and cy is -r·v·cos(a).
	 * For example, angle π/2, value 1 and radius 100 give cx -100, cy about 0.
	 */
	private ValueFunction<? super SceneNode, ?> getPointPos(final String pos) {
		final RadarComponentImpl self = this;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				double v1 = ObjectConverter.toDouble(self._categoryScale.getValue(context, self._xAccessor.getValue(datum), index,
						groupIndex));
				double v2 = ObjectConverter.toDouble(self._valueScale.getValue(context, self._yAccessor.getValue(datum), index, groupIndex));
				if (pos.equals("cx")) {
					double value = -1 * self._radius * v2 * Math.sin(v1);
					return value;
				}
				else {
					// cy
					double value = -1 * self._radius * v2 * Math.cos(v1);
					return value;
				}
			}

		};
	}

	@Override
	public String type() {
		return "RadarComponent";
	}

	public RadarComponentImpl pointData(ArrayEx<Object> pointData) {
		_pointData = pointData;
		return this;
	}

	public RadarComponentImpl xAccessor(SingleValueFunction<Object, Object> xAccessor) {
		this._xAccessor = xAccessor;
		return this;
	}

	public RadarComponentImpl yAccessor(SingleValueFunction<Object, Object> yAccessor) {
		this._yAccessor = yAccessor;
		return this;
	}

	public RadarComponentImpl valueScale(AbstractScale abstractScale) {
		this._valueScale = abstractScale;
		return this;
	}

	public RadarComponentImpl categoryScale(AbstractScale abstractScale) {
		this._categoryScale = abstractScale;
		return this;
	}

	public RadarComponentImpl pointColorPalette(Palette colorPalette) {
		this._pointColorPalette = colorPalette;
		return this;
	}

	public RadarComponentImpl pathColorPalette(Palette colorPalette) {
		this._pathColorPalette = colorPalette;
		return this;
	}

	/**
	 * Read at each execute for both the centre translation and the radius.
	 */
	public RadarComponentImpl bounds(RectStruct bounds) {
		_bounds = bounds;
		return this;
	}

	public RadarComponentImpl pathData(ArrayEx<LineDataUtilities.LineDatum> pathData) {
		pathdata = pathData;
		return this;
	}

	public RadarComponentImpl zoomScale(double zoomScale) {
		_zoomScale = zoomScale;
		return this;
	}
}
