/*
 * Draws the grid behind a radar chart. It draws one closed polygon per tick value, each with a
 * label and a short tick line, and one spoke per spoke datum, each with a tick line and a label at
 * its outer end. Callers set ticks, bounds, spoke data and zoom through the chained setters before
 * execute runs. Execute centres the root group in the bounds and computes the radius that the
 * private factories read to place each element. New polygons and lines start at the centre and
 * move outward by transition, and groups whose datum is gone are removed.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;

public class RadarBackgroundComponentImpl extends BackgroundComponentImpl {

	/**
	 * One entry per concentric gridline; each entry is also that gridline's label text, and the
	 * array length sets the ring spacing.
	 */
	private Object[] _ticks;
	private RectStruct _bounds;
	private Object[] _spokeData;
	private double _radius;
	/**
	 * Multiplier on the computed radius; 1.0 leaves it unchanged.
	 */
	private double _zoomScale = 1.0;

	/**
	 * Static and non-final, so every instance shares it: the pixel length of tick lines and the
	 * extra length past the radius for spoke ticks.
	 */
	private static int _tickSize = 10;

	@Override
	protected void execute(Selector root) {
		// With no spokes, all earlier children are removed and nothing is drawn; past this guard
		// _bounds and _ticks are read, so they must already be set.
		if (_spokeData == null || _spokeData.length == 0) {
			root.selectAll("*").remove();
			return;
		}
		root.attr("transform", "translate(" + (_bounds.x + _bounds.width / 2.0) + "," + (_bounds.y + _bounds.height / 2.0) + ")");
		// 85% of half the shorter side, times zoom: bounds 400x300 give min(200, 150) = 150, then
		// 127.5 at zoom 1.
		_radius = Math.min(_bounds.width / 2.0, _bounds.height / 2.0) * .85 * _zoomScale;

		final Selector gridline = root.selectAll(".gridline").data(_ticks);
		// Captured so the anonymous class functions can mark the last (outermost) tick as axis and
		// every other tick as grid.
		final int tickSize = _ticks.length;
		Selector enter = gridline
				.enter()
				.append("g")
				.attr("class", "gridline")
				.classed("axis", new ValueFunction<SceneNode, Boolean>() {
					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Boolean getValue(SceneNode context, Object data, int index, int groupIndex) {
						return index == tickSize - 1;
					}
				})
				.classed("grid", new ValueFunction<SceneNode, Boolean>() {
					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Boolean getValue(SceneNode context, Object data, int index, int groupIndex) {
						return index != tickSize - 1;
					}
				});
		// Entering polygons start collapsed at the centre so the transition below grows them to
		// their ring.
		enter.append("path").attr("class", "grid").attr("d", getGridlinePos(true));
		enter.append("text").attr("class", "tick").attr("x", 0).attr("y", 0);
		enter.append("line").attr("class", "grid-tick-line").attr("x1", 0).attr("y1", 0).attr("x2", 0).attr("y2", 0);

		// The fontchecker extension may be absent, so it is only applied after a null check.
		FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");

		Rave.transition((Selection) gridline.select(".grid")).attr("d", getGridlinePos(false));

		// Label text is the tick datum itself, via getLabel.
		Selector tickLabels = gridline.select(".tick").text(getLabel());
		if (fontChecker != null) {
			tickLabels.call((RunFunction) fontChecker);
		}

		// Labels sit right of the vertical axis at x = _tickSize and y = -(radius / tick count) *
		// (index + 1); the tick line runs from x 0 to x _tickSize at that same y, e.g. radius
		// 127.5 with 5 ticks puts index 0 at y -25.5.
		Rave.transition((Selection) tickLabels).attr("x", getTickPos("x", true)).attr("y", getTickPos("y", false));
		Rave.transition((Selection) gridline.select(".grid-tick-line")).attr("x1", getTickPos("x", false)).attr("y1", getTickPos("y", false))
				.attr("x2", getTickPos("x", true)).attr("y2", getTickPos("y", false));

		gridline.exit().remove();

		// spokes
		final Selector spoke = root.selectAll(".spoke").data(_spokeData);
		Selector spokeEnter = spoke
				.enter()
				.append("g")
				.attr("class", "spoke")
				.classed("axis", new ValueFunction<SceneNode, Boolean>() {
					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Boolean getValue(SceneNode context, Object data, int index, int groupIndex) {
						return index == 0;
					}
				})
				.classed("grid", new ValueFunction<SceneNode, Boolean>() {
					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Boolean getValue(SceneNode context, Object data, int index, int groupIndex) {
						return index != 0;
					}
				});
		spokeEnter.append("line").attr("class", "spoke-line").attr("x1", 0).attr("y1", 0).attr("x2", 0).attr("y2", 0);
		spokeEnter.append("line").attr("class", "spoke-tick-line").attr("x1", 0).attr("y1", 0).attr("x2", 0).attr("y2", 0);
		spokeEnter.append("text").attr("class", "spoke-label").attr("x", 0).attr("y", 0);

		// The spoke line runs from the centre to the radius, and the tick line continues it from
		// the radius to radius plus _tickSize.
		Rave.transition((Selection) spoke.select(".spoke-line")).attr("x2", getSpokePos("x2", false)).attr("y2", getSpokePos("y2", false));
		Rave.transition((Selection) spoke.select(".spoke-tick-line")).attr("x1", getSpokePos("x2", false)).attr("y1", getSpokePos("y2", false))
				.attr("x2", getSpokePos("x2", true)).attr("y2", getSpokePos("y2", true));

		Selector spokeLabels = spoke.select(".spoke-label").text(getLabel());
		if (fontChecker != null) {
			spokeLabels.call((RunFunction) fontChecker);
		}
		
		final RadarBackgroundComponentImpl self = this;
		// Limits label width to the horizontal room between the spoke end and the edge of the
		// bounds. sinValue equals |sin theta| because sin is negated for theta of at least pi.
		// With 4 spokes, width 400 and radius 127.5, index 1 gives (200 - 127.5) / 1.1, about
		// 65.9px.
		spokeLabels.attr("width", new ValueFunction<SceneNode, Object>() {
			@Override
			public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
				double theta = 2 * Math.PI * index / self._spokeData.length;
				double sinValue = Math.sin(theta) * (theta < Math.PI ? 1 : -1);
				double maxWidth = (self._bounds.width / 2) - (self._radius * sinValue);
				return (maxWidth / 1.1) + "px";
			}
		});
		// wrap the labels
		TextFlow textflow = (TextFlow) Rave.capabilities.extension("textflow");
		// The labels are truncated to the width set above rather than wrapped or shrunk to fit.
		textflow.wrap(false).fit(false).truncate(true);
		spokeLabels.call((RunFunction) textflow);

		// Labels move to 1.1 times the radius along their spoke, anchored by side via
		// getSpokeLabelAnchor.
		Rave.transition((Selection) spokeLabels).attr("transform", getSpokeLabelPosAsTranslate()).style("text-anchor", getSpokeLabelAnchor());

		spoke.exit().remove();
	}

	/**
	 * Builds an SVG path with count + 1 points. The last point repeats the first at angle 2π, then
	 * Z closes it. Point j is at distance factor * (index + 1) and angle 2πj/count from straight
	 * up, with x = -r·sin, so points run counter-clockwise. With count 4, index 0 and factor 25.5,
	 * j=0 gives (-0, -25.5) and j=1 about (-25.5, 0). If entrance is true, every point is the
	 * centre.
	 */
	private ValueFunction<? super SceneNode, ?> getGridlinePos(final boolean entrance) {
		// Read when the factory is called, so it must run after execute has set _radius.
		final double factor = _radius / _ticks.length;
		final int count = _spokeData.length;

		return new ValueFunction<Object, Object>() {

			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				String result = "M";
				for (int j = 0; j <= count; j++) {
					if (j > 0) {
						result += "L";
					}
					if (entrance) {
						result += "0 ,  0";
					}
					else {
						result += -1.0 * factor * (index + 1) * Math.sin(2 * j * Math.PI / count) + "," + -1.0 * factor * (index + 1)
								* Math.cos(2 * j * Math.PI / count);
					}
				}
				return result + "Z";
			}
		};
	}

	/**
	 * Spoke i lies at angle i·2π/n from straight up, with x = -r·sin and y = -r·cos. ticks adds
	 * _tickSize to the length. Any type other than "x2" is treated as y2.
	 */
	private ValueFunction<? super SceneNode, ?> getSpokePos(final String type, final boolean ticks) {
		final RadarBackgroundComponentImpl self = this;
		final double factor = 2 * Math.PI / self._spokeData.length;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				if (type.equals("x2")) {
					if (ticks) {
						double value = -1.0 * (self._radius + _tickSize) * Math.sin(index * factor);
						return value;
					}
					else {
						double value = -1.0 * self._radius * Math.sin(index * factor);
						return value;
					}
				}
				else {
					// y2
					if (ticks) {
						double value = -1.0 * (self._radius + _tickSize) * Math.cos(index * factor);
						return value;
					}
					else {
						double value = -1.0 * self._radius * Math.cos(index * factor);
						return value;
					}
				}
			}
		};
	}

	/**
	 * Places labels 10% beyond the radius along each spoke, e.g. radius 100 and 4 spokes put index
	 * 1 at about (-110, 0).
	 */
	private ValueFunction<? super SceneNode, ?> getSpokeLabelPosAsTranslate() {
		final RadarBackgroundComponentImpl self = this;
		final double factor = 2 * Math.PI / _spokeData.length;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				double x = -1.1 * self._radius * Math.sin(index * factor);
				double y = -1.1 * self._radius * Math.cos(index * factor);
				return "translate(" + x + "," + y + ")";
			}
		};
	}

	/**
	 * The comparison is exact, so "middle" applies at angle 0 and wherever index·factor equals
	 * Math.PI in floating point. Angles below π have negative x, so they anchor at "end" and the
	 * text extends away from the chart to the left. Larger angles anchor at "start".
	 */
	private ValueFunction<? super SceneNode, ?> getSpokeLabelAnchor() {
		final double factor = 2 * Math.PI / _spokeData.length;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				double angle = index * factor;
				if (angle == 0 || angle == Math.PI)
					return "middle";
				return (angle < Math.PI) ? "end" : "start";
			}
		};
	}

	/**
	 * x ignores the index: _tickSize when ticks is true, else 0. y is -(radius / tick count) *
	 * (index + 1), because cos(0) is 1. When ticks is true, y is shifted down by _tickSize.
	 */
	private ValueFunction<? super SceneNode, ?> getTickPos(final String type, final boolean ticks) {
		final double factor = _radius / _ticks.length;
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				if (type.equals("x")) {
					if (ticks) {
						return _tickSize;
					}
					else {
						return 0;
					}
				}
				else {
					// y
					double value = -1.0 * factor * (index + 1) * Math.cos(0);
					if (ticks) {
						return value + _tickSize;
					}
					else {
						return value;
					}
				}
			}
		};
	}

	/**
	 * Passes each datum through unchanged as text.
	 */
	private ValueFunction<? super SceneNode, ?> getLabel() {
		return new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object datum, int index, int groupIndex) {
				return datum;
			}
		};
	}

	@Override
	public String type() {
		return "RadarBackgroundComponent";
	}

	/**
	 * Chained setters; values are read at the next execute.
	 */
	public RadarBackgroundComponentImpl ticks(Object[] ticks) {
		_ticks = ticks;
		return this;
	}

	public RadarBackgroundComponentImpl bounds(RectStruct rect) {
		_bounds = rect;
		return this;
	}

	public RadarBackgroundComponentImpl spokeData(Object[] spokeData) {
		_spokeData = spokeData;
		return this;
	}

	public RadarBackgroundComponentImpl zoomScale(double zoomScale) {
		_zoomScale = zoomScale;
		return this;
	}
}
