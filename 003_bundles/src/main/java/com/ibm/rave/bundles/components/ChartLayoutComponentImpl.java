package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.ChartLayoutComponent;
import com.ibm.rave.bundles.component.ChartLayoutSizable;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.CSSConverter;

/*
 * Lays out the legend, axis and element rectangles within an overall rectangle.
 */
public class ChartLayoutComponentImpl extends BundleComponentImpl<ChartLayoutComponentImpl> implements ChartLayoutComponent {

	/*
	 * maximum percent of dimension that can be used by a sizable axis
	 */
	public static final double MAX_AXIS_PERCENT = 0.4;
	/**
	 * A lone axis in its orientation may take up to half of the chart dimension.
	 */
	public static final double MAX_AXIS_PERCENT_SINGLE_PER_ORIENTATION = 0.5;
	
	/*
	 * maximum percent of dimension that can be used by a sizable layered legend
	 */
	public static final double MAX_LEGEND_PERCENT = 0.3;
	/**
	 * With no axes the legend may take up to half of the overall dimension.
	 */
	public static final double MAX_LEGEND_PERCENT_NO_AXIS = 0.5;
	
	
	
	/**
	 * Either a single CSS size applied to every side, or a "side:size;..." list; evaluatePadding
	 * decides which.
	 */
	private Object _padding;
	/**
	 * Resolved pixel paddings. Every layout overwrites them, either from the side list or with the
	 * uniform size.
	 */
	private double _leftPadding;
	private double _topPadding;
	private double _rightPadding;
	private double _bottomPadding;
	private Object _legendChartGap;
	private Object _topChartPadding;
	private Object _leftChartPadding;
	private Object _bottomChartPadding;
	private Object _rightChartPadding;
	private String _legendPosition;
	private ChartLayoutSizable _legendSizable;
	private ArrayEx<ChartLayoutSizable> _axisSizables = new ArrayEx<ChartLayoutSizable>();
	/**
	 * Private copy of the overall rectangle; overall() copies values into it.
	 */
	private final RectStruct _overallRect;
	private final RectStruct _legendRect;
	private final RectStruct _chartRect;
	private final RectStruct _topRect;
	private final RectStruct _leftRect;
	private final RectStruct _bottomRect;
	private final RectStruct _rightRect;
	private final RectStruct _elementRect;
	private boolean _legendChartAlign;
	/**
	 * These two are true only during a preLayout call.
	 */
	private boolean _preLegendAtMax = false;
	private boolean _preAxesAtZero = false;
	
	public ChartLayoutComponentImpl()
	{
		super();
		_overallRect = new RectStruct(0,0,0,0);
		_legendRect = new RectStruct(0,0,0,0);
		_chartRect = new RectStruct(0,0,0,0);
		_topRect = new RectStruct(0,0,0,0);
		_leftRect = new RectStruct(0,0,0,0);
		_bottomRect = new RectStruct(0,0,0,0);
		_rightRect = new RectStruct(0,0,0,0);
		_elementRect = new RectStruct(0,0,0,0);
		_padding = 0.0;
		_topPadding = 0;
		_leftPadding = 0;
		_bottomPadding = 0;
		_rightPadding = 0;
		_topChartPadding = 0.0;
		_leftChartPadding = 0.0;
		_bottomChartPadding = 0.0;
		_rightChartPadding = 0.0;
		_legendChartGap = 0.0;
		_legendChartAlign = true;
		_legendPosition = "right";
		
	}

	@Override
	protected void execute(Selector g) {	
				
		this.layout();
		
	}
	
	/*
	 * perform pre-layout to determine when extents of legend and axes can extend to 100% when layout performed
	 */
	public void preLayout(boolean legendAtMax, boolean axesAtZero)
	{
		// The flags affect just this one layout and are cleared afterwards, so a later execute
		// does a normal layout.
		_preLegendAtMax = legendAtMax;
		_preAxesAtZero = axesAtZero;
		this.layout();
		_preLegendAtMax = false;
		_preAxesAtZero = false;
	}

