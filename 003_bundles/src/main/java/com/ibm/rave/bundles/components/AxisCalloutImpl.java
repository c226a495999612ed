/*
 * Draws callouts for one datum, each a group holding a line from the datum's point to an axis base
 * and a label plaque with the formatted value. execute computes pixel positions x and y once,
 * using the fixed positions when no scale is set or the accessor gives null. It then joins callout
 * descriptors ("value", "side") to ".callout" groups. New groups start almost transparent with a
 * zero-length line at the point, and exiting groups fade out and are removed. Every bound group
 * then transitions to full opacity, stretches its line to the base set by baseHorizontal or
 * baseVertical, and redraws the plaque around the measured text.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.LinePathGenerator;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

/**
 * Instances come only from create(), because the constructor is private.
 */
public final class AxisCalloutImpl extends BundleComponentImpl<AxisCalloutImpl>  {
	public static AxisCalloutImpl create() {
		return new AxisCalloutImpl();
	}

	@Override
	public String type(){
		return "AxisCalloutComponent";
	}
	
	private Object _datum = null;
	
	private CoordinateScaleImpl _x = null;
	private CoordinateScaleImpl _y = null;
	private SingleValueFunction<Object, Object> _xAccessor = X_ACCESSOR;
	private SingleValueFunction<Object, Object> _yAccessor = Y_ACCESSOR;
	
	private boolean _xVisible = true;
	private boolean _yVisible = true;
	
	/**
	 * Fixed pixel positions, used for an axis when it has no scale or the datum yields null for
	 * it.
	 */
	private Double _xPos = 0.0;
	private Double _yPos = 0.0;
	
	/**
	 * The side setters ignore anything but "top"/"bottom" for x and "left"/"right" for y.
	 */
	private String _xSide = "bottom";
	private String _ySide = "left";
	/**
	 * Line end coordinates: y-axis callouts run horizontally to _xLeft or _xRight, and x-axis
	 * callouts run vertically to _yBottom or _yTop.
	 */
	private double _xLeft = 0;
	private double _xRight = 0;
	private double _yBottom = 0;
	private double _yTop = 0;
	
	/**
	 * Default number format with two decimals, so 3.14159 is labelled "3.14".
	 */
	public static final ValueFunction<Object, String> _defaultFormatter = Rave.format.create(".2f");
	
	private ValueFunction<Object, String> _calloutFormatter = null;
	
	private String _clipId = null;
	
