/*
 * Draws a set of bullet charts, one group per datum passed to data(), each with range bands,
 * measure bars, marker lines, an axis line, ticks and a title and subtitle block. Callers set the
 * fluent options, the dependent scale, and per-bullet range and measure lists through rangesInfo
 * and measuresInfo before execute runs. execute derives the plot area from width and height,
 * positions each group vertically from the dependent scale, and passes the groups to chartBuilder.
 * chartBuilder builds a linear scale per bullet and stores it on the node under "__chart__".
 * Entering, updating and exiting shapes then animate from the stored scale to the new one.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.components.BulletComponentDataUtilities.RangeStruct;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;

/*
 * BulletComponent -- requires a dependentScale, will create a linear scale.
 *
 */
public class BulletComponentImpl extends KeyedBundleComponentImpl<BulletComponentImpl>{

	/**  Data array supplied by the data() API. */
	private Object[] _data = null;
	/** Whether or not to attempt a transition.  Transition will run is true (default is false). */
	private boolean _transition = false;
	/** Duration of transition, 30 is the default. */
	private int _duration = 30;
	/** Whether to reverse the behavior (right to left) */
	boolean reverse = false;
	/** Width of component. */
	private double _width = 0;
	/** Height of component. */
	private double _height = 0;	
	
	/**	Data functions or accessors */

	private SingleValueFunction<Object, Object> _titleDataAccessor = null;
	
	/**
	 * Gives the subtitle text for a datum; it is called once per bullet when title styles mark
	 * titles visible.
	 */
	private SingleValueFunction<Object, Object> _subtitleDataAccessor = null;
	
	/**
	 * Gives the marker list for a datum; bulletMarkers casts the result to an ArrayEx and drops
	 * its null entries.
	 */
	private SingleValueFunction<Object, Object> _markersDataAccessor = null;
	
	private SingleValueFunction<Object, Object> _measuresDataAccessor = null;
	
	private SingleValueFunction<Object, Object> _rangesDataAccessor = null;
	
	/** Ranges values. */
	public ValueFunction<SceneNode, ArrayEx<Object>> _ranges =  null;
	
	/** Markers values. */
	public ValueFunction<SceneNode, ArrayEx<Object>> _markers = null;
	
	/** Measures values. */
	ValueFunction<SceneNode, ArrayEx<RangeStruct>> _measures = null;
	
	/** Ranges values based on the range info array */
	public ValueFunction<SceneNode, ArrayEx<RangeStruct>> _ranges2 = null;
	
	/**
	 * Whether or not to wrap labels in axis
	 */
	private boolean _wrapLabels;
	/**
	 * Fetched from the "textflow" capability at the start of every execute and used only by
	 * doLabelWrapping, so wrapping needs execute to have run first.
	 */
	private TextFlow _textFlow;
	
	
	/** X axis label right margin. */
	private static final double AXIS_LABEL_EXTENT_CONSTANT = 50;
	/** X axis label text starting spacing. */
	private static final double TEXTFLOW_SPACING = 1.2;
	
	/** Define margins.*/
	private int _topMargin = 5;
	/**
	 * These three margins are overwritten in execute from the outer width, so only the top and
	 * bottom values set here stay in effect.
	 */
	private int _rightMargin = 40;
	private int _bottomMargin = 20;
	private int _leftMargin = 120;
	
	
	
	/** Function that formats axis label strings. */
	ValueFunction<Object, String> _tickFormat = null;
	
	/** Scale for the dependent parameter of the axis. */
	private CoordinateScaleImpl _dependentScale = null;
	
	/** Previous dependent scale. */
	private CoordinateScaleImpl _previousDependentScale = null;
	
	/** Color palette is used if supplied. */
	private Palette _colorPalette = null;
	
	/** String for primary color. */
	protected String _primaryColor = "black";
	/** DataFunction to determine the shape color. */
	private ValueFunction<Object, Object> _shapeColor = shapeColor();
	
	
	/** height of each range*/
	private Double _rangeHeight = 0.0;
	
	/** height of measures **/
	private int _categoryHeight = 0; 
	
	/** Width of each range*/
	private int _bulletSize = 100;
	
	/** height of markers **/
	private int _bulletMarkerSize = 50; 
	
	/** whether to stagger successive events to better show difference between aged and new data*/
	private boolean _stagger = true;
	/** Whether to show axis lines **/
	private boolean _showAxisLine = true;
	/** Whether to show axis tick labels **/
	private boolean _showLabels = true;
	/** Whether to show axis ticks **/
	private boolean _showTicks = true;
	
	/** OMap of axis colors */
	private OMap<String,String> _axisColors = new OMap<String,String>(); 
	
	/**
	 * execute reads the keys titleVisible, titleColor, titleFont and titleFontSize from this map;
	 * the other methods read none of them.
	 */
	private OMap<String, Object> _axisTitleStyles = new OMap<String, Object>(); 
	

	/** x Location of group. */
	private double _x = 0;
	/** y Location of group. */
	private double _y = 0;