	/*
	 * perform actual layout based on configuration of legend and axes
	 */
	public void layout() 
	{
		
		// execute pre-execute
		this.preExecute();
		// first evaluate chart within overall
		copyRect(_chartRect,_overallRect);
		// initialize legend rect as well
		copyRect(_legendRect,_overallRect);
		
		double x = _overallRect.x;
		double y = _overallRect.y;
		double w = _overallRect.width;
		double h = _overallRect.height;
		double maxWH = Math.max(w, h);
		
		// will orientation of legend be top or bottom
		boolean tbLegend = "top".equals(this._legendPosition) || "bottom".equals(this._legendPosition);
		
		// compute maximum percent based on axis existence and orientation
		
		double legendPercent = this._axisSizables.size() == 0 ? MAX_LEGEND_PERCENT_NO_AXIS : MAX_LEGEND_PERCENT;
		// _legendRect still equals the overall rect here. For an 800-wide area with a right legend
		// the cap is 240 with axes and 400 without.
		double legendMaxSize = (tbLegend ? _legendRect.height : _legendRect.width) * legendPercent;
		
		// expand legend out to fill screen width, if needed 
		double legendDynamicSize = this._legendSizable != null ? 
				(this._preLegendAtMax ? maxWH : this._legendSizable.getPreferredSize()) : 0;
		// With _preLegendAtMax the preferred size is maxWH, so the legend always ends up at the
		// cap.
		if(legendDynamicSize > legendMaxSize)
		{
			legendDynamicSize = legendMaxSize;
		}
		
		boolean isLegendTop = false;
		boolean isLegendBottom = false;
		boolean isLegendLeft = false;
		boolean isLegendRight = false;
		
		if("top".equals(this._legendPosition)){
			_legendRect.height = legendDynamicSize;
			_chartRect.height -= _legendRect.height;
			_chartRect.y += _legendRect.height;
			isLegendTop = true;
		}else if("bottom".equals(this._legendPosition)){
			_legendRect.height = legendDynamicSize;
			_chartRect.height -= _legendRect.height;
			_legendRect.y = y + h - _legendRect.height;
			isLegendBottom = true;
		}else if("left".equals(this._legendPosition)){
			_legendRect.width = legendDynamicSize;
			_chartRect.width -= _legendRect.width;
			_chartRect.x += _legendRect.width;
			isLegendLeft = true;
		}else{
			_legendRect.width = legendDynamicSize;
			_chartRect.width -= _legendRect.width;
			_legendRect.x = x + w - _legendRect.width;
			isLegendRight = true;
		}
		// now create the element area
		
		
		// check if overall padding is available
		if(this.evaluatePadding(this._padding,w,h)){
			
			// inset chart by legend chart gap
			double lrgap = evaluateSize(this._legendChartGap,w);
			double tbgap = evaluateSize(this._legendChartGap,h);
			
			double chartTop = isLegendTop && _legendSizable!=null ? tbgap : this._topPadding;
			double chartLeft = isLegendLeft && _legendSizable!=null ? lrgap : this._leftPadding;
			double chartBottom = isLegendBottom && _legendSizable!=null ? tbgap : this._bottomPadding;
			double chartRight = isLegendRight && _legendSizable!=null ? lrgap : this._rightPadding;
			
			inset(_chartRect,chartTop, chartLeft, chartBottom, chartRight);
			
		}else{
			
			// use individual inset values
			double lrpadding = evaluateSize(this._padding,w);
			double tbpadding = evaluateSize(this._padding,h);
			
			double chartTop = tbpadding + evaluateSize(this._topChartPadding,h);
			double chartLeft = lrpadding + evaluateSize(this._leftChartPadding,w);
			double chartBottom = tbpadding + evaluateSize(this._bottomChartPadding,h);
			double chartRight = lrpadding + evaluateSize(this._rightChartPadding,w);
			
			inset(_chartRect,chartTop,chartLeft,chartBottom,chartRight);
			
			// need to save chart positon in case legend is not in use
			
			_topPadding = tbpadding;
			_leftPadding = lrpadding;
			_bottomPadding = tbpadding;
			_rightPadding = lrpadding;
			
		}
		
		// The legend moves inward by the padding on its own side, and the chart shrinks by the
		// same amount. The legend is also shortened along its length by the two perpendicular
		// paddings.
		if(_legendSizable != null){
			
			if(isLegendRight){
				
				_legendRect.x -= _rightPadding;
				_chartRect.width -= _rightPadding;
				_legendRect.y += _topPadding;
				_legendRect.height -= (_topPadding + _bottomPadding);
			}else if(isLegendLeft){
				
				_legendRect.x += _leftPadding;
				_chartRect.x += _leftPadding;
				_chartRect.width -= _leftPadding;
				_legendRect.y += _topPadding;
				_legendRect.height -= (_topPadding + _bottomPadding);
				
			}else if(isLegendTop){
				
				_legendRect.y += _topPadding;
				_chartRect.y += _topPadding;
				_chartRect.height -= _topPadding;
				_legendRect.x += _leftPadding;
				_legendRect.width -= (_leftPadding+_rightPadding);
			}else{
				
				_legendRect.y -= _bottomPadding;
				_chartRect.height -= _bottomPadding;
				_legendRect.x += _leftPadding;
				_legendRect.width -= (_leftPadding+_rightPadding);
				
			}
		}	

		// From here on x, y, w and h describe the chart rect, not the overall rect.
		x = _chartRect.x;
		y = _chartRect.y;
		w = _chartRect.width;
		h = _chartRect.height;
		
		// now compute axis geometries
		
		double bottomH = 0, topH = 0, leftW = 0, rightW = 0;
		double tbSO = 0, lrSO = 0; 
		// When _preAxesAtZero is set, axis sizes and spillovers all stay 0.
		if(!this._preAxesAtZero) 
		{
			
			/*
			 * Count horizontal vs. vertical to know percent space of each
			 */
			int countHorz = 0, countVert = 0;
		    // First pass: count axes per orientation to choose the cap. Null entries are skipped,
		    // and any orientation other than top or bottom counts as vertical.
		    for(int i = 0; i < this._axisSizables.size(); i++){
		    	ChartLayoutSizable sizable = _axisSizables.get(i);
		    	if(sizable == null)
		    	{
		    		continue;
		    	}
		    	String orientation = sizable.getSizableOrientation();
				if("top".equals(orientation) || "bottom".equals(orientation)){
					countHorz++;
				}else{
					countVert++;
				}
		    }
		    
			for(int i = 0; i < this._axisSizables.size(); i++){
				ChartLayoutSizable sizable = this._axisSizables.get(i);
				if(sizable == null)
		    	{
		    		continue;
		    	}
				
				String orientation = sizable.getSizableOrientation();
				boolean tbAxis = "top".equals(orientation) || "bottom".equals(orientation);
				
				double axisDynamicSize = sizable.getPreferredSize();
				double spillOver = sizable.getSpillOverSize();
				
				if(tbAxis){
					
					// top or bottom axis
					double axisPercent = countHorz > 1 ? MAX_AXIS_PERCENT : MAX_AXIS_PERCENT_SINGLE_PER_ORIENTATION;
					if(axisDynamicSize > _chartRect.height*axisPercent){
						axisDynamicSize = _chartRect.height*axisPercent;
					}
					
					// When two axes share an orientation, the later one in the list wins.
					if("top".equals(orientation)){
						topH = axisDynamicSize;
					}else{
						bottomH = axisDynamicSize;
					}
					// there may be a left/right spillover
					if(spillOver > lrSO){
						lrSO = spillOver;
					}
				}else{
					
					// left or right axis
					double axisPercent = countVert > 1 ? MAX_AXIS_PERCENT : MAX_AXIS_PERCENT_SINGLE_PER_ORIENTATION;
					if(axisDynamicSize > _chartRect.width*axisPercent){
						axisDynamicSize = _chartRect.width*axisPercent;
					}
					if("left".equals(orientation)){
						leftW = axisDynamicSize;
					}else{
						rightW = axisDynamicSize;
					}
					// there may be a top/bottom spillover
					if(spillOver > tbSO){
						tbSO = spillOver;
					}
				}
			}
		
		}
		
		// Spillover acts as a minimum on both opposite sides, even where there is no axis.
		if(lrSO > leftW){
			leftW = lrSO;
		}
		if(lrSO > rightW){
			rightW = lrSO;
		}
		if(tbSO > topH){
			topH = tbSO;
		}
		if(tbSO > bottomH){
			bottomH = tbSO;
		}
		
		_leftRect.x = x;
		_leftRect.width = leftW;
		_leftRect.y = y;
		_leftRect.height = h;
		
		_rightRect.x = x + w - rightW;
		_rightRect.width = rightW;
		_rightRect.y = y;
		_rightRect.height = h;
		
		_topRect.y = y;
		_topRect.height = topH;
		_topRect.x = x;
		_topRect.width = w;
		
		_bottomRect.y = y + h - bottomH;
		_bottomRect.height = bottomH;
		_bottomRect.x = x;
		_bottomRect.width = w;
		
		// The element area is whatever remains inside the chart rect after the four axis bands.
		_elementRect.x = x + leftW;
		_elementRect.y = y + topH;
		_elementRect.width = w - (leftW + rightW);
		_elementRect.height = h - (topH + bottomH);
		
		// The legend spans the element area along its length, so it lines up with the plotted
		// elements.
		if(_legendSizable != null && _legendChartAlign){

			// legend is aligned on bars
			if(tbLegend){
				_legendRect.x = _elementRect.x;
				_legendRect.width = _elementRect.width;					
			}else{						
				_legendRect.y = _elementRect.y;
				_legendRect.height = _elementRect.height;
			}
		}
		
	}
	