	@Override
	@SuppressWarnings({})
	protected void execute(final Selector g) {
		final AxisCalloutImpl self = this;
		
		ArrayEx<OMap<String,Object>> calloutData = new ArrayEx<OMap<String,Object>>();
		
		// A null datum gives null values, so no callouts are drawn and any existing ones fade out.
		final Object xVal = _datum!=null?_xAccessor.getValue(_datum):null;
		final Object yVal = _datum!=null?_yAccessor.getValue(_datum):null;
		final Number x;
		final Number y;
		
		// The position is computed even when the x callout is hidden, so a y callout's line still
		// starts at the right x.
		if(_x != null && xVal != null){
			if(_xVisible){
				OMap<String,Object> xDatum = new OMap<String,Object>();
				xDatum.put("value", xVal);
				xDatum.put("side", _xSide);
				calloutData.add(xDatum);
			}
			x = _x.center(xVal);
		}else{
			x = _xPos;
		}
		if(_y != null && yVal != null){
			if(_yVisible){
				OMap<String,Object> yDatum = new OMap<String,Object>();
				yDatum.put("value", yVal);
				yDatum.put("side", _ySide);
				calloutData.add(yDatum);
			}
			y = _y.center(yVal);
		}else{
			y = _yPos;
		}

		
		// Joined by index with no key, so the x descriptor comes first; if x is hidden, the y
		// descriptor takes index 0 and reuses that group.
		Selector callouts = g.selectAll(CALLOUT_SELECTOR).data(calloutData.toArray());
		
		// The near-zero opacity lets the update transition fade new callouts in.
		Selector calloutsEnter = callouts.enter()
				.append("g")
				.classed(CALLOUT, true)
				.style("opacity", 1e-6);
		
		Rave.transition((Selection<?>) callouts.exit())
			.style("opacity", 1e-6)
			.remove();
		
		// Entering groups get a zero-length line at (x, y) and an already-placed label, so the
		// transition stretches the line out from the point.
		calloutsEnter.each(new CallbackFunction<SceneNode>(){

			@Override
			public void run(SceneNode context, Object datum, int index, int groupIndex) {
				String side = ObjectConverter.toString(((OMap<String,Object>)datum).get("side"));
				Selector calloutEnter = Rave.select(context);
				
				calloutEnter.append("line");
				calloutEnter.append("g").classed(CALLOUT_LABEL, true); 
				Selector lineEnter = calloutEnter.select("line");

				Selector labelEnter = calloutEnter.select(CALLOUT_LABEL_SELECTOR);
				labelEnter.append("path");
				labelEnter.append("text");
				Selector textEnter = labelEnter.select("text");

				lineEnter.attr("x1", x)
					.attr("y1", y)
					.attr("x2", x)
					.attr("y2", y);

				labelEnter.attr("transform", labelTransform(side, x, y));
				textProperties(textEnter, side);
			}
			
		});

		callouts.each(new CallbackFunction<SceneNode>() {

			@Override
			public void run(SceneNode context, Object datum, int index,
					int groupIndex) {
				
				String side = ObjectConverter.toString(((OMap<String,Object>)datum).get("side"));
				// A "left" or "right" side marks the y-axis callout. For example, side "left" with
				// x=120, y=40 and _xLeft=0 ends the line at (0, 40), while x-axis callouts keep x
				// and end at the vertical base.
				boolean orientY = "left".equals(side) || "right".equals(side);

				Selector callout = Rave.select(context);
				Selection<?> calloutUpdate = Rave.transition((Selection<?>) callout)
						.style("opacity", 1);
				Selector line = callout.select("line");
				Selector path = callout.select(CALLOUT_LABEL_SELECTOR).select("path");
				Selection<?> lineUpdate = calloutUpdate.select("line");
				Selection<?> labelUpdate = calloutUpdate.select(CALLOUT_LABEL_SELECTOR);

				// Set on the plain selection, so clipping applies immediately rather than at the
				// end of the transition.
				line.attr("clip-path", "url("+_clipId+")");
				lineUpdate.attr("x1", x)
					.attr("y1", y)
					.attr("x2", orientY?(Double)("left".equals(side)?_xLeft:_xRight):x)
					.attr("y2", orientY?y:("bottom".equals(side)?_yBottom:_yTop));

				labelUpdate.attr("transform", labelTransform(side, x, y));

				FontChecker fontChecker = (FontChecker) Rave.capabilities.extension("fontchecker");

				textProperties(callout.select(CALLOUT_LABEL_SELECTOR).select("text"), side);

				// Text is set without a transition so its bounding box can be measured right away.
				// The inner valueToString formats the value, and the outer one receives that
				// String and returns it through ObjectConverter.toString.
				Selector labelText = callout.select(CALLOUT_LABEL_SELECTOR)
						.select("text")
						.text(valueToString(valueToString(orientY?yVal:xVal, false), false))
						.call((RunFunction) fontChecker, new Object[0]);

				// The plaque outline is built from the measured text box and drawn with the shared
				// line generator.
				path.datum(buildPlaquePath(labelText.node().getBBox(), side))
					.attr("d", (ValueFunction) pGen);
			}
			
		});

	}

	/**
	 * Places a label at the axis base on one coordinate and at the point on the other, so "bottom"
	 * with x=120 and _yBottom=300 gives "translate(120.0,300.0)". Null positions count as 0, and
	 * an unknown side gives "translate(0.0,0.0)".
	 */
	private String labelTransform(String side, Number x, Number y) {
		double tx = 0;
		double ty = 0;
		
		if ("left".equals(side)) {
			tx = _xLeft;
			ty = y==null?0.0:y.doubleValue();
		} else if ("right".equals(side)) {
			tx = _xRight;
			ty = y==null?0.0:y.doubleValue();
		} else if ("bottom".equals(side)) {
			tx = x==null?0.0:x.doubleValue();
			ty = _yBottom;
		} else if ("top".equals(side)) {
			tx = x==null?0.0:x.doubleValue();
			ty = _yTop;
		}
		
		return "translate("+tx+","+ty+")";
	}

