/*
 * Draws a waterfall chart into the given root: one rectangle per item of _data and one connecting
 * line per item of _lineData, each in its own group element, plus an optional divider at the
 * dependent value zero. Chained setters store accessors, scales and style options in fields, and
 * execute reads them all at once, so every setter must run before the next execute to take effect.
 * Each accessor turns a data item into a raw value, which the independent or dependent scale maps
 * to a pixel position. The transpose flag swaps the scale that drives x with the one that drives
 * y. New bars appear at zero width or height and new lines at zero opacity, and both then move to
 * their final shape through an optional delayed transition.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

/**
 * The rawtypes suppression covers the raw Transition casts in execute that set the bar and line
 * delays.
 */
@SuppressWarnings("rawtypes")
public class WaterfallComponentImpl extends KeyedBundleComponentImpl<WaterfallComponentImpl> {
	
	@Override
	public String type() { return "WaterfallComponent";}
	
	//accessors read each aspect of a bar or connecting line from a data item; defaults read OMap keys.
	private SingleValueFunction<Object, Object> _idAccessor;
	private SingleValueFunction<Object, Object> _baseAccessor;
	private SingleValueFunction<Object, Object> _heightAccessor;
	private SingleValueFunction<Object, Object> _categoryAccessor;
	private SingleValueFunction<Object, Object> _valueAccessor;
	private SingleValueFunction<Object, Object> _colorAccessor;
	/**
	 * Read only through the lineHeight function in execute, which gives the starting position of
	 * every entering bar except the first.
	 */
	private SingleValueFunction<Object, Object> _lineHeightAccessor;
	/**
	 * Gives the id of the bar a connecting line starts from; execute adds the band width to its
	 * scaled position, so the line starts at that bar's far edge.
	 */
	private SingleValueFunction<Object, Object> _lineId1Accessor;
	/**
	 * Gives the id of the bar a connecting line ends at; its scaled position is used without the
	 * band offset, so the line stops at that bar's near edge.
	 */
	private SingleValueFunction<Object, Object> _lineId2Accessor;
	/**
	 * Gives the dependent value a connecting line sits at; it is always scaled through the
	 * dependent scale, whatever the orientation.
	 */
	private SingleValueFunction<Object, Object> _lineYAccessor;
	private SingleValueFunction<Object, Object> _lineColorAccessor;
	//transition delays; default to no delay.
	private ValueFunction<Object, Number> _barDelay;
	private ValueFunction<Object, Number> _lineDelay;
	
	/**
	 * Defaults to returning the bound datum unchanged.
	 */
	private ValueFunction<Object, Object> _barData;
	/**
	 * Which of these maps to screen x and which to screen y is chosen inside execute from
	 * _transpose.
	 */
	private CoordinateScaleImpl _independentScale, _dependentScale;
	/**
	 * A null or empty array makes execute clear the root; the array itself is kept, so later
	 * changes to it show on the next execute.
	 */
	private Object[] _data;
	/**
	 * Must be non-null for anything to draw, but unlike _data it may be empty, which simply leaves
	 * no lines.
	 */
	private Object[] _lineData;
	/**
	 * _specialTransition starts true, so the delay functions apply whenever the update runs as a
	 * transition.
	 */
	private boolean _transpose, _drawBarAtZero, _specialTransition;
	private String _zerothLineColor;
	private String _linePattern;
	/**
	 * Applied as the stroke-width of every connecting line; the default of 0 stays in force unless
	 * lineWidth is called.
	 */
	private double _lineWidth;
	private String _borderColor;
	/**
	 * Passed with _borderColor to updateBorder on the bar update selection.
	 */
	private String _borderWidth;
	