	/*
	 * Evaluates the padding to cause insets 
	 * @param padding object containing a string with top, left, bottom, right entries
	 * @return indicates whether padding has been set from string
	 */
	private boolean evaluatePadding(Object padding, double horizontalExtent, double verticalExtent){
		
		// Null or empty padding returns false and leaves the stored paddings unchanged.
		if(padding == null){
			return false;
		}
		
		// Concatenating "" always gives a non-null String. A null conversion becomes the text
		// "null", which then fails the single-item check below.
		String paddingString = ObjectConverter.asString(padding) + "";
		
		if(paddingString.length() == 0){
			return false;
		}
		
		// eg "top:10px; bottom:10%; right:20px; left:50%"
		
		this._topPadding = 0;
		this._leftPadding = 0;
		this._bottomPadding = 0;
		this._rightPadding = 0;
		
		String[] items = paddingString.split(";");
		for(String item : items)
		{
			String[] parts = item.split(":");
			// A single item without exactly one colon is treated as a plain size, which the caller
			// applies uniformly.
			if(items.length == 1 && parts.length != 2){
				return false;
			}
			// Items with more than one colon are ignored. Keys match by substring, tested in the
			// order top, left, bottom, right.
			if(parts.length == 2){
				if(parts[0].contains("top")){
					this._topPadding = evaluateSize(parts[1], verticalExtent);
				}else if(parts[0].contains("left")){
					this._leftPadding = evaluateSize(parts[1], horizontalExtent);
				}else if(parts[0].contains("bottom")){
					this._bottomPadding = evaluateSize(parts[1], verticalExtent);
				}else if(parts[0].contains("right")){
					this._rightPadding = evaluateSize(parts[1], horizontalExtent);
				}
			}
		}		
		return true;
	}

	
	/*
	 * Returns legend rectangle
	 */
	public RectStruct legendRect() {
		// These getters return the internal rectangles, which every layout call rewrites in place.
		return _legendRect;
	}
	/*
	 * Returns chart rectangle
	 */
	public RectStruct chartRect() {
		return _chartRect;
	}
	/*
	 * Returns top axis rectangle
	 */
	public RectStruct topRect() {
		return _topRect;
	}
	/*
	 * Returns left axis rectangle
	 */
	public RectStruct leftRect() {
		return _leftRect;
	}
	/*
	 * Returns bottom axis rectangle
	 */
	public RectStruct bottomRect() {
		return _bottomRect;
	}
	/*
	 * Returns right axis rectangle
	 */
	public RectStruct rightRect() {
		return _rightRect;
	}
	/*
	 * Returns element rectangle
	 */
	public RectStruct elementRect() {
		return _elementRect;
	}
	