	/**
	 * Left and right labels shift 7px horizontally and are anchored toward the point. Bottom and
	 * top labels shift 15px down or up and stay centered; the attribute a side doesn't use is
	 * passed null.
	 */
	private static void textProperties(Selector text, String side) {
		String dx = null;
		String y = null;
		String textAnchor = "middle";
		
		if ("left".equals(side)) {
			dx = "-7px";
			textAnchor = "end";
		} else if ("right".equals(side)) {
			dx = "7px";
			textAnchor = "start";
		} else if ("bottom".equals(side)) {
			y = "15px";
		} else if ("top".equals(side)) {
			y = "-15px";
		}
		
		text.attr("dx", dx)
			.attr("dy", "0.3em")
			.attr("y", y)
			.attr("text-anchor", textAnchor);
	}

	/**
	 * Arrays are joined with commas and their elements skip number formatting, so [1.5, 2] gives
	 * "1.5,2" via ObjectConverter. Top-level numbers use the callout formatter or the default, and
	 * any other value goes through ObjectConverter.toString.
	 */
	private String valueToString(Object value, boolean inArray) {
		if((value instanceof ArrayEx<?>)){
			ArrayEx<Object> array = (ArrayEx<Object>)value;
			int size = array.size();
			String result = "";
			for(int i = 0; i < size; i++){
				result += valueToString(array.get(i), true);
				if(i < size - 1){
					result += ",";
				}
			}
			
			return result;
		}else if(!inArray && (value instanceof Number)){
			return _calloutFormatter == null
					? _defaultFormatter.getValue(null, value, 0, 0)
					: _calloutFormatter.getValue(null, value, 0, 0);
		}

		return ObjectConverter.toString(value);
	}

	@SwiftMethodOverload(skipParameters=1)
	public AxisCalloutImpl datum(Object d){
		_datum = d;
		return this;
	}

	public AxisCalloutImpl x(CoordinateScaleImpl scale){
		_x = scale;
		return this;
	}
	/**
	 * Clears the scale so the fixed position takes effect; the same holds for y(Double).
	 */
	public AxisCalloutImpl x(Double position){
		_x = null;
		_xPos = position;
		return this;
	}
	public AxisCalloutImpl y(CoordinateScaleImpl scale){
		_y = scale;
		return this;
	}
	public AxisCalloutImpl y(Double position){
		_y = null;
		_yPos = position;
		return this;
	}
	public AxisCalloutImpl xAccessor(SingleValueFunction accessor){
		_xAccessor = accessor;
		return this;
	}
	public AxisCalloutImpl yAccessor(SingleValueFunction accessor){
		_yAccessor = accessor;
		return this;
	}
	
	/**
	 * Accepts any object and converts it with ObjectConverter.toBoolean.
	 */
	@SwiftMethodOverload(overloads="Bool")
	public AxisCalloutImpl xVisible(Object visible){
		_xVisible = ObjectConverter.toBoolean(visible);
		return this;
	}
	
	@SwiftMethodOverload(overloads="Bool")
	public AxisCalloutImpl yVisible(Object visible){
		_yVisible = ObjectConverter.toBoolean(visible);
		return this;
	}
	
	public AxisCalloutImpl xSide(String xSide){
		if("top".equals(xSide) || "bottom".equals(xSide)){
			_xSide = xSide;
		}
		return this;
	}
	public AxisCalloutImpl ySide(String ySide){
		if("left".equals(ySide) || "right".equals(ySide))
			_ySide = ySide;
		return this;
	}
	public AxisCalloutImpl baseHorizontal(double left, double right){
		_xLeft = left;
		_xRight = right;
		return this;
	}
	public AxisCalloutImpl baseVertical(double top, double bottom){
		_yTop = top;
		_yBottom = bottom;
		return this;
	}
	public AxisCalloutImpl calloutFormat(ValueFunction<Object, String> format){
		_calloutFormatter = format;
		return this;
	}
	
	/**
	 * Used verbatim inside "url(...)" for each line's clip-path attribute.
	 */
	public AxisCalloutImpl clip(String selectorQuery){
		_clipId = selectorQuery;
		return this;
	}

