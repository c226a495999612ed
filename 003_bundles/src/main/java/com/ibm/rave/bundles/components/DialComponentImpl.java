/*
 * Draws a radial dial chart: one concentric ring per DialDatum around a filled center, with a
 * value and a caption printed in the center and, unless ends are rounded, a short radial tick
 * where each ring starts. execute runs analyzeData first, which turns the start angle into
 * radians, settles the max value and center text, and scales the ring, padding and center radii to
 * fit the bounds; the draw methods then read those adjusted fields. Dial arcs animate from the arc
 * stored per index in _arcData to the new target, which is then stored in its place, so each
 * render continues from where the last one ended. Setters are chained and only store values, many
 * of them ignoring NaN or null; layout happens on the next execute.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.DialComponent;
import com.ibm.rave.bundles.data.DialDatum;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Arc;
import com.ibm.rave.core.svg.ArcData;
import com.ibm.rave.core.transition.TransitionInterpolatorFactory;
import com.ibm.rave.ext.text.wrap.TextFlow;
import com.ibm.rave.library.palette.Palette;

/**
 * Configuration, layout results and animation state all live in fields that survive between
 * renders, which lets a later execute animate from the state the previous one left.
 */
public class DialComponentImpl extends KeyedBundleComponentImpl<DialComponentImpl> 
	implements DialComponent {
	
	/**
	 * Class names the draw methods and highLightCenter use to find the two center circle groups.
	 */
	private static final String CENTER_CLASS = "center-circle";
	private static final String CENTER_BACKGROUND_CLASS = "centerbackground-circle";
	
	/**
	 * Caption used when a datum has no usable label; replaced by the over-target text when a
	 * percentage above 100 is shown.
	 */
	private String _currentlyReached = "currently reached";	
	private String _reachedOverTarget = "reached over target";
	
	/**
	 * Container from the last execute; setLabels and highLightCenter draw into it between renders.
	 */
	Selector _chart;
	private DialDatum[] _dialData;	
	
	/**
	 * Label for a datum: its label, or its category when the label is null.
	 */
	private SingleValueFunction<Object, Object> _labelAccessor = new SingleValueFunction<Object, Object>() {
		public String getValue(Object d) {
			String label = ((DialDatum) d).label();
			if (label == null) {
				label = ((DialDatum) d).category();
			}
			return label;
		}	
	};
	
	private SingleValueFunction<Object, Object> _valueAccessor = new SingleValueFunction<Object, Object>(){
		public Number getValue(Object d) { return  ((DialDatum) d).value(); }		
	};

	
	/**
	 * Per-datum max, read through getMax, which turns null into 0 and takes the absolute value.
	 */
	private SingleValueFunction<Object, Object> _maxValueAccessor = new SingleValueFunction<Object, Object>(){
		public Number getValue(Object d) { return ((DialDatum) d).maxValue(); }		
	};
	
	
	/**
	 * Optional formatter for the center value; when set it also makes calculateMaxValue round the
	 * max and lets setLabels substitute $max$.
	 */
	private ValueFunction<Object, String> _valueFormatter;
	
	private Palette _colorPalette;
	private RectStruct _bounds;
	
	/**
	 * _startAngle holds radians derived in analyzeData from _startAngleDeg, which is what the
	 * startAngle setter stores.
	 */
	private double _startAngle;
	private double _startAngleDeg;
	private double _transitionDur;
	
	/**
	 * 0 means no max is set, so calculateMaxValue derives one from the data; any nonzero value,
	 * including one derived on an earlier render, is kept as is.
	 */
	private double _maxValue = 0d;
	/**
	 * Whether a max is known; setLabels replaces $max$ only when this is true.
	 */
	private boolean _maxFound = false;
	private boolean _categoryDial = false;
	
	
	private boolean _showAsPercentage;
	private boolean _roundedEnds;
	private String _backRingColor;
	private String _paddingColor;
	private double _dialWidth = 0d;
	private double _dialPadding;
	private double _valueSize;
	private double _minFontSize;
	private String _valueColor;
	private String _valueFont;
	private double _centerRadius;
	
	private String _centerColor;
	private String _borderColor;
	private String _borderWidth;
	private double _centerPaddingRadius;
	private double _centerBackgroundRadius;
	private boolean _proportionalWidths;
	
	/**
	 * Outer radius of the whole chart, recomputed on every render from the bounds.
	 */
	private double _totalRadius = 0d;

	private double _ringWidth = 0d;
	private Point _chartCenter;
	private String _valueString = null;
	private String _labelString;
	private Arc _dialArc = new Arc();
	/**
	 * Last target arc of each dial by index; the next tween for that index starts from it.
	 */
	ArrayEx<ArcData> _arcData;
	private boolean _labelsDrawn;
	/**
	 * Adjusted fields are the configured sizes times the fit multiplier from analyzeData; the draw
	 * methods and radius functions read these rather than the raw settings.
	 */
	private double _adjustedRingWidth;
	private double _adjustedDialPadding;
	private double _adjustedCenterRadius;
	private double _adjustedCenterBackgroundRadius;
	private double _adjustedCenterPaddingRadius;
	/**
	 * Center background plus center padding radius after scaling; the first ring begins one dial
	 * padding beyond it.
	 */
	private double _totalCenterRadius;
	
	private double _adjustedPercentageFontSize;
	private double _adjustedOutofFontSize;
	private boolean _useOutofFontSize;
	/**
	 * True until the first drawDials, and again after firstRender() or a change of roundedEnds; it
	 * selects the grow-from-start animation.
	 */
	private boolean _firstRender;

	
	public static DialComponentImpl create() {
		return new DialComponentImpl();
	}
	
	public DialComponentImpl() {
		_startAngle = 0;
		_roundedEnds = false;
		_labelsDrawn = false;
		_proportionalWidths = true;
		_useOutofFontSize = false;
		_minFontSize = 11d;
		_firstRender = true;
		_arcData = new ArrayEx<ArcData>();
		setUXDefaults();
	}

	@Override
	public String type() {
		return "DialComponent";
	}
	
	/**
	 * Resets sizes, colours, font and caption to defaults and clears the formatter; the sizes here
	 * are raw and get scaled in analyzeData.
	 */
	public void setUXDefaults() {
		_dialWidth = 30;
		_dialPadding = 15;
		
		_centerRadius = 80;
		_centerPaddingRadius = 55;
		_centerBackgroundRadius = 100;
		_valueSize = 0d;
		_showAsPercentage = false;
		_labelString = "currently reached";
		_valueFont = "Roboto, sans-serif";
		_centerColor = "#E1E1E1";
		_paddingColor = "#FFFFFF";
		_backRingColor = "#E1E1E1";
		_valueColor = "#FFFFFF";
		_valueFormatter = null;
		_borderColor = "#000000";
		_borderWidth = "0px";
	}

	
	@Override
	protected void execute(Selector g) {
	
		// No data clears everything already drawn in the container.
		if (_dialData == null) {
			g.selectAll("*").remove();
			return;
		}

		// Kept so setLabels and highLightCenter can reach the drawn nodes later, outside execute.
		_chart = g;
		// Must run first: every draw call depends on the center point, adjusted radii and label
		// strings it sets.
		analyzeData();
		
		drawBackgrounds(_chart, _dialData);
		drawDials(_chart, _dialData);
		drawLabels(_chart, _dialData);
		drawStartLines(_chart, _dialData);
		// Center strings and the category flag are cleared after each render, so the next render
		// recomputes them and categoryDial must be set again to skip the max calculation.
		_labelString = null;
		_valueString = null;
		_categoryDial = false;
	}

	private void analyzeData() {

		// convert degrees to radians within one turn, keeping the sign
		double startAng = Math.abs(_startAngleDeg) % 360 * Math.PI / 180.0;
		// Example: -450 gives 450 % 360 = 90 degrees, which is pi/2 radians, negated to -pi/2.
		if (_startAngleDeg < 0) {
			_startAngle = -startAng;
		} else {
			_startAngle = startAng;
		}

		// A category dial keeps _maxValue as set and only marks it found.
		if (!_categoryDial)
			_maxValue = calculateMaxValue(_dialData, _maxValue);
		else
			_maxFound = true;

		// A single dial shows its own value in the center; with several dials the text stays empty
		// until setLabels is called with a datum.
		if (_dialData.length == 1)
			setLabels(_dialData[0]);
		else
			setLabels(null);

		
		// Chart radius is 45% of the shorter side, so a 400 by 300 area gives 135, centered in the
		// middle of the bounds.
		_totalRadius = _bounds.height < _bounds.width ? _bounds.height : _bounds.width;
		_totalRadius *= .45;
		_chartCenter = new Point(_bounds.x + _bounds.width * .5, _bounds.y	+ _bounds.height * .5);

		int len = _dialData.length;
		_ringWidth = _dialWidth;

		// A width of zero or less falls back to 10, and a negative padding is clamped to 0 in the
		// field itself, so it stays 0 afterwards.
		if (_ringWidth <= 0) {
			_ringWidth = 10d;
		}

		if (_dialPadding < 0) {
			_dialPadding = 0d;
		}

		// estimatedRadius is the unscaled size: center total plus one ring and one padding per
		// dial. With the defaults and two dials, 155 + (30 + 15) * 2 = 245.
		double multiplier = 1d;
		double centerTotal = _centerBackgroundRadius + _centerPaddingRadius;
		double estimatedRadius = centerTotal + (_ringWidth + _dialPadding) * len;

		// Proportional mode scales every size by the same factor so the estimate fills the chart
		// radius: 135 / 245 is about 0.551, making the rings about 16.5 wide.
		if (_proportionalWidths) {
			// Without a center size it is derived as five ring widths; recalculateCenter only
			// applies it when it reaches 100, yet the estimate uses it either way.
			if (centerTotal <= 0) {
				centerTotal = _ringWidth * 5d;
				recalculateCenter(centerTotal);
				estimatedRadius = centerTotal + (_ringWidth + _dialPadding) * len;
			}
			multiplier = _totalRadius / estimatedRadius;
		}else {

			// Fixed mode keeps raw sizes where they fit and otherwise tries to shrink only the
			// center; rescaleAll marks that the center could not absorb the difference.
			boolean rescaleAll = false;
			
			// A negative center radius asks for the center to take whatever room the rings leave.
			if (_centerRadius < 0) {
				estimatedRadius = (_ringWidth + _dialPadding) * len;
				if (_totalRadius > estimatedRadius) {
					centerTotal = _totalRadius - estimatedRadius;
					rescaleAll = recalculateCenter(centerTotal);
				}
			}

			// When the rings fit but the whole does not, the center shrinks to the leftover room.
			// Example: chart radius 200, estimate 245, center total 155; 200 >= 245 - 80, so the
			// center gets 200 - 90 = 110, split by recalculateCenter, and the multiplier stays 1.
			if (!rescaleAll && _totalRadius < estimatedRadius) {
				if (_totalRadius >= estimatedRadius - _centerRadius) {
					centerTotal = _totalRadius - (estimatedRadius - centerTotal);
					rescaleAll = recalculateCenter(centerTotal);
				} else {
					// With chart radius 135, 135 < 165, so the center alone cannot absorb the
					// difference and everything is scaled by 135 / 245.
					rescaleAll = true;
				}
			} else {
				// Reached when the estimate fits or rescaleAll was already set; the chart radius
				// becomes the estimate, so any multiplier computed below is 1.
				_totalRadius = estimatedRadius;
			}

			if (rescaleAll) {
				multiplier = _totalRadius / estimatedRadius;
			}
		}

		// Every size is scaled by the same multiplier; the center total is background plus padding
		// radius, not the center radius.
		_adjustedCenterPaddingRadius = _centerPaddingRadius * multiplier;
		_adjustedRingWidth = _ringWidth * multiplier;
		_adjustedDialPadding = _dialPadding * multiplier;
		_adjustedCenterRadius = _centerRadius * multiplier;
		_adjustedCenterBackgroundRadius = _centerBackgroundRadius * multiplier;
		_totalCenterRadius = _adjustedCenterBackgroundRadius + _adjustedCenterPaddingRadius;
	
	}

	
	/**
	 * Returns maxValue unchanged and marks it found unless it is 0; then it scans the data for the
	 * largest absolute value and the largest per-datum max. Example: values 45 and -70 with a
	 * per-datum max of 60 give max(70, 60) = 70. With a formatter but no per-datum max, _maxFound
	 * stays false.
	 */
	public double calculateMaxValue(DialDatum[] dialData, double maxValue) {

		_maxFound = true;
		_maxValue = maxValue;
		
		if (maxValue == 0) {
			_maxFound = false;
			double maxVal = 0;
			double maxMax = 0;

			for (DialDatum datum: dialData) {
				double val = Math.abs(ObjectConverter.toDouble(_valueAccessor.getValue(datum)));
				double max = getMax(datum);
				if (val > maxVal) {
					maxVal = val;
				}

				// A per-datum max of 0 means the datum has none, so only nonzero ones count and
				// set _maxFound.
				if (max != 0 && max > maxMax) {
					maxMax = max;
					_maxFound = true;
				}
			}

			// without a formatter and without any per-datum max, the largest
			// value is the max; otherwise take the larger of the largest value
			// and the largest per-datum max, rounded to two decimals
			if (_valueFormatter == null && !_maxFound) {
				_maxValue = maxVal;
				_maxFound = true;
			} else {
				_maxValue = (maxVal > maxMax) ? maxVal : maxMax;
				_maxValue = Math.round(_maxValue * 100.0) / 100.0;
			}
		}
		return _maxValue;
	}
	
	/**
	 * Splits a center total of 100 or more into 65% background, 35% padding and a center radius of
	 * half, overwriting the configured radii so they persist into later renders. Example: 150
	 * gives 97.5, 52.5 and 75. A smaller total changes nothing and returns true, telling the
	 * caller to scale everything instead.
	 */
	private boolean recalculateCenter(double centerTotal) {
		if (centerTotal >= 100) {
			_centerBackgroundRadius = centerTotal * .65;
			_centerPaddingRadius = centerTotal * .35;
			_centerRadius = centerTotal * .5;
		} else {
			return true;
		}
		return false;
	}
	


	/**
	 * Draws, back to front, the padding disc, the translucent center background, the solid center
	 * and one full back ring per dial, each layer in its own group so later renders update the
	 * same nodes.
	 */
	private void drawBackgrounds(Selector chart, Object[] data) {
		if (data.length == 0) {
			chart.selectAll(".backgrounds").remove();
			return;
		}


		// One placeholder datum makes the join create each container only when it is missing and
		// reuse it afterwards.
		Selector bgrounds = chart.selectAll(".backgrounds").data(new Object[] { 0 });
		bgrounds.enter().append("g").attr("class", "backgrounds");

		bgrounds = bgrounds.selectAll("g").data(new Object[] { 0 });
		bgrounds.enter().append("g").attr("class", "bg-circle");
		bgrounds.enter().append("g").attr("class", CENTER_BACKGROUND_CLASS);
		bgrounds.enter().append("g").attr("class", CENTER_CLASS);
		bgrounds.enter().append("g").attr("class", "bgrings");


		bgrounds = chart.select(".bg-circle");
		Selector circle = bgrounds.selectAll("circle").data(new Object[] { 0 });
		circle.enter().append("circle");
		// On a first render the disc is reset to a white dot of radius 1 so the transition grows
		// it; later renders only animate position, colour and size.
		if (_firstRender) {
			circle.attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill", "white").attr("r",1.0);
		}
		Rave.transition((Selection) circle).attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill", _paddingColor).attr("r", _totalRadius);

		Object centerColor = _centerColor;
		// With one dial the center takes that dial's palette colour; with several, highLightCenter
		// recolours it.
		if (data.length == 1) {
			centerColor = _colorPalette.getValue(null, data[0], 0, 0);
		}
		bgrounds = chart.select(".centerbackground-circle");
		circle = bgrounds.selectAll("circle").data(new Object[] { 0 });
		// Unlike the other two circles, this one starts from a white dot only when newly created,
		// not on every first render.
		circle.enter().append("circle").attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill", "white").attr("r",1.0);

		Rave.transition((Selection) circle).attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")")
				.style("fill", centerColor).style("fill-opacity", .3).attr("r", _adjustedCenterBackgroundRadius);

		bgrounds = chart.select(".center-circle");
		circle = bgrounds.selectAll("circle").data(new Object[] { 0 });
		circle.enter().append("circle");
		if (_firstRender) {
			circle.attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill", "white").attr("r",1.0);
		}
		Rave.transition((Selection) circle).attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill", centerColor).attr("r", _adjustedCenterRadius);

		Selector bgRings = chart.select(".bgrings");
		Selector rings = bgRings.selectAll(".bgRing").data(data);
		// New rings enter white and transparent and fade in; rings for removed data fade out
		// before removal.
		rings.enter().append("g").attr("class", "bgRing").append("path").style("fill", "white").attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").attr("opacity", 0.0);
		Rave.transition((Selection) rings.exit()).attr("opacity", 0).remove();

		Selector paths = bgRings.selectAll("path");

		// Each back ring is a full turn between the same per-index radii the dial arcs use, so
		// every dial lies on its own track.
		Rave.transition((Selection) paths).attr("d",new Arc().innerRadius(innerRadius()).outerRadius(outerRadius()).startAngle(0).endAngle(Math.PI * 2.0))
				.attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").attr("opacity", 1.0)
				.style("fill", _backRingColor);
		
	}


	/**
	 * Draws one arc path per datum and animates it from its stored arc to its new value through
	 * interpolateDial.
	 */
	private void drawDials(Selector chart, Object[] data) {

		final DialComponentImpl self = this;
		Selector dialgroup = chart.selectAll(".dial-group").data(new Object[] { 0 });
		dialgroup.enter().append("g").attr("class", "dial-group");
		dialgroup = chart.select(".dial-group");

		Selector dials = dialgroup.selectAll(".element-shape").data(data);
		dials.enter().append("path").attr("class", "element-shape").attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")");
		dials.exit().remove();
        
        // Stored arcs beyond the current data count are cleared so a dial that reappears at that
        // index grows from its start instead of from an old arc.
        if(_arcData.length() > data.length) {
            for(int i = data.length; i < _arcData.length(); i++) {
                _arcData.set(i, null);
            }
        }
		
		Selector paths = dialgroup.selectAll(".element-shape");
		// Rounded ends use a corner radius of half the ring width, giving semicircular caps; a
		// width of 16 gives 8.
		final double cornerRadius = _roundedEnds ? (_adjustedRingWidth / 2.0) : 0d;
		_dialArc.cornerRadius(cornerRadius);
		if (_firstRender) {
			// Fill comes from the palette per datum; the stroke is the palette colour darkened by
			// 0.4 for nodes with a selected property and the border colour otherwise.
			Rave.transition((Selection) paths).attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill",_colorPalette)
				.style("fill-opacity", 1.0).style("stroke-width",_borderWidth).style("stroke", new ValueFunction<SceneNode, Object>() {
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						if (context.getProperty("selected") != null) {
							return Rave.rgb(self._colorPalette.getValue(context, data, index, groupIndex)).darker(.4);
						}
						return self._borderColor;
					}		
			});
			paths	
					.transition()
					.duration(_transitionDur)
					.attrTween("d", interpolateDial());
		} else {
			// On later renders the path is first set by dialTarget, the previous angles at the
			// current radii, before the angle tween runs.
			Rave.transition((Selection) paths).attr("d", dialTarget()).attr("transform", "translate(" + _chartCenter.getX() + ", " + _chartCenter.getY() + ")").style("fill",_colorPalette)
				.style("fill-opacity", 1.0).style("stroke-width",_borderWidth).style("stroke", new ValueFunction<SceneNode, Object>() {
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						if (context.getProperty("selected") != null) {
							return Rave.rgb(self._colorPalette.getValue(context, data, index, groupIndex)).darker(.4);
						}
						return self._borderColor;
					}		
			});
			paths	
					.transition()
					.duration(_transitionDur)
					.attrTween("d", interpolateDial());
		}
		// Cleared so later renders take the update branch until firstRender() or a roundedEnds
		// change sets it again.
		_firstRender = false;
	
	}

	/**
	 * Builds a tween per dial: the target ArcData comes from the radius and angle functions, the
	 * start from the arc stored at its index, and a string interpolator renders each frame through
	 * _dialArc.
	 */
	private TransitionInterpolatorFactory<SceneNode>  interpolateDial() {

		final DialComponentImpl self = this;

		return new TransitionInterpolatorFactory<SceneNode>() {
			public Interpolator<?> create(final SceneNode context, final Object data, final int index, final Object value) {
                ArcData data1 = null;
                if(self._arcData.length() > index) {
                    data1 = self._arcData.get(index);
                }
                ArcData data2 = new ArcData();
                data2.innerRadius = ObjectConverter.asDouble(self.innerRadius().getValue(context,data,index,0));
                data2.outerRadius = ObjectConverter.asDouble(self.outerRadius().getValue(context,data,index,0));
		data2.padAngle = 0d;
                double val = ObjectConverter.toDouble(self._valueAccessor.getValue(data));
                
                if(val >= 0) {
                	data2.startAngle = (Double)self.startAngle().getValue(context,data,index,0);
                	data2.endAngle = (Double)self.endAngle().getValue(context,data,index,0);
                } else {
                	data2.endAngle = (Double)self.endAngle().getValue(context,data,index,0);
                	data2.startAngle = (Double)self.startAngle().getValue(context,data,index,0);
                }
                // Without a stored arc the start is a zero-length arc at the configured start
                // angle, so the dial grows out of it: clockwise for values of 0 or more,
                // counterclockwise for negative ones.
                if(data1 == null) {
                    data1 = new ArcData();
                    data1.innerRadius = data2.innerRadius;
                    data1.outerRadius = data2.outerRadius;
                    data1.padAngle = data2.padAngle;
                    if(val >= 0) {
                    	data1.startAngle = data2.startAngle;
                    	data1.endAngle = (Double)self.startAngle().getValue(context,data,index,0);
                    } else {
                    	data1.endAngle = data2.endAngle;
                    	data1.startAngle = (Double)self.endAngle().getValue(context,data,index,0);         		
                    }	
                }
                // The target is stored before the tween runs, so the next render starts from this
                // arc.
                self._arcData.set(index, data2);
                final Interpolator i = (Interpolator)Rave.interpolate.create(data1, data2);
                Interpolator<String> interpolator = new Interpolator<String>() {
    				
    				public String interpolate(double t) {
    				    return self._dialArc.getValue(context, i.interpolate(t), index, 0);
    				}
    			};
                return interpolator;
			}
         };
    }
	
	/**
	 * Path for a dial's previous angles at the current radii; a dial with no stored arc gets a
	 * zero-length arc at the start angle.
	 */
	private final ValueFunction<Object, String> dialTarget() {
		final DialComponentImpl self = this;
		return new ValueFunction<Object, String>() {
			public String getValue(Object context, Object data, int index, int groupIndex) {
                ArcData arcData = null;
                if(self._arcData.length() > index) {
                    arcData = self._arcData.get(index);
                }
                if(arcData == null) {
                    arcData = new ArcData();
                    	arcData.padAngle = 0d;
                	arcData.startAngle = arcData.endAngle = (Double)self.startAngle().getValue(context,data,index,0);         		
                }
                arcData.innerRadius = ObjectConverter.asDouble(self.innerRadius().getValue(context,data,index,0));
                arcData.outerRadius = ObjectConverter.asDouble(self.outerRadius().getValue(context,data,index,0));
                return self._dialArc.getValue(context, arcData, index, 0);
			}
		};
	}

	/**
	 * Places the value text at the center and the caption half a center radius below it, both from
	 * the strings setLabels prepared.
	 */
	private void drawLabels(Selector chart, Object[] data) {

		if (data.length == 0) {
			chart.selectAll(".labels").remove();
			return;
		}

		
		// warning: when changing values, must account for whether selector variable is set as labelgroup or reassigned
		Selector labelgroup = chart.selectAll(".labels").data(new Object[] { 0 });
		
		
		  // Center labels
		double valueStringY = _chartCenter.getY();
		double reachedStringY = _chartCenter.getY() + _adjustedCenterRadius * .5;
		labelgroup.enter().append("g").attr("class", "labels");

		Selector label = labelgroup.selectAll(".value-label").data(new Object[] { 0 });
		// New texts start at 1px; their final size comes from the fixed value size or from the
		// text flow.
		label.enter().append("text").attr("class", "value-label").attr("x", _chartCenter.getX()).attr("y", valueStringY).style("font-size", "1px");

		label = labelgroup.selectAll(".reached-label").data(new Object[] { 0 });
		label.enter().append("text").attr("class", "reached-label").attr("x", _chartCenter.getX()).attr("y", reachedStringY).style("font-size", "1px");

		TextFlow textflow = (TextFlow) Rave.capabilities.extension("textflow");
		// No wrapping, fitting on, a floor of _minFontSize, and the text dropped when it cannot be
		// fitted.
		textflow.wrap(false).fit(true).minFont(_minFontSize).dropTextOnFail(true);

		// a fixed value size is used as is; otherwise the text is fitted
		if(_valueSize != 0d) {
			// The value box is 1.8 by 0.8 center radii; with a center radius of 50 that is 90 by
			// 40.
			Rave.transition((Selection) labelgroup.select(".value-label").attr("x", _chartCenter.getX()).attr("y", valueStringY)
				.attr("width", _adjustedCenterRadius * 1.8).attr("height", _adjustedCenterRadius * .8).text(_valueString)
				.style("color", _valueColor).style("text-anchor", "middle").style("fill", _valueColor)
				.style("font-family", _valueFont).style("font-size", _valueSize + "px"));
		}else {
			Rave.transition((Selection) labelgroup.select(".value-label").attr("x", _chartCenter.getX()).attr("y", valueStringY)
				.attr("width", _adjustedCenterRadius * 1.8).attr("height", _adjustedCenterRadius * .8).text(_valueString)
				.style("color", _valueColor).style("text-anchor", "middle").style("fill", _valueColor)
				.style("font-family", _valueFont).call((RunFunction) textflow));
		}

		// The caption box is 1.6 by 0.4 center radii and is always fitted by the text flow.
		Rave.transition((Selection) labelgroup.select(".reached-label").attr("x", _chartCenter.getX()).attr("y", reachedStringY)
				.attr("width", _adjustedCenterRadius * 1.6).attr("height", _adjustedCenterRadius * .4).text(_labelString)
				.style("color", _valueColor).style("text-anchor", "middle").style("fill", _valueColor)
				.style("font-family", _valueFont).call((RunFunction) textflow));

		// From now on setLabels updates these texts directly.
		_labelsDrawn = true;
	}

	/**
	 * Draws a radial tick per dial along the start angle, from its ring's inner to outer radius;
	 * with rounded ends the ticks are removed instead.
	 */
	private void drawStartLines(Selector chart, Object[] data) {
		if (_roundedEnds) {
			chart.selectAll(".start-line").remove();
		} else {

			final DialComponentImpl self = this;
			Selector linegroup = chart.selectAll(".start-lines").data(new Object[] { 0 });
			linegroup.enter().append("g").attr("class", "start-lines");

			linegroup = chart.select(".start-lines");
			Selector lines = linegroup.selectAll(".start-line").data(data);
			lines.enter().append("line").attr("class", "start-line").attr("opacity", 0.0);
			lines.exit().remove();

			lines = linegroup.selectAll(".start-line");

			// sin for x and minus cos for y put angle 0 straight up and turn clockwise, since
			// screen y grows downward; at 90 degrees xMult is 1 and yMult about 0, so the ticks
			// point right.
			final double xMult = Math.sin(_startAngle);
			final double yMult = -(Math.cos(_startAngle));

			// Same distances as innerRadius and outerRadius, so each tick spans exactly one ring.
			ValueFunction<Object, Double> innerX = new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index, int groupIndex) {
					return self._chartCenter.getX() + xMult
							* (self._totalCenterRadius + self._adjustedDialPadding + (self._adjustedRingWidth + self._adjustedDialPadding)
									* index);
				}
			};
			

			ValueFunction<Object, Double> outerX = new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index, int groupIndex) {
					return self._chartCenter.getX() + xMult
							* (self._totalCenterRadius + (self._adjustedRingWidth + self._adjustedDialPadding) * (index + 1));
				}
			};

			ValueFunction<Object, Double> innerY = new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index, int groupIndex) {
					return self._chartCenter.getY() + yMult
							* (self._totalCenterRadius + self._adjustedDialPadding + (self._adjustedRingWidth + self._adjustedDialPadding)
									* index);
				}
			};

			ValueFunction<Object, Double> outerY = new ValueFunction<Object, Double>() {
				public Double getValue(Object context, Object d, int index, int groupIndex) {
					return self._chartCenter.getY() + yMult
							* (self._totalCenterRadius + (self._adjustedRingWidth + self._adjustedDialPadding) * (index + 1));
				}
			};

			// Adds the overmax class when the value exceeds the dial's own max, or the overall max
			// when it has none; 72 against 60 is over.
			ValueFunction<Object, Boolean> strokeClass = new ValueFunction<Object, Boolean>() {
				public Boolean getValue(Object context, Object d, int index, int groupIndex) {
					double max = self.getMax(d);
					if (max == 0) {
						max = self._maxValue;
					}
					if (max > 0) {
						double value = ObjectConverter.toDouble(self._valueAccessor.getValue(d));
						if (value > max) {
							return true;
						}
					}
					return false;
				}
			};

			lines.classed("overmax", strokeClass);

			lines.transition().duration(_transitionDur)
					.attr("x1", innerX).attr("x2", outerX)
					.attr("y1", innerY).attr("y2", outerY).attr("opacity", 1.0);

		}
	}

	/**
	 * Prepares the center value and caption for a datum, or clears them for null when there are
	 * several dials, then updates already drawn texts and the center colour.
	 */
	@SwiftMethodOverload(skipParameters=1)
	public void setLabels(Object data) {
		double max = 0d;
		if (data == null) {
			if (_dialData.length > 1) {
				_labelString = null;
				_valueString = null;
			}
		} else {

			// The dial's own max, falling back to the overall max when it has none.
			max = getMax(data);

			if (max == 0) {
				max = _maxValue;
			}

			boolean labelFound = false;
			if (_labelAccessor != null) {
				_labelString = ObjectConverter.toString(((SingleValueFunction)_labelAccessor).getValue(data));
				// A label that converts to the string null counts as missing, so the
				// currentlyReached caption is used.
				if (_labelString != null && !_labelString.equals("null")) {
					labelFound = true;
				}
			}
			
			if (!labelFound) {
				_labelString = _currentlyReached;
			}

			if (_valueFormatter == null && _showAsPercentage && max > 0) {// We always want to display percentage
				// Example: value 45 with max 60 gives round(75.0) = 75, shown as 75%; value 72
				// gives 120%, and without a label the caption becomes the over-target text.
				long percentValue = Math.round(ObjectConverter.toDouble(((SingleValueFunction)_valueAccessor).getValue(data)) / max * 100.0);
				_valueString = percentValue + "%";
				if (!labelFound && percentValue > 100) {
					_labelString = _reachedOverTarget;
				}
			} else if (_valueFormatter != null) {
				
				if (_showAsPercentage && max > 0) {// formatter receives the percentage
					long percentValue = Math.round(ObjectConverter.toDouble(((SingleValueFunction)_valueAccessor).getValue(data)) / max * 100.0);
					// The formatter gets a long percentage here but the raw value in the other
					// branch.
					_valueString = ObjectConverter.toString(_valueFormatter.getValue(null, percentValue, 0, 0));
				} else {
					
					_valueString = ObjectConverter.toString(_valueFormatter
							.getValue(null, ((SingleValueFunction)_valueAccessor).getValue(data), 0, 0));
				}

				int maxPos = _valueString.indexOf("$max$");
				// "$max$" is replaced by the max, so "45 of $max$" with max 60 becomes "45 of 60".
				// There is no replacement when no max was found or the max is zero.
				if (_maxFound && max != 0 && maxPos > -1) {
					_valueString = _valueString.substring(0, maxPos)
							+ ObjectConverter.toString(max) + _valueString.substring(maxPos + 5,
									_valueString.length());
				}
			} else {
				_valueString = ObjectConverter.toString(((SingleValueFunction)_valueAccessor).getValue(data));
			}
		}

		// After the first drawLabels the texts are updated in place, so a call between renders
		// shows at once.
		if (_labelsDrawn) {
			
			TextFlow textflow = (TextFlow) Rave.capabilities
					.extension("textflow");
			textflow.wrap(false).fit(true).minFont(_minFontSize)
					.dropTextOnFail(true);

			Selector labelgroup = _chart.selectAll(".labels");
			Rave.transition((Selection) labelgroup.select(".value-label").text(_valueString)
					.call((RunFunction) textflow));
			Rave.transition((Selection) labelgroup.select(".reached-label").text(_labelString)
					.call((RunFunction) textflow));

			// With several dials the strings are cleared again after display so they do not carry
			// into the next call.
			if (_dialData.length > 1) {
				_labelString = null;
				_valueString = null;
			}
		}
		highLightCenter(data);
	}


	/**
	 * With several dials, recolours both center circles: a datum is bound so the palette picks its
	 * colour, or a placeholder 0 with the plain center colour when there is none. A single dial is
	 * left as drawBackgrounds coloured it.
	 */
	private void highLightCenter(Object d) {
		if (_dialData.length > 1) {
			Object[] data = new Object[] { d != null ? d : 0 };

			Object color = d != null ? _colorPalette : _centerColor;

			Selector circle = _chart.select(".centerbackground-circle").selectAll("circle");
			Rave.transition((Selection) circle.data(data)).style("fill", color);

			circle = _chart.select(".center-circle").selectAll("circle");
			Rave.transition((Selection) circle.data(data)).style("fill", color);

		}
	}


	/**
	 * Start of a dial arc in radians: the configured start for values of 0 or more; for a negative
	 * value, the start plus value / max of a full turn. Example: -15 with max 60 gives start -
	 * pi/2.
	 */
	private final ValueFunction<Object, Double> startAngle() {
		final DialComponentImpl self = this;
		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {
				double value = ObjectConverter.toDouble(self._valueAccessor.getValue(data));
				if (value >= 0) {
				    return self._startAngle;
				}
				else {
					// The dial's own max is used when nonzero, otherwise the overall max.
					double max = self.getMax(data);
					if (max != 0) {
						value /= max;
					} else {
						value /= self._maxValue;
					}
					return self._startAngle + (value * 2.0 * Math.PI);
				}
			}
			
		};
    }

	/**
	 * End of a dial arc: start plus value / max of a full turn for values of 0 or more, the start
	 * itself for negative ones. Example: 45 with max 60 at start 0 gives 0.75 * 2pi = 1.5pi;
	 * values above max run past one turn.
	 */
	private final ValueFunction<Object, Double> endAngle() {
		final DialComponentImpl self = this;
		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {
				double value = ObjectConverter.toDouble(self._valueAccessor.getValue(data));
				double max = self.getMax(data);
				
                if (value < 0) {
                	return self._startAngle;
                } else {
					if (max != 0) {
						value /= max;
					} else {
						value /= self._maxValue;
					}
					return self._startAngle + (value * 2.0 * Math.PI);
				}
			}
		};
	}
	
    /**
     * Inner radius of ring index i: the center total, one padding, then one ring plus padding per
     * inner ring. With center 85, ring 16 and padding 8, index 0 gives 93 and index 1 gives 117.
     */
    private final ValueFunction<Object, ? extends Number> innerRadius() {
		final DialComponentImpl self = this;
		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object d, int index, int groupIndex) {
			    return self._totalCenterRadius + self._adjustedDialPadding  +  (self._adjustedRingWidth +  self._adjustedDialPadding) * index;
			}
		};
    }
	
    /**
     * Outer radius equals inner radius plus ring width: index 0 gives 85 + 24 = 109, index 1 gives
     * 85 + 48 = 133.
     */
    private final ValueFunction<Object, ? extends Number> outerRadius() {
		final DialComponentImpl self = this;
    	return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object d, int index, int groupIndex) {
			    
			    return self._totalCenterRadius + (self._adjustedRingWidth +  self._adjustedDialPadding) * (index + 1);
			}
    	};
    }

	public DialComponentImpl transitionDur(double transitionDur) {
		_transitionDur = transitionDur;
		return this;
	}
	
	public DialComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette;
		return this;
	}

	public DialComponentImpl bounds(RectStruct bounds) {
		_bounds = bounds;
		return this;
	}
	
	public DialComponentImpl dialData(DialDatum[] dialData) {
		_dialData = dialData;
		return this;
	}
	
	/**
	 * Stored in degrees and converted to radians, sign kept, on the next render; NaN is ignored.
	 */
	public DialComponentImpl startAngle(double startAngle) {
		if (!Double.isNaN(startAngle)) {
			_startAngleDeg = startAngle;
		}
		return this;
	}
	
	
	/**
	 * Pass 0 to have the next render derive the max from the data; NaN is ignored.
	 */
	public DialComponentImpl maxValue(double maxValue) {
		if (!Double.isNaN(maxValue)) {
			_maxValue = maxValue;
		}
		return this;
	}
	
	public DialComponentImpl paddingColor(String paddingColor) {
		if (paddingColor != null) {
			_paddingColor = paddingColor;
		}
		return this;
	}
	
	public DialComponentImpl showAsPercentage(boolean showAsPercentage) {
		_showAsPercentage = showAsPercentage;
		return this;
	}
	
	/**
	 * Makes the next drawDials replay the entry animation.
	 */
	public DialComponentImpl firstRender() {
		_firstRender = true;
		return this;
	}
	
	
	/**
	 * Changing the end style forces the entry animation; drawStartLines then drops or redraws the
	 * ticks.
	 */
	public DialComponentImpl roundedEnds(boolean roundedEnds) {
		if(roundedEnds != _roundedEnds) {
			_firstRender = true;
		}
		_roundedEnds = roundedEnds;
		return this;
	}
	
	
	public DialComponentImpl backRingColor(String backRingColor) {
		if (backRingColor != null) {
			_backRingColor = backRingColor;
		}
		return this;
	}
	
	
	/**
	 * Values of zero or less become 10 at render time.
	 */
	public DialComponentImpl dialWidth(double dialWidth) {
		if (!Double.isNaN(dialWidth)) {
			_dialWidth = dialWidth;
		}
		return this;
	}
	
	
	/**
	 * Negative values become 0 at render time.
	 */
	public DialComponentImpl dialPadding(double dialPadding) {
		if (!Double.isNaN(dialPadding)) {
			_dialPadding = dialPadding;
		}
		return this;
	}
	
	
	/**
	 * 0 lets the text flow size the value; any other value is used as a pixel font size.
	 */
	public DialComponentImpl valueSize(double valueSize) {
		if (!Double.isNaN(valueSize)) {
			_valueSize = valueSize;
		}
		return this;
	}

	
	public DialComponentImpl valueColor(String valueColor) {
		if (valueColor != null) {
			_valueColor = valueColor;
		}
		return this;
	}

	
	public DialComponentImpl valueFont(String valueFont) {
		if (valueFont != null) {
			_valueFont = valueFont;
		}
		return this;
	}

	public DialComponentImpl minFontSize(double minFontSize) {
		_minFontSize = minFontSize;
		return this;
	}


	/**
	 * In fixed mode a negative value lets the center fill the room the rings leave.
	 */
	public DialComponentImpl centerRadius(double centerRadius) {
		if (!Double.isNaN(centerRadius)) {
			_centerRadius = centerRadius;
		}
		return this;
	}

	
	public DialComponentImpl centerColor(String centerColor) {
		if (centerColor != null) {
			_centerColor = centerColor;
		}
		return this;
	}

	
	public DialComponentImpl centerPaddingRadius(double centerPaddingRadius) {
		if (!Double.isNaN(centerPaddingRadius)) {
			_centerPaddingRadius = centerPaddingRadius;
		}
		return this;
	}
	
	
	public DialComponentImpl borderColor(String borderColor) {
		if (borderColor != null) {
			_borderColor = borderColor;
		}
		return this;
	}
	
	public DialComponentImpl borderWidth(String borderWidth) {
		if (borderWidth != null) {
			_borderWidth = borderWidth;
		}
		return this;
	}
	
	
	public DialComponentImpl centerBackgroundRadius(double centerBackgroundRadius) {
		if (!Double.isNaN(centerBackgroundRadius)) {
			_centerBackgroundRadius = centerBackgroundRadius;
		}
		return this;
	}
	
	
	/**
	 * When true, every size scales to fill 45% of the shorter bound side; when false, raw sizes
	 * are kept where they fit.
	 */
	public DialComponentImpl proportionalWidths(boolean proportionalWidths) {
		_proportionalWidths = proportionalWidths;
		return this;
	}

	
	public DialComponentImpl currentlyReached(String currentlyReached) {
		if (currentlyReached != null) {
			_currentlyReached = currentlyReached;
		}
		return this;
	}

	/**
	 * Also changes how the max is derived and enables $max$ substitution in the value text.
	 */
	public DialComponentImpl valueCustomFormatter(ValueFunction<Object, String> valueformatter) {
		_valueFormatter = valueformatter;
		return this;
	}

	// when set, the next render skips recomputing the max value from the data
	public DialComponentImpl categoryDial(boolean catDial) {
		_categoryDial = catDial;
		return this;
	}
	
	public DialComponentImpl reachedOverTarget(String reachedOverTarget) {
		if (reachedOverTarget != null) {
			_reachedOverTarget = reachedOverTarget;
		}
		return this;
	}
	

	/**
	 * Absolute per-datum max, or 0 when there is none, which callers read as use the overall max.
	 */
	private double getMax(Object datum) {
		Object potentialMax = null;
		if (_maxValueAccessor != null) {
			potentialMax = ((SingleValueFunction)_maxValueAccessor).getValue(datum);
			
		}
		return potentialMax != null ? Math.abs(ObjectConverter.toDouble(potentialMax)) : 0d;
	}

}