	/*
	 * Sets overall rectangle 
	 */
	public final ChartLayoutComponentImpl overall(RectStruct overall) {
		ChartLayoutComponentImpl.copyRect(this._overallRect,overall);
		return this;
	}

	public Object padding() {
		return _padding;
	}

	/*
	 * Returns whether the legend is aligned with bar chart elements
	 */
	public final boolean legendChartAlign() {
		return _legendChartAlign;
	}	
	
	public final Object legendChartGap()
	{
		return _legendChartGap;
	}

	public Object topPadding() {
		return _topChartPadding;
	}

	public Object leftPadding() {
		return _leftChartPadding;
	}

	public Object bottomPadding() {
		return _bottomChartPadding;
	}

	public Object rightPadding() {
		return _rightChartPadding;
	}

    public String legendPosition() {
		return _legendPosition;
	}

	@Override
	public String type() {
		
		return "ChartLayoutComponent";
	}

	@Override
	public ChartLayoutComponent padding(Object value) {
		this._padding = value;
		return this;
	}

	@Override
	public ChartLayoutComponent chartPadding(Object top, Object left, Object bottom, Object right) {
		this._topChartPadding = top;
		this._leftChartPadding = left;
		this._bottomChartPadding = bottom;
		this._rightChartPadding = right;
		return this;
	}