	private AxisCalloutImpl(){ }

	/**
	 * Default accessors read "x" and "y" from a map datum; a non-map datum fails the cast.
	 */
	private static final SingleValueFunction<Object,Object> X_ACCESSOR = new SingleValueFunction<Object,Object>() {
		@Override
		public Object getValue(Object datum) {
			return ((OMap<String,Object>)datum).get("x");
		}
	};
	private static final SingleValueFunction<Object,Object> Y_ACCESSOR = new SingleValueFunction<Object,Object>() {
		@Override
		public Object getValue(Object datum) {
			return ((OMap<String,Object>)datum).get("y");
		}
	};
	
	private final static String CALLOUT = "callout";
	private final static String CALLOUT_SELECTOR = "."+CALLOUT;
	
	private final static String CALLOUT_LABEL = "label";
	private final static String CALLOUT_LABEL_SELECTOR = "."+ CALLOUT_LABEL;
	
	private final static double PAD = 8;
	private final static double ARROW_SIZE = 5;
	
	/**
	 * Builds the outline of a padded plaque around the text bounds, with an arrow on the edge facing the axis side.
	 */
	private static ArrayEx<ArrayEx<Double>> buildPlaquePath( RaveRect textBounds, String side) {
		// Pads the text box by PAD on each side. For example, x=10, y=20, w=30, h=12 gives x0=2,
		// x1=48, y0=12, y1=40 and xc=25; for "bottom", the points (20,12), (25,7) and (30,12) form
		// an upward arrow on the top edge. The outline runs clockwise and ends back at the origin.
		double x0 = textBounds.x -PAD;
		double xc = textBounds.x +(textBounds.width/2);
		double x1 = textBounds.x + textBounds.width +PAD;
		double y0 = textBounds.y - PAD;
		double yc = textBounds.y +(textBounds.height/2);
		double y1 = textBounds.y + textBounds.height + PAD;
		ArrayEx<ArrayEx<Double>> points = new ArrayEx<ArrayEx<Double>>();
		// origin
		points.push(new ArrayEx<Double>(x0,y0));
		
		// horizontal forward
		if("bottom".equals(side)){
			points.push(new ArrayEx<Double>(xc-ARROW_SIZE, y0));
			points.push(new ArrayEx<Double>(xc, y0-ARROW_SIZE));
			points.push(new ArrayEx<Double>(xc+ARROW_SIZE, y0));
		}
		points.push(new ArrayEx<Double>(x1, y0));
		
		// turn to vertical forward
		if("left".equals(side)){
			points.push(new ArrayEx<Double>(x1, yc-ARROW_SIZE));
			points.push(new ArrayEx<Double>(x1+ARROW_SIZE, yc));
			points.push(new ArrayEx<Double>(x1, yc+ARROW_SIZE));
		}
		points.push(new ArrayEx<Double>(x1, y1));
		
		// horizontal backward
		if("top".equals(side)){
			points.push(new ArrayEx<Double>(xc+ARROW_SIZE, y1));
			points.push(new ArrayEx<Double>(xc, y1+ARROW_SIZE));
			points.push(new ArrayEx<Double>(xc-ARROW_SIZE, y1));
		}
		points.push(new ArrayEx<Double>(x0, y1));

		// turn to vertical backward
		if("right".equals(side)){
			points.push(new ArrayEx<Double>(x0, yc+ARROW_SIZE));
			points.push(new ArrayEx<Double>(x0-ARROW_SIZE, yc));
			points.push(new ArrayEx<Double>(x0, yc-ARROW_SIZE));
		}
		points.push(new ArrayEx<Double>(x0, y0));
		return points;
	}
	
	/**
	 * One shared static generator reading each point as [x, y] from indexes 0 and 1.
	 */
	private static final LinePathGenerator pGen = Rave.svg.line.create()
			.x(new ValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object context, Object datum, int index,
						int groupIndex) {
					return ((ArrayEx<Object>)datum).get(0);
				}
			})
			.y(new ValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object context, Object datum, int index,
						int groupIndex) {
					return ((ArrayEx<Object>)datum).get(1);
				}
			});

}