	/**
	 * Sets defaults: no data or scales, no delay, and accessors that cast each item to OMap and
	 * read one key, so items that are not OMaps throw ClassCastException unless the matching
	 * accessor is replaced.
	 */
	public WaterfallComponentImpl(){
		_data = null;
		_lineData = null;
		_independentScale = null;
		_dependentScale = null;
		_transpose = false;
		_drawBarAtZero = false;
		_barData = null;
		_zerothLineColor = null;
		_linePattern = null;
		_specialTransition = true;
		_borderColor = _borderWidth = null;
		_lineWidth = 0;
		
		// A zero delay for every bar means all bars start their transition together.
		_barDelay = new ValueFunction<Object, Number>() {
			@SwiftMethodOverload(skipParameters = {1})
			@Override
			public Number getValue(Object context, Object data, int index, int groupIndex) {
				return 0; 
			}
		};
		
		_lineDelay = new ValueFunction<Object, Number>() {
			@SwiftMethodOverload(skipParameters = {1})
			@Override
			public Number getValue(Object context, Object data, int index, int groupIndex) {
				return 0; 
			}
		};
		
		_barData = new ValueFunction<Object, Object>() {

			@SwiftMethodOverload(skipParameters = {1})
			@Override
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return data;
			}
		};
        _idAccessor = new SingleValueFunction<Object, Object>() {
            @Override
            public Object getValue(Object data) {
                return ((OMap<String, Object>)data).get("id");
            }
        };
		_categoryAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("category");
			}
		};
		_valueAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("value");
			}
		};
		_baseAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("base");
			}
		};
		_heightAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("height");
			}
		};
		// Bars and lines both read "color" by default; each reads it from its own item array.
		_colorAccessor = new SingleValueFunction<Object, Object>(){
			public Object getValue(Object data){
				return ((OMap<String, Object>)data).get("color");
			}
		};
		// Reads "connectingLineHeight", the value that entering bars after the first start from.
		_lineHeightAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("connectingLineHeight");
			}	
		};
		_lineId1Accessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("id1");
			}	
		};
		_lineId2Accessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("id2");
			}	
		};
		_lineYAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("y");
			}	
		};
		_lineColorAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				return ((OMap<String, Object>)data).get("color");
			}	
		};
	}
	
	public WaterfallComponentImpl idAccessor(SingleValueFunction<Object, Object> idAccessor) {
		_idAccessor = idAccessor;
		return this;
	}
	
	public WaterfallComponentImpl categoryAccessor(SingleValueFunction<Object, Object> categoryAccessor) {
		_categoryAccessor = categoryAccessor;
		return this;
	}
	
	public WaterfallComponentImpl valueAccessor(SingleValueFunction<Object, Object> valueAccessor) {
		_valueAccessor = valueAccessor;
		return this;
	}
	
	
	public WaterfallComponentImpl baseAccessor(SingleValueFunction<Object, Object> baseAccessor) {
		_baseAccessor = baseAccessor;
		return this;
	}
	
	public WaterfallComponentImpl heightAccessor(SingleValueFunction<Object, Object> heightAccessor) {
		_heightAccessor = heightAccessor;
		return this;
	}
	
	public WaterfallComponentImpl colorAccessor(SingleValueFunction<Object, Object> colorAccessor) {
		_colorAccessor = colorAccessor;
		return this;
	}
	
	public WaterfallComponentImpl lineHeightAccessor(SingleValueFunction<Object, Object> lineHeightAccessor) {
    	_lineHeightAccessor = lineHeightAccessor;
        return this;
    }
    
    public WaterfallComponentImpl lineId1Accessor(SingleValueFunction<Object, Object> id1Accessor) {
    	_lineId1Accessor = id1Accessor;
        return this;
    }

    public WaterfallComponentImpl lineId2Accessor(SingleValueFunction<Object, Object> id2Accessor) {
    	_lineId2Accessor = id2Accessor;
        return this;
    }
    
    public WaterfallComponentImpl lineYAccessor(SingleValueFunction<Object, Object> yAccessor) {
    	_lineYAccessor = yAccessor;
        return this;
    }
    
    public WaterfallComponentImpl lineColorAccessor(SingleValueFunction<Object, Object> colorAccessor) {
    	_lineColorAccessor = colorAccessor;
        return this;
    }

    public WaterfallComponentImpl linePattern(String linePattern) {
		// A null or empty pattern is stored as null, so both behave the same when execute applies
		// it as stroke-dasharray.
		_linePattern = (linePattern == null || linePattern.length() == 0) ? null : linePattern;
		return this;
	}
	
	public WaterfallComponentImpl independentScale(CoordinateScaleImpl independentScale) {
		_independentScale = independentScale;
		return this;
	}
	
	public WaterfallComponentImpl dependentScale(CoordinateScaleImpl dependentScale) {
		_dependentScale = dependentScale;
		return this;
	}
	
	/**
	 * Bars join to this array in order; each item goes through the bar accessors.
	 */
	public WaterfallComponentImpl data(Object[] data) {
		_data = data;
		return this;
	}
	
	public WaterfallComponentImpl lineData(Object[] data) {
		_lineData = data;
		return this;
	}
	
	/**
	 * With false, x comes from the independent scale and y from the dependent scale; true swaps
	 * them, so bars are laid out sideways.
	 */
	public WaterfallComponentImpl transpose(boolean transpose) {
		_transpose = transpose;
		return this;
	}
	
	/**
	 * When true, execute draws a divider at the scaled zero of the dependent axis; when false, it
	 * removes any divider.
	 */
	public WaterfallComponentImpl drawBarAtZero(boolean drawBar) {
		_drawBarAtZero = drawBar;
		return this;
	}
	
	public WaterfallComponentImpl zerothLineColor(String color) {
		_zerothLineColor = color;
		return this;
	}
	
	/**
	 * Used only while _specialTransition is true and the bar update is actually a transition.
	 */
	public WaterfallComponentImpl barDelay(ValueFunction<Object, Number> delay) {
		_barDelay = delay;
		return this;
	}
	
	public WaterfallComponentImpl lineDelay(ValueFunction<Object, Number> delay) {
		_lineDelay = delay;
		return this;
	}
	
	public WaterfallComponentImpl specialTransition(boolean transition) {
		_specialTransition = transition;
		return this;
	}
	
	
	/**
	 * Builds per-item position, size and colour functions that close over the chosen scales, then
	 * joins the bars and lines, sets entering shapes, moves the update selections to their final
	 * values, and lastly adds or removes the zero divider.
	 */
	protected void execute(Selector root) {
		// without data, accessors and scales there is nothing to draw
		if (_data == null || _data.length == 0 || _lineData == null || _colorAccessor == null || _idAccessor == null || _categoryAccessor == null || _baseAccessor == null || _heightAccessor == null || _independentScale == null || _dependentScale == null) {
			// Removing every child stops a drawing from an earlier call staying on screen when its
			// data is gone.
			root.selectAll("*").remove();
			return;
		}
		// The flag and this are copied into final locals so the anonymous functions below can
		// capture them.
		final boolean transpose = _transpose;
		final WaterfallComponentImpl self = this;
		
		// For example, with transpose false the independent scale positions bars along x and the
		// dependent scale gives their vertical extent.
		final AbstractScale<?, ?> xScale = !transpose ? _independentScale.scale() : _dependentScale.scale();
		final AbstractScale<?, ?> yScale = !transpose ? _dependentScale.scale() : _independentScale.scale();
			
		// Scales the item's connecting-line height through the dependent scale; only the
		// entering-bar functions use it.
		ValueFunction<Object, Object> lineHeight = new ValueFunction<Object, Object>(){
            @SwiftMethodOverload(skipParameters = {1})
            public Object getValue(Object context, Object data, int index, int groupIndex) {
            	return ObjectConverter.toDouble(yScale.getValue(null, self._lineHeightAccessor.getValue(data), 0, 0));
            }
        };
        
		// When transposed, x works out to the scaled base: with scaled height 120 and scaled base
		// 80, v is 40 and x is 120 - 40 = 80.
		ValueFunction<Object, Object> barX = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				double x = 0;
				
				if(!transpose){
					x = ObjectConverter.toDouble(xScale.getValue(null, self._idAccessor.getValue(data), 0, 0));
				}else{
					double v = ObjectConverter.toDouble(yScale.getValue(null, self._heightAccessor.getValue(data), 0, 0))
					           - ObjectConverter.toDouble(yScale.getValue(null, self._baseAccessor.getValue(data), 0, 0));
					x = ObjectConverter.toDouble(yScale.getValue(null, self._heightAccessor.getValue(data), 0, 0)) - v;
				}
				
				return x;
			}
		};
		
		ValueFunction<Object, Object> barY = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				double y = 0;
				
				if(!transpose){
					//y is the scaled height value
					y = ObjectConverter.toDouble(yScale.getValue(null, self._heightAccessor.getValue(data), 0, 0));
				}else{
					//y is the position of the bar's id
					y = ObjectConverter.toDouble(xScale.getValue(null, self._idAccessor.getValue(data), 0, 0));
				}
				
				return y;				
			}
		};
		
		
		// Upright bars are one band wide on the independent scale; sideways bars span the absolute
		// gap between scaled height and base, for example |120 - 80| = 40.
		ValueFunction<Object, Object> barWidth = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
                double width = 0;
                if(!transpose){
                    width = ObjectConverter.toDouble(xScale.rangeBand.getValue());
                }else{
                    width = Math.abs(ObjectConverter.toDouble(yScale.getValue(null, self._heightAccessor.getValue(data), 0, 0)) -
                                     ObjectConverter.toDouble(yScale.getValue(null, self._baseAccessor.getValue(data), 0, 0)));
                }
                
                return width;
            }
        };
		
		// Mirrors barWidth: the upright height is the absolute gap between scaled height and base,
		// for example |50 - 110| = 60, and the sideways height is the band width.
		ValueFunction<Object, Object> barHeight = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
			    double height = 0;
			    if(!transpose){
			        height = Math.abs(ObjectConverter.toDouble(yScale.getValue(null, self._heightAccessor.getValue(data), 0, 0)) -
                                      ObjectConverter.toDouble(yScale.getValue(null, self._baseAccessor.getValue(data), 0, 0)));
			    }else{
			        height = ObjectConverter.toDouble(xScale.rangeBand.getValue());
			    }
			    
				return height;
			}
		};
		// toString is called on the accessor result, so a null colour throws NullPointerException.
		ValueFunction<Object, Object> barColor = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				return ObjectConverter.toString(self._colorAccessor.getValue(data).toString());
			}
		};	
		
		// Upright, a line starts at the far edge of bar id1: with id1 at 100 and a band of 20, x1
		// is 120.
		ValueFunction<Object, Object> lineX1 = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				if(!transpose){
					return ObjectConverter.toDouble(xScale.getValue(null, self._lineId1Accessor.getValue(data), 0, 0))
					       + ObjectConverter.toDouble(xScale.rangeBand.getValue());
				}else{
					return ObjectConverter.toDouble(yScale.getValue(null, self._lineYAccessor.getValue(data), 0, 0));
				}
			}
		};
		
		// The transposed case swaps the roles with lineX1: y is the band-offset position of bar
		// id1 and x is the scaled line value.
		ValueFunction<Object, Object> lineY1 = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				if(!transpose){
					return ObjectConverter.toDouble(yScale.getValue(null, self._lineYAccessor.getValue(data), 0, 0));
				}else{
					return ObjectConverter.toDouble(xScale.getValue(null, self._lineId1Accessor.getValue(data), 0, 0))
					       + ObjectConverter.toDouble(xScale.rangeBand.getValue());
				}				
			}
		};
		
		// Upright, x2 is the near edge of bar id2, so with id2 at 130 the line from the lineX1
		// example spans 120 to 130.
		ValueFunction<Object, Object> lineX2 = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				if(!transpose){
					return ObjectConverter.toDouble(xScale.getValue(null, self._lineId2Accessor.getValue(data), 0, 0));
				}else{
					return ObjectConverter.toDouble(yScale.getValue(null, self._lineYAccessor.getValue(data), 0, 0));
				}
			}
		};
		
		ValueFunction<Object, Object> lineY2 = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				if(!transpose){
					return ObjectConverter.toDouble(yScale.getValue(null, self._lineYAccessor.getValue(data), 0, 0));
				}else{
					return ObjectConverter.toDouble(xScale.getValue(null, self._lineId2Accessor.getValue(data), 0, 0));
				}				
			}
		};
		
		// Like barColor, a null line colour throws NullPointerException.
		ValueFunction<Object, Object> lineColor = new ValueFunction<Object, Object>() {
            public Object getValue(Object context, Object data, int index, int groupIndex) {
				return ObjectConverter.toString(self._lineColorAccessor.getValue(data).toString());
			}
		};	
		
		// Joining a one-element array means the group is appended only on the first execute and
		// reused after that.
		Selector barsGroup = root.selectAll(".element-group.element-bar").data(new Object[]{0});
		barsGroup.enter().append("g").attr("class", "element-group element-bar");
		Selector linesGroup = root.selectAll(".element-group.element-line").data(new Object[]{0});
		linesGroup.enter().append("g").attr("class", "element-group element-line");
		
		// Old bars and lines with no matching item leave through exit and are removed at once,
		// without a transition.
		Selector bars = barsGroup.selectAll("rect.element-shape").data(_data);
		Selector lines = linesGroup.selectAll("line").data(_lineData);
		
		bars.exit().remove();
		lines.exit().remove();
		
		// Entering bars get a collapsed starting shape: upright bars have full band width but zero
		// height, and sideways bars have full band height but zero width.
		Selector barsEnter = bars.enter().append("rect").attr("class", "element-shape");
		barsEnter.attr("x", new ValueFunction<Object, Object>(){
			@SwiftMethodOverload(skipParameters = {1})
			public Object getValue(Object context, Object data, int index, int groupIndex){
				if(!transpose)
					return barX.getValue(context, data, index, groupIndex);
				else{
					// When sideways, the first bar starts at its scaled base and every later bar
					// starts at its connecting-line height.
					if(index == 0)
						return barX.getValue(context, data, index, groupIndex);
					else
						return ObjectConverter.toDouble(lineHeight.getValue(context, data, index, groupIndex));
				}
			
			}
		}).attr("y", new ValueFunction<Object, Object>(){
			@SwiftMethodOverload(skipParameters = {1})
			public Object getValue(Object context, Object data, int index, int groupIndex){
				
				// Only the sign of the value matters here; it picks which edge the first upright
				// bar grows from.
				double value = ObjectConverter.toDouble(self._valueAccessor.getValue(data));
				
				if(!transpose){
					// Every upright bar after the first starts at its connecting-line height.
					if(index != 0){
						return ObjectConverter.toDouble(lineHeight.getValue(context, data, index, groupIndex));
					}else{
						// With scaled height 50 and base 110, a positive first bar starts at 60 +
						// 50 = 110 with height 0, then grows to y 50 and height 60.
						if(value >= 0){
							return ObjectConverter.toDouble(barHeight.getValue(context, data, index, groupIndex)) + 
							       ObjectConverter.toDouble(barY.getValue(context, data, index, groupIndex));
						}
						else if(value < 0)
						{
							return barY.getValue(context, data, index, groupIndex);
						}
					}
				}
				
				// Sideways bars, and a NaN value that fails both sign tests, reach this return and
				// start at barY.
				return barY.getValue(context, data, index, groupIndex);
			}
		}).attr("width", new ValueFunction<Object, Object>(){
			public Object getValue(Object context, Object data, int index, int groupIndex){
				if(!transpose)
					return barWidth.getValue(context, data, index, groupIndex);
				else
					return 0;
			}
		}).attr("height", new ValueFunction<Object, Object>(){
			@SwiftMethodOverload(skipParameters = {1})
			public Object getValue(Object context, Object data, int index, int groupIndex){
				if(!transpose){
					return 0;
				}
				else{
					return barHeight.getValue(context, data, index, groupIndex);
				}
			}
		}).style("fill",barColor);
		// Rave.transition may return either a transition or a plain selection; both take the final
		// geometry set below.
		Selection<?> sBars = Rave.transition((Selection<?>)bars);
		// The cast to Transition is reached only when isTransition is true; otherwise the delay is
		// skipped.
		if(_specialTransition && sBars.isTransition())
		    ((Transition)sBars).delay(self._barDelay);
		
		sBars.attr("x", barX).attr("width", barWidth).attr("y", barY).attr("height", barHeight).style("fill",barColor);
		updateBorder(sBars, _borderWidth, _borderColor);		
		
		// Entering lines start at opacity 0, and the update sets opacity 1, so new lines fade in.
		Selector linesEnter = lines.enter().append("line");
		linesEnter.style("opacity", 0);
		Selection<?> sLines = Rave.transition((Selection<?>)lines);
		
		if(_specialTransition && sLines.isTransition())
		    ((Transition)sLines).delay(self._lineDelay);
		
		sLines.attr("x1", lineX1).attr("y1", lineY1).attr("x2", lineX2).attr("y2", lineY2).style("stroke", lineColor).style("stroke-width",self._lineWidth).style("opacity", 1);
		// The dash pattern is set on the plain line selection, not the transition, so it applies
		// at once.
		lines.style("stroke-dasharray", self._linePattern);
		
		
	    // Any old divider is removed before inserting a new one, so repeated executes leave a
	    // single divider. Inserting it as the first child paints it beneath the groups that
	    // follow.
	    if(self._drawBarAtZero){
	    		if(!self._transpose){
	    			root.select("line.element-divider").remove();
	    			// Upright, the divider is horizontal at the scaled dependent zero, spanning
	    			// the independent scale's range extent from start to end.
	    			root.insert("line", ":first-child").attr("class","element-divider")
	    			.style("stroke", _zerothLineColor)
	    			.style("stroke-width",2)
	    			.attr("x1", xScale.getRangeExtent().getValue().get(0))
	    			.attr("y1", yScale.getValue(null, Integer.valueOf(0), 0,0))
	    			.attr("x2", xScale.getRangeExtent().getValue().get(1))
	    			.attr("y2", yScale.getValue(null, Integer.valueOf(0), 0, 0));
	    		}else{
	    			// When transposed, the divider is vertical at yScale(0), running from
	    			// the start to the end of xScale's range extent.
	    			root.select("line.element-divider").remove();
	    			root.insert("line", ":first-child").attr("class","element-divider")
	    			.style("stroke", _zerothLineColor)
	    			.style("stroke-width",2)
	    			.attr("x1", yScale.getValue(null, Integer.valueOf(0), 0, 0))
	    			.attr("y1", xScale.getRangeExtent().getValue().get(0))
	    			.attr("x2", yScale.getValue(null, Integer.valueOf(0), 0, 0))
	    			.attr("y2", xScale.getRangeExtent().getValue().get(1));
	    		}
	    }
	    else
	    {
	    	// Turning drawBarAtZero off removes a divider left by an earlier execute.
	    	root.select("line.element-divider").remove();
	    }
	}
	
	/**
	 * Kept as a string and passed with _borderColor to updateBorder during execute.
	 */
	public WaterfallComponentImpl borderWidth(String borderWidth) {
		_borderWidth = borderWidth;
		return this;
	}
	
	
	public WaterfallComponentImpl borderColor(String borderColor) {
		_borderColor = borderColor;
		return this;
	}
	
	/**
	 * Used as the stroke-width of the connecting lines.
	 */
	public WaterfallComponentImpl lineWidth(double lineWidth) {
		_lineWidth = lineWidth;
		return this;
	}

	/**
	 * Returns the stored bar array itself, typed as Object, or null if none was set.
	 */
	public Object data() {
		return _data;
	}
	

}