	@Override
	public ChartLayoutComponent topPadding(Object padding) {
		this._topChartPadding = padding;
		return this;
	}

	@Override
	public ChartLayoutComponent leftPadding(Object padding) {
		this._leftChartPadding = padding;
		return this;
	}

	@Override
	public ChartLayoutComponent bottomPadding(Object padding) {
		this._bottomChartPadding = padding;
		return this;
	}

	@Override
	public ChartLayoutComponent rightPadding(Object padding) {
		this._rightChartPadding = padding;
		return this;
	}

	/*
	 * Sets legendChartAlign property to legendChartAlign
	 * @param legendChartAlign indicates whether to align legend with bar chart elements
	 */
	@Override
	public final ChartLayoutComponent legendChartAlign(boolean legendChartAlign) {
		this._legendChartAlign = legendChartAlign;
		return this;
	}
	
	/*
	 * Sets the gap between the chart and legend for alignment
	 * @param value in css size units
	 */
	public final ChartLayoutComponent legendChartGap(Object value){
		
		this._legendChartGap = value;
		return this;
	}

	@Override
	public ChartLayoutComponent legendPosition(String position) {
		// Any other value is ignored and the previous position is kept.
		if("top".equals(position) || "bottom".equals(position) || "left".equals(position) || "right".equals(position))
		{
			this._legendPosition = position;						
		}
		return this;
	}

	@Override
	public ChartLayoutComponent legendSize(ChartLayoutSizable sizable) {
		this._legendSizable = sizable;
		return this;
	}

	@Override
	public ChartLayoutComponent removeAxisSizables() {
		this._axisSizables.clear();
		return this;
	}
	
	@Override
	public ChartLayoutComponent addAxisSizable(ChartLayoutSizable sizable) {
		this._axisSizables.add(sizable);
		return this;
	}

	/*
	 * Copy values of s into t
	 */
	static final RectStruct copyRect(RectStruct t, RectStruct s){

		t.x = s.x;
		t.y = s.y;
		t.width = s.width;
		t.height = s.height;
		return t;
	}
	
	/*
	 * Insets the rectangle given by insets that are given as arguments.  Positive values create inset positive deduction of width
	 * and height.  Will not deduce outside existing bounds or create negative values for width or height.
	 */
	static final RectStruct inset(RectStruct r, double top, double left, double bottom, double right){
		
		// Negative insets count as 0. Each axis is skipped entirely if its insets exceed the size:
		// width 100 with left 60 and right 50 stays unchanged.
		double ileft = Math.max(0, left);
		double iright = Math.max(0, right);
		if(ileft + iright <= r.width){
			r.x += ileft;
			r.width -= (ileft+iright);
		}
		
		double itop = Math.max(0, top);
		double ibottom = Math.max(0, bottom);
		if(itop + ibottom <= r.height){
			r.y += itop;
			r.height -= (itop+ibottom);
		}
		return r;
	}

	/*
	 * Evaluates the width or height based on CSS style pt, px, cm, in and percent (%) that can be supplied as string or number.
	 * @param obj the size that can be a string with units or a number (javascript string or number converted to java object)
	 * @param extent the width or height of the container element
	 * @return the interpreted size in pixels based on standard font size of 10pt or container width or height passed as extent
	 * @see CSSConverter#convertCSSSizeToPixelNumber
	 */
	static final double evaluateSize(Object value, double extent)
	{
		// A null conversion counts as 0. The result is clamped to the range 0 to extent, so 600
		// with an extent of 400 gives 400.
		Double v = CSSConverter.convertCSSSizeToPixelNumber(value, (double) extent, 10.0);
		double d = (v != null) ? (double)v : 0.0;
		return Math.max(0.0, Math.min(d, extent));
	}

}