	/**
	 * One list of range entries per bullet, matched by bullet index; bulletRanges2 reuses the last
	 * list for any index past the end.
	 */
	private ArrayEx<ArrayEx<RangeStruct>> _processedRangesInfoArray = new ArrayEx<ArrayEx<RangeStruct>>();
	/**
	 * Measure lists per bullet, read the same way as the range lists by bulletMeasures2.
	 */
	private ArrayEx<ArrayEx<RangeStruct>> _processedMeasuresInfoArray = new ArrayEx<ArrayEx<RangeStruct>>();
	

	/**
	 * Identifies this component by a fixed type string.
	 */
	public String type() {
		return "BulletComponent";
	}
	
	
	/**
	 * Runs one render pass: it sets up the accessor functions, turns the outer size into the inner
	 * plot size, joins the data to bullet groups, and draws titles and shapes.
	 */
	protected void execute (final Selector root){
		
		// Fetched before any drawing so that doLabelWrapping, at the end of this pass, has a
		// TextFlow to call.
		_textFlow = (TextFlow) Rave.capabilities.extension("textflow");

		// The three per-bullet accessors are rebuilt on every pass, so they always read the
		// current processed arrays and marker accessor.
		_ranges2 = bulletRanges2();
		_markers = bulletMarkers();
		_measures = bulletMeasures2();
								
		// The side margins scale with the outer width: a width of 1000 gives a right margin of 100
		// and a left margin of 300.
		_rightMargin = ObjectConverter.toInt(_width*0.1);
		_leftMargin = ObjectConverter.toInt(_width*0.3);
		// _width and _height are reduced in place to the inner plot size, so width() and height()
		// must be set again before each execute to keep the same outer size. Example: width 1000
		// gives an inner width of 600, and height 200 gives 200 - 5 - 20 = 175.
		_width = _width - _leftMargin - _rightMargin;		
		_height = _height - _topMargin-_bottomMargin;

		// Captured so the anonymous value functions below can read this instance's fields when
		// they run later.
		final BulletComponentImpl self = this;

		// Passed to call() on the title and subtitle text after their font styles are set.
		FontChecker fontChecker = (FontChecker)Rave.capabilities.extension("fontchecker");


	// Set bullet container position
	Rave.transition((Selection)root, "container.transition").attr("transform", "translate("+_x+","+_y+")");
	
	// SCENE BUILDER
	Selector bullets = root.selectAll(".bullet-elements").selectAll(".bullet").data(_data);		
	// Bullets that no longer have a datum fade to zero opacity and are removed when their
	// transition ends.
	Rave.transition((Selection)bullets.exit(), "bulletExit.transition").
		attr("opacity", 0).
		remove();

	// New groups are placed at the left margin and at the dependent scale's lower bound for their
	// index. They start transparent, and the opacity transition on bullets below fades them in.
	Selector bulletsEnter = bullets.enter().append("g").attr("class", "bullet").attr("transform", new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return "translate("+self._leftMargin+","+self._dependentScale.lower(index)+")";
			}
		}).
			attr("opacity", 0);
	Selector bulletContent = bulletsEnter.append("g").attr("class", "bulletContent");
	// The text block is right-aligned and sits 6 units left of the plot. It is lowered by 0.6 of
	// the band width divided by 2: a band of 50 gives translate(-6,15), the vertical centre of the
	// range bars.
	Selector bulletTextContent = bulletContent.append("g").attr("class", "bulletTextContent").style("text-anchor", "end").attr("transform",  new ValueFunction<Object, Object>() {
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			return "translate(-6,"+ (self._dependentScale.width()*0.6)/2   +")";
		}
	});

	
	// Moves every remaining group to its new band position, fades it to full opacity, and gives
	// the content its band height.
	Rave.transition((Selection)bullets, "bullets.transition").attr("transform", new ValueFunction<Object, Object>(){
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			return "translate("+self._leftMargin+","+self._dependentScale.lower(index)+")";
		}
	}).
	attr("width", _width+_leftMargin+_rightMargin).
		attr("opacity", 1).selectAll(".bulletContent").attr("height", self._dependentScale.width());

	// Shapes are built only after the groups have been positioned, so the content inherits the new
	// transform.
	chartBuilder(bullets, bulletContent);


	
	/* Bullet title and subtitle text */			
	Selector title = bulletTextContent.append("text").attr("class", "title");
	
	// Each new text block gets a title and a subtitle element, whether or not titles end up
	// visible.
	Selector subtitle = bulletTextContent.append("text").attr("class", "subtitle");
	// When titleVisible is false or missing, the else branch removes all title and subtitle
	// elements.
	if (ObjectConverter.toBoolean(_axisTitleStyles.get("titleVisible")) == true){
		// Styles only the newly entered text; the existing bullets are restyled further down
		// through bullets.select.
		title.style("fill", _axisTitleStyles.get("titleColor")).
			style("fontfamily", _axisTitleStyles.get("titleFont")).
			style("fontSize", _axisTitleStyles.get("titleFontSize"));
		subtitle.style("fill", _axisTitleStyles.get("titleColor")).
			style("font-family", _axisTitleStyles.get("titleFont")).
			style("font-size", _axisTitleStyles.get("titleFontSize"));
		
				
		// When no title or subtitle exists under root, the text elements are added under the
		// existing text containers.
		if (root.selectAll(".title").size() == 0){
			// Restores title elements that an earlier pass with hidden titles removed. The check
			// covers all of root, so it runs only when no title exists anywhere.
			root.selectAll(".bulletTextContent").append("text").attr("class", "title");
		}
		if (root.selectAll(".subtitle").size() == 0){
			root.selectAll(".bulletTextContent").append("text").attr("class", "subtitle");
		}
	
		// Sets title text from the title accessor per datum, then applies the font checker.
		bullets.select(".title").text(new ValueFunction<Object, Object>() {
					public Object getValue(Object context, Object data, int index, int groupIndex) {
						return self._titleDataAccessor.getValue(data);
					}
				})
				.style("fill", _axisTitleStyles.get("titleColor")).
				style("font-family", _axisTitleStyles.get("titleFont")).
				style("font-size", _axisTitleStyles.get("titleFontSize")).
				call(fontChecker);
		
		// The subtitle sits one em below the title and takes its text from the subtitle accessor.
		bullets.select(".subtitle").attr("dy", "1em")
				.text(new ValueFunction<Object, Object>() {
					public Object getValue(Object context, Object data, int index, int groupIndex) {
						return self._subtitleDataAccessor.getValue(data);
					}
				})
				.style("fill", _axisTitleStyles.get("titleColor")).
				style("font-family", _axisTitleStyles.get("titleFont")).
				style("font-size", _axisTitleStyles.get("titleFontSize"))
				.call(fontChecker);
		
		
			
	}
	
	else {
		// Hiding titles removes the elements themselves, which is why the branch above may append
		// them again.
		root.selectAll(".title").remove();
		root.selectAll(".subtitle").remove();
	}
	
	// Label wrapping
	if (self._wrapLabels) {
		// Wrapping runs last, after the title and subtitle text has been set.
		doLabelWrapping(bullets.select(".bulletContent"));
	}
	
}

	
	/**
	 * For each bullet, draws ranges, measures, markers, the axis line and ticks against a scale
	 * that runs from 0 to the largest of the first range value, the top marker and the first
	 * measure value, and animates each shape from the previously stored scale.
	 */
	private void chartBuilder(Selector bullets, Selector bulletContent) {
		final BulletComponentImpl self = this;
		
		
		
		// The per-bullet work runs inside each() on the content transition, so every bullet gets
		// its own scale and its own joins.
		Rave.transition((Selection)bullets.select(".bulletContent"), "bulletContent.transition").each(new CallbackFunction<SceneNode>() {
			public void run(SceneNode context, Object data, final int index, int groupIndex) {

				
				// markers sorted in descending order
				final ArrayEx<Object> markers = (ArrayEx<Object>) self._markers.getValue(context, data, index, groupIndex).slice().sort(Rave.descending);
				final Selector contextSelection = Rave.select(context);

				final ArrayEx<RangeStruct> rangeInfo = self._ranges2.getValue(context, data, index, groupIndex);
				final ArrayEx<RangeStruct> measureInfo = self._measures.getValue(context, data, index, groupIndex);
										
				
				// Maximum scale range between measure(s), range and marker
				Object maxRange = Rave.max(new ArrayEx<Object>(rangeInfo.get(0).value, markers.get(0), measureInfo.get(0).value));

				
				
				// When reverse is set, the range runs from the inner width down to 0, so values
				// grow from right to left.
				final LinearScale currentScale = Rave.scale.linear().
						domain(new ArrayEx<Object>(0, maxRange)).range(self.reverse ? new ArrayEx<Object>(self._width, 0) : new ArrayEx<Object>(0, self._width));
																
				// On a bullet's first render, no scale is stored yet. The fallback domain of 0 to
				// positive infinity maps every finite value to the start of the range, so entering
				// shapes and ticks start with zero width at the origin.
				LinearScale previousScale = context.getProperty("__chart__") == null ?
							Rave.scale.linear() 
							.domain(new ArrayEx<Object>(0, Double.POSITIVE_INFINITY))
									.range(currentScale.range()):						
						(LinearScale)context.getProperty("__chart__");

				// remember the current scale for the next update
				context.setProperty("__chart__", currentScale);
	        
				// Widths come in pairs, one for the old scale (used by exits) and one for the new
				// scale (used by updates).
				final ValueFunction<Object, Double> previousWidth = self.bulletWidth(previousScale);
				
				final ValueFunction<Object, Double> currentWidth = self.bulletWidth1(currentScale);
				
				final ValueFunction<Object, Double> previousRangeWidth = self.bulletRangeWidth(previousScale);
				final ValueFunction<Object, Double> currentRangeWidth = self.bulletRangeWidth1(currentScale);
	       
				//Determine range height.
				self._rangeHeight = self._dependentScale.width()*0.6;
				
				// ranges
				Selector range = contextSelection.selectAll("rect.range").data(rangeInfo.toArray());

				// New range rects start at zero width. Their height is the range height scaled by
				// bulletSize percent, and y centres them: range height 30 with bulletSize 50 gives
				// height 15 and y 7.5.
				range.enter().append("rect")
				.attr("width", 0).
				attr("y",  (self._rangeHeight/2)-0.5*self._rangeHeight*self._bulletSize/100).
				attr("height", self._rangeHeight*self._bulletSize/100).
				attr("class", new ValueFunction<Object, Object>() {
				// Each range's index goes into its class as "s0", "s1" and so on.
				public Object getValue(Object context, Object data, int index, int groupIndex) {
					return "range s" + index;
				}}).		
				style("stroke",  self.rangeShapeColor()).
				style("fill", self.rangeShapeColor());
					
				// Exit animation
				Rave.transition((Selection)range.exit(), "rangeExit.transition").
					attr("width", previousRangeWidth).
					attr("y",  (self._rangeHeight/2)*(1-self._bulletSize/100.0)).
					attr("height", self._rangeHeight*self._bulletSize/100).
					attr("x", self.reverse ? (Object)previousScale : 0).
					remove();
	      	
				// In reverse mode, the scale itself is passed as the x function. Otherwise, bars
				// grow from x 0 to the width given by the current scale.
				Rave.transition((Selection)range, "range.transition").
				attr("x", self.reverse ? (Object)currentScale : 0).
				attr("width", currentRangeWidth).
				attr("y",  (self._rangeHeight/2)-0.5*self._rangeHeight*self._bulletSize/100).
				attr("height", self._rangeHeight*self._bulletSize/100).
				style("fill", self.rangeShapeColor()).
				style("stroke", self.rangeShapeColor());
		        
		        	        
				// measures
				Selector measure = contextSelection.selectAll("rect.measure").data(measureInfo.toArray());
				// Measures are joined like ranges, from this bullet's measure list.
				measure.enter().append("rect").
					attr("width", 0).
					attr("class", new ValueFunction<Object, Object>() {
					public Object getValue(Object context, Object data, int index, int groupIndex) {
						return "measure s" + index;
					} 
					}).
					style("stroke",  self.rangeShapeColor()).
					style("fill", self.rangeShapeColor());

					// Measure height is the range height scaled by both categoryHeight and
					// bulletSize percent: 30, 40 and 100 give 12.
					Object measureHeight = self._rangeHeight*((double)self._categoryHeight/100)*((double)self._bulletSize/100);
			        
					// Centres the measure on the range: range height 30, category 40 and size 100
					// give 15 - 6 = 9, so the bar spans 9 to 21.
					Object measureY = (((self._rangeHeight)/2)-((0.5)*(self._rangeHeight*((double)self._categoryHeight/100)))*((double)self._bulletSize/100));
	        	
					// Exit animation
					Rave.transition((Selection)measure.exit(), "measureExit.transition").
						attr("width", previousWidth).
						attr("height", measureHeight).
						attr("x", self.reverse ? (Object)previousScale : 0). 
						attr("y", measureY).
						remove();
	        
					// Kept as a Transition so the stagger delay can be added afterwards.
					Transition measureUpdate = (Transition)Rave.transition((Selection)measure, "measure.transition").
						attr("width", currentWidth).	
						attr("height", measureHeight).
						attr("x", self.reverse ? (Object)currentScale : 0). 
						attr("y", measureY).
						style("fill", self.rangeShapeColor()).
						style("stroke", self.rangeShapeColor());
					
					// Staggering needs both flags. Measures wait half the duration and markers
					// wait the full duration, so with duration 30 they start at 15 and 30.
					if (self._stagger && self._transition) {
						measureUpdate.delay(self._duration * 0.5);
					}
					
					
				// markers
				Selector marker = contextSelection.selectAll("line.Marker").data(markers.toArray());
				// Markers are vertical lines keyed by position in the sorted list. The scale maps
				// the marker value to both x1 and x2.
				marker.enter().append("line").
					attr("x1", 0).
					attr("x2", 0).
					attr("class", "Marker").
					style("stroke", self.shapeColor()).style("stroke-width", "4px");

				// Marker lines are centred on the range: range height 30, bulletMarkerSize 50 and
				// bulletSize 100 give y1 7.5 and y2 22.5.
				final Object markerY1  = (self._rangeHeight/2) - ((0.5*(self._rangeHeight*((double)self._bulletMarkerSize/100)))*((double)self._bulletSize/100));
				final Object markerY2  = (self._rangeHeight/2) + ((0.5*(self._rangeHeight*((double)self._bulletMarkerSize/100)))*((double)self._bulletSize/100));
	
				// Exit animation
				Rave.transition((Selection)marker.exit(), "markerExit.transition").
					attr("x1", previousScale).
					attr("x2", previousScale).
					attr("y1", markerY1).
					attr("y2", markerY2).
					remove();	        	

				// Updating markers slide to the position of their value on the current scale.
				Transition markerUpdate = (Transition)Rave.transition((Selection)marker, "marker.transition").
					attr("x1", currentScale).
					attr("x2", currentScale).
					attr("y1", markerY1).
					attr("y2", markerY2).
					style("stroke", self.shapeColor());
				
				// The markers' stagger delay equals the whole duration, so they move after the
				// measures when staggering is on.
				if (self._stagger && self._transition) {
					markerUpdate.delay(self._duration * 1);
				}
				
				// Axis		
				Selector axisLine = contextSelection.selectAll(".axisLine").data(contextSelection.data());
				
				// When enabled, the line enters with zero length at the bottom edge of the range
				// and then extends across the full inner width.
				if (self._showAxisLine) {
					axisLine.enter().append("line").
						attr("x1", 0).
						attr("x2", 0).
						attr("y1", self._rangeHeight).
						attr("y2", self._rangeHeight).
						attr("class", "axisLine").
						style("stroke", self._axisColors.get("axisLineColor"));
					
					Rave.transition((Selection)axisLine, "axisLine.transition").
					attr("x1", 0).
					attr("x2", self._width).
					attr("y1", self._rangeHeight).
					attr("y2", self._rangeHeight).
					style("stroke", self._axisColors.get("axisLineColor"));
				}
				else {
					// Turning the axis line off removes it at once; the exit transition below
					// still covers data-driven exits.
					contextSelection.selectAll(".axisLine").remove();
				}
	
				
				// Exiting axis lines shrink to zero length and fade before removal.
				Rave.transition((Selection)axisLine.exit(), "axisLineExit.transition").
					attr("x1", 0).
					attr("x2", 0).
					attr("y1", self._rangeHeight).
					attr("y2", self._rangeHeight).
					style("opacity",0).
					remove();
	       
				
				// A caller-supplied tick format takes priority; otherwise the scale's own
				// formatter is used with a hint of 8 ticks.
				final ValueFunction<Object, String> format = self._tickFormat == null ? currentScale.tickFormat.getValue(8) : self._tickFormat;
				
				
				// Ticks are dropped only when both tick lines and labels are hidden; if either is
				// shown, the tick groups are kept.
				if (!self._showTicks && !self._showLabels){
					// Selects ticks of this bullet only.
					contextSelection.selectAll(".tick").remove();
				}
				else {
					// Ticks are keyed by their formatted label, so a tick with the same label
					// moves to its new position instead of being recreated.
					Selector tick = contextSelection.selectAll("g.tick").data(currentScale.ticks.getValue(8).toArray(), new ValueFunction<Object, Object>(){
						public Object getValue(Object context, Object data, int index,
								int groupIndex) {
							return format.getValue(context, data, index, groupIndex);
						}});
					
					// New ticks start at the position their value had on the previous scale,
					// nearly invisible, and then fade in at the new position.
					Selector tickEnter = tick.enter().append("g").
				     	 attr("class", "tick").
				    	 attr("transform", self.bulletTranslate(previousScale)).
				    	 style("opacity", 1e-6);
					
					Transition tickUpdate = (Transition)Rave.transition((Selection)tick, "tick.transition").
						attr("transform", self.bulletTranslate(currentScale)).
						style("opacity", 1);
						
						if (self._showTicks) {
							
							// Existing ticks that lost their line while lines were hidden get one
							// appended again. The check counts all ticks together.
							tickEnter.append("line").attr("class", "tickLine");
							if (tick.selectAll(".tickLine").size() == 0){
								tick.append("line").attr("class", "tickLine");
							}
							
							
							// Tick lines hang below the range from the range height to 7/6 of it:
							// 30 gives a line from 30 to 35.
							tickUpdate.select(".tickLine").
								attr("y1", self._rangeHeight).
								attr("y2",  self._rangeHeight*7.0/6.0).
								style("stroke", self._axisColors.get("axisLineColor"));
						}
						else {
							tick.selectAll(".tickLine").remove();
						}
					
					if (self._showLabels) {
						// Labels are restored the same way as tick lines when they were removed on
						// an earlier pass.
						tickEnter.append("text").attr("class", "tickText");
						if (tick.selectAll(".tickText").size() == 0){
							tick.append("text").attr("class", "tickText");
						}
						// Labels are centred on the tick, one em below the end of the tick line.
						tickUpdate.select(".tickText").
							attr("text-anchor", "middle").
							attr("dy", "1em").
							attr("y", self._rangeHeight*7.0/6.0).
							text(format).
							style("fill", self._axisColors.get("labelColor"));
					}
					else {
						tick.selectAll(".tickText").remove();
					}
					// Exiting ticks fade while moving to their value's position on the current
					// scale, then are removed.
					Rave.transition((Selection)tick.exit(), "tickExit.transition").
						style("opacity", 1e-6).
						attr("transform", self.bulletTranslate(currentScale)).
						remove(); 
					}
			}});    	  
	}
	
	/**
	 * format direction 'left', or 'top' correctly for required tick transition
	 * 
	 * @param orient {String}
	 * @return {String} the format to use
	 */
	private static String formatOf(String orient) {
		// Maps "left", "top" and "bottom" to themselves; any other value, including null, gives
		// "right".
		if ("left".equals(orient)) {
			return "left";
		} else if ("top".equals(orient)) {
			return "top";
		} else if ("bottom".equals(orient)) {
			return "bottom";
		}
		// default to right
		return "right";
	}
	

	/*
	 * If wrapping labels, call text flow on labels.
	 */
	@SuppressWarnings("deprecation")
	private void doLabelWrapping(Selector labelRoot){

		// Text that cannot fit is dropped. The other text is wrapped and truncated with "..."
		// inside a box as wide as the left margin and half the range height tall.
		_textFlow.dropTextOnFail(true);
		_textFlow.wrap(true).truncate(true).textTruncateIndicator("...").extent(
				_leftMargin, ObjectConverter.toInt(_dependentScale.width()*0.6/2)).spacing(TEXTFLOW_SPACING);
		
		// Both titles and subtitles are flowed with the same extent and a line spacing of 1.2.
		labelRoot.selectAll(".title").call(_textFlow);
		labelRoot.selectAll(".subtitle").call(_textFlow);
		
		// After the labels are wrapped, the shared TextFlow's extent is set to 40 wide and 0.4 of
		// the band width minus 1 tall, for any later use.
		_textFlow.extent(40, ObjectConverter.toInt(_dependentScale.width()*0.4-1));
	}
	
	
	/*
	 * return a function that specifies the correct function for color of new shapes.
	 * Returns DataFunction
	 */
	private final ValueFunction<Object, Object> rangeShapeColor() {
		// Whether to use the palette is decided when the function is created, so a palette set
		// afterwards does not affect functions already built.
		final BulletComponentImpl self = this;
		final boolean usePrimary = self._colorPalette == null;
		
		return new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object datum, int index,	int groupIndex) {
				// With a palette, the colour is looked up by the range entry's label and index;
				// the datum must be a RangeStruct.
				return usePrimary ? self._primaryColor 
								: self._colorPalette.getValue((SceneNode)context, ((RangeStruct) datum).label, index, index);
			}
			
		};
	}
	
	/**
	 * The palette lookup here is keyed by the node's class attribute, not by the datum. The
	 * _shapeColor field is built at construction time, while the palette is still null.
	 */
	private final ValueFunction<Object, Object> shapeColor() {
		final BulletComponentImpl self = this;
		final boolean usePrimary = self._colorPalette == null;
		
		return new ValueFunction<Object, Object>() {
			public Object getValue(Object context, Object datum, int index,	int groupIndex) {
				return usePrimary ? self._primaryColor
						: self._colorPalette.getValue((SceneNode)context, (String)((SceneNode)context).getAttribute("class"), index, groupIndex);

			}			
		};
	}
	
	/**
	 * Get the width of a range bar, measured from the origin of the given x scale.
	 * 
	 * @param x the x scale to use
	 * @return {DataFunction}
	 */
	private ValueFunction<Object, Double> bulletRangeWidth(LinearScale x) {
		// The origin is the scale's output for 0. In reverse mode it is the right edge, which is
		// why the width takes an absolute value.
		final Double origin = ObjectConverter.toDouble(x.getValue(null, 0, 0, 0));
		final LinearScale internalX = x;

		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {		
				// Example: a domain of 0 to 200 and a range of 0 to 600 give a value of 50 a width
				// of 150. A reversed range gives |450 - 600| = 150.
				return Math.abs(ObjectConverter.toDouble(internalX.getValue(context, ((RangeStruct)data).value, index, groupIndex)) - origin);
			}
		};
	}
	
	/**
	 * Get the width of a range bar, measured from the origin of the given x scale.
	 * 
	 * @param x the x scale to use
	 * @return {DataFunction}
	 */
	private ValueFunction<Object, Double> bulletRangeWidth1(LinearScale x) {
		// Computes the same widths as bulletRangeWidth and is paired with the current scale.
		final Double origin = ObjectConverter.toDouble(x.getValue(null, 0, 0, 0));
		final LinearScale internalX = x;

		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {		
				return Math.abs(ObjectConverter.toDouble(internalX.getValue(context, ((RangeStruct)data).value, index, groupIndex)) - origin);
			}
		};
	}
	
	/**
	 * Get the width of a measure bar, measured from the origin of the given x scale.
	 * 
	 * @param x the x scale to use
	 * @return {DataFunction}
	 */
	private ValueFunction<Object, Double> bulletWidth(LinearScale x) {
		// Measure widths use the same distance from the scale's mapping of 0 as range widths.
		final Double origin = ObjectConverter.toDouble(x.getValue(null, 0, 0, 0));
		final LinearScale internalX = x;

		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {	
				return Math.abs(ObjectConverter.toDouble(internalX.getValue(context, ((RangeStruct)data).value, index, groupIndex)) - origin);
			}
		};
	}
	
	/**
	 * Get the width of a measure bar, measured from the origin of the given x scale.
	 * 
	 * @param x the x scale to use
	 * @return {DataFunction}
	 */
	private ValueFunction<Object, Double> bulletWidth1(LinearScale x) {
		// Computes the same widths as bulletWidth and is paired with the current scale.
		final Double origin = ObjectConverter.toDouble(x.getValue(null, 0, 0, 0));
		final LinearScale internalX = x;

		return new ValueFunction<Object, Double>() {
			public Double getValue(Object context, Object data, int index, int groupIndex) {	
				return Math.abs(ObjectConverter.toDouble(internalX.getValue(context, ((RangeStruct)data).value, index, groupIndex)) - origin);
			}
		};
	}
	
	// Returns the processed ranges for the bullet at the given index, falling back to the last entry
	private final ValueFunction<SceneNode, ArrayEx<RangeStruct>> bulletRanges2() {
		// Picks this bullet's list by index. With two lists, index 1 gets the second list and
		// index 4 also gets the second.
		final BulletComponentImpl self = this;
		return new ValueFunction<SceneNode, ArrayEx<RangeStruct>>() {
			public ArrayEx<RangeStruct> getValue(SceneNode context, Object data, int index, int groupIndex) {
				ArrayEx<RangeStruct> orderedRangeInfo = null;
				int lastRangeArrayIndex = self._processedRangesInfoArray.size()-1;
				orderedRangeInfo = (index > lastRangeArrayIndex) ? 
				            self._processedRangesInfoArray.get(lastRangeArrayIndex) : 
				            self._processedRangesInfoArray.get(index);					            						            						            
					return orderedRangeInfo;
			}
				
		};
	}
	
	/**
	 * Returns the processed measures for the bullet at the given index,
	 * falling back to the last entry.
	 *   
	 */		
	private final ValueFunction<SceneNode, ArrayEx<RangeStruct>> bulletMeasures2() {
		// Uses the same index-with-fallback rule as bulletRanges2 on the measure lists.
		final BulletComponentImpl self = this;
		
		return new ValueFunction<SceneNode, ArrayEx<RangeStruct>>() {
			public ArrayEx<RangeStruct> getValue(SceneNode context, Object data, int index, int groupIndex) {
				ArrayEx<RangeStruct> orderedMeasureInfo = null;
				
				int lastMeasureArrayIndex = self._processedMeasuresInfoArray.size() - 1;
				orderedMeasureInfo = (index > lastMeasureArrayIndex) ? 
						 self._processedMeasuresInfoArray.get(lastMeasureArrayIndex) :
						 self._processedMeasuresInfoArray.get(index);
				
				return orderedMeasureInfo;
			}			
		};
	
	}
	
	/**
	 * Reads markers through the markers accessor and keeps only the non-null entries; chartBuilder
	 * then sorts them.
	 */
	private final ValueFunction<SceneNode, ArrayEx<Object>> bulletMarkers() {
		final BulletComponentImpl self = this;

		return new ValueFunction<SceneNode, ArrayEx<Object>>() {
			public ArrayEx<Object> getValue(SceneNode context, Object data, int index, int groupIndex) {
				ArrayEx<Object> markerSet;
				ArrayEx<Object> inputMarkerSet = new ArrayEx<Object>();
				inputMarkerSet = ((ArrayEx<Object>)self._markersDataAccessor.getValue(data));
				// Removing nulls leaves only values the linear scale and the maximum can use.
				markerSet = inputMarkerSet.filter(new ArrayEx.ArrayValueFunction<Object,Boolean>(){
					public Boolean getValue(Object currentValue, int index, ArrayEx<Object> array) {
						return currentValue != null;
					}				
				});
				return markerSet;
			}
		};
	}
	
	/**
	 * Returns the measures accessor's value for a datum, cast to an ArrayEx, without filtering.
	 */
	private final ValueFunction<SceneNode, ArrayEx<Object>> bulletMeasures() {
		final BulletComponentImpl self = this;

		return new ValueFunction<SceneNode, ArrayEx<Object>>() {
			public ArrayEx<Object> getValue(SceneNode context, Object data, int index, int groupIndex) {
				ArrayEx<Object> measureSet;
				measureSet = ((ArrayEx<Object>)self._measuresDataAccessor.getValue(data));
				return measureSet;
			}
		};
	}
	
	/**
	 * Builds a function that moves a tick group horizontally to its value's position on the given
	 * scale.
	 */
	private Object bulletTranslate(LinearScale x) {
		final LinearScale internalX = x;
		return new ValueFunction<Object, Object>(){
			public Object getValue(Object context, Object data, int index, int groupIndex) {
				return "translate(" + internalX.getValue(context, data, index, groupIndex) + ",0)";
			}
		};
	}
	
	/* **********************************************************************************
	 * API methods
	 * **********************************************************************************/

	/* data(data) **********************************************************************************
	 * The data is set, either after initial load, or when changed due to new data.
	 */
	public BulletComponentImpl data(Object[] data){
		// Each element becomes one bullet on the next execute.
		_data = data;
		return this;
	}
	
	/* width(width) **********************************************************************************/
	public BulletComponentImpl width(double w) {
		// The outer width; execute takes the margins out of it.
		_width = w;
		return this;
	}
	
	
	/* transition(bool) **********************************************************************************/
	public BulletComponentImpl transition(boolean transition) {
		// Together with stagger, this turns on the delays for measures and markers.
		_transition = transition;
		return this;
	}
	
	/* duration(int) **********************************************************************************/
	public BulletComponentImpl duration(int dur) {
		// Stagger delays are derived from this value.
		_duration = dur;
		return this;
	}
	
	public BulletComponentImpl categoryHeight(int catHeight){
		// Percentage of the range height that a measure bar fills, before bulletSize is applied.
		_categoryHeight = catHeight;
		return this;
		
	}
	
	public BulletComponentImpl bulletSize(int bulletSize){
		// Percentage applied to range, measure and marker heights; 100 leaves them unchanged.
		_bulletSize = bulletSize;
		return this;
		
	}
	
	public BulletComponentImpl bulletMarkerSize(int bulletMarkerSize){
		// Percentage of the range height covered by marker lines, before bulletSize is applied.
		_bulletMarkerSize = bulletMarkerSize;
		return this;
		
	}
	
	public BulletComponentImpl stagger(boolean stagger){
		// Staggering has no effect unless transition is also on.
		_stagger = stagger;
		return this;
		
	}
	
	
	
	public BulletComponentImpl wrapAxisLabels(boolean wrap) {
		// When true, execute wraps titles and subtitles at the end of each pass.
		_wrapLabels = wrap;
		return this;
	}
	
	public BulletComponentImpl axisColors(OMap<String, String> axisColors) {
		// chartBuilder reads axisLineColor and labelColor from this map.
		_axisColors = axisColors;
		return this;
	}
	

	
	/**
	 * Replaces the map that execute reads title visibility and title fonts from.
	 */
	public BulletComponentImpl axisTitleStyles(OMap<String, Object> axisTitleStyles) {
		_axisTitleStyles = axisTitleStyles;
		return this;
	}
	
	
	/**
	 * When false, each bullet's axis line is removed on the next pass.
	 */
	public BulletComponentImpl showAxisLine(boolean showLine) {
		_showAxisLine = showLine;
		return this;
	}
	
	public BulletComponentImpl showTicks(boolean showTick) {
		// Tick lines are removed when this is false; tick groups stay while labels are still
		// shown.
		_showTicks = showTick;
		return this;
	}
	
	
	public BulletComponentImpl showLabel(boolean showLabel) {
		// Tick labels are removed when this is false.
		_showLabels = showLabel;
		return this;
	}
		
	/* height(height) **********************************************************************************/
	public BulletComponentImpl height(double h) {
		// The outer height; execute subtracts the top and bottom margins from it.
		_height = h;
		return this;
	}
	
	/* x(x) **********************************************************************************/
	public BulletComponentImpl x(double x) {
		// Horizontal offset applied to the container's transform in execute.
		_x = x;
		return this;
	}

	/* y(y) **********************************************************************************/
	public BulletComponentImpl y(double y) {
		// Vertical offset applied to the container's transform in execute.
		_y = y;
		return this;
	}

	
	public BulletComponentImpl titleDataAccessor(SingleValueFunction <Object, Object> titleDataAccessor){
		// Used only when titles are visible.
		_titleDataAccessor = titleDataAccessor;
		return this;		
	}
	
	public BulletComponentImpl subtitleDataAccessor(SingleValueFunction <Object, Object> subtitleDataAccessor){
		// Used only when titles are visible.
		_subtitleDataAccessor = subtitleDataAccessor;
		return this;		
	}
		
	public BulletComponentImpl rangesDataAccessor(SingleValueFunction <Object, Object> rangesDataAccessor){
		// Stored for ranges; the drawing code reads range entries from rangesInfo instead.
		_rangesDataAccessor = rangesDataAccessor;
		return this;		
	}

	public BulletComponentImpl markersDataAccessor(SingleValueFunction <Object, Object> markersDataAccessor){
		// Needed before execute, because bulletMarkers calls it for every bullet.
		_markersDataAccessor = markersDataAccessor;
		return this;		
	}
	
	public BulletComponentImpl measuresDataAccessor(SingleValueFunction <Object, Object> measuresDataAccessor){
		// Read only by bulletMeasures; drawing takes measures from measuresInfo.
		_measuresDataAccessor = measuresDataAccessor;
		return this;		
	}
	
	/* dependentScale(dependentScale, nice) **********************************************************************************/
	/* @param dependentScale {CoordinateScaleImpl} - the dependent parameter scale
	 * @param nice {Boolean} - if TRUE, nice the scale
	 */
	public BulletComponentImpl dependentScale(CoordinateScaleImpl dependentScale, boolean nice) {
		// Provides each bullet's vertical position and band width, so it must be set before
		// execute.
		_dependentScale = dependentScale;
		
		if (nice) {
			// The scale passed in is rounded outward in place, so the caller's instance changes
			// too.
			_dependentScale.nice();
		}
		
		return this;
	}


	public BulletComponentImpl colorPalette(Palette colorPalette) {
		// Must be set before execute: the colour functions capture whether a palette exists when
		// they are created.
		_colorPalette = colorPalette;
		return this;
	}

	public BulletComponentImpl rangesInfo(
			ArrayEx<ArrayEx<RangeStruct>> processedRangesInfoArray) {
		// The outer list is indexed by bullet, and each inner list holds that bullet's ranges in
		// drawing order.
		_processedRangesInfoArray = processedRangesInfoArray;
		return this;		
	}

	public BulletComponentImpl measuresInfo(
			ArrayEx<ArrayEx<RangeStruct>> processedMeasuresInfoArray) {
		// Each inner list holds one bullet's measures; element 0 enters that bullet's scale
		// maximum.
		_processedMeasuresInfoArray = processedMeasuresInfoArray;
		return this;		
	}

}
