/*
 * Draws a waterfall chart in which each data row becomes a bar starting where the running total of
 * the earlier rows ended, optionally followed by one total bar, with connecting lines between
 * neighbouring bars. setup gives the WaterfallComponentImpl accessors that read bars and lines.
 * draw then runs for each update, and how much it redoes depends on updateType: 0 rebuilds the bar
 * and line data, 0 or 1 also rebuilds the scales, axes and layout, and 2 or less reapplies the
 * stored zoom domains and configures zoom. The bar list, line list, scales and pre-zoom scale
 * copies are kept in fields, so draws with a higher updateType reuse them. Bar colors and legend
 * entries both come from the same color fields, which draw reads from properties before computing
 * either.
 */
package com.ibm.rave.bundles.waterfallBundle;

import com.ibm.rave.bundles.components.BackgroundComponentImpl;
import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.WaterfallComponentImpl;
import com.ibm.rave.bundles.data.WaterfallDatum;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScale;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScaleDatum;

import java.util.List;

public class WaterfallView extends BundleView
{
	// components
	private WaterfallComponentImpl _waterfallComponent;
	
	// data
	private boolean _drawBarAtZero;
	/**
	 * Custom colors for the first bar, ordinary bars and the total bar, one per sign. They are
	 * null until draw reads them from properties, and a null color falls back to the matching
	 * DEFAULT_ color.
	 */
	private String _firstPositiveColor;
	private String _firstNegativeColor;
	private String _valuePositiveColor;
	private String _valueNegativeColor;
	private String _totalPositiveColor;
	private String _totalNegativeColor;
	/**
	 * In determineBarColor, a negative total bar with no custom color falls back to the negative
	 * bar color, not the total color.
	 */
	private final String DEFAULT_BAR_POSITIVE_COLOR = "#8cd211";
	private final String DEFAULT_BAR_NEGATIVE_COLOR = "#ff5003";
	private final String DEFAULT_BAR_TOTAL_COLOR = "#4178be";
	private final String DEFAULT_TOTAL_LABEL = "Sum";
	private final String DEFAULT_POSITIVE_TOTAL_LABEL = "Positive Sum";
	private final String DEFAULT_NEGATIVE_TOTAL_LABEL = "Negative Sum";
	private final String DEFAULT_POSITIVE_LABEL = "Increase";
	private final String DEFAULT_NEGATIVE_LABEL = "Decrease";
	private final String DEFAULT_FIRST_LABEL = "First Value";
	/**
	 * Fractions of effect.duration. Bars and lines together animate over 0.8 of it, and gridlines,
	 * axes and legends fade over 0.2 of it. The 0.8 point is also when the faded parts are brought
	 * back.
	 */
	private final double DEFAULT_ELEMENTS_TRANSITION_DURATION = 0.8;
	private final double DEFAULT_NONELEMENTS_TRANSITION_DURATION = 0.2;

	// helper objects
	private ArrayEx<WaterfallDatum> dataSet;
	/**
	 * One connecting-line record per gap between neighbouring bars, so it holds one entry fewer
	 * than dataSet, and entry i gets bar i's color. Both lists are rebuilt only when updateType is
	 * 0 and are reused otherwise.
	 */
	private ArrayEx<WaterfallLineData> linesData;
	private RectStruct chartRect;
	/**
	 * Built in the updateType 0–1 pass: the independent scale is ordinal over bar indexes, and the
	 * dependent scale is linear over bar bases and heights. They are never swapped; transpose only
	 * changes which one serves as the screen x scale in draw.
	 */
	private CoordinateScaleImpl _independentScale;
	private CoordinateScaleImpl _dependentScale;
	
	// For waterfall specially
	private Object zoomendedTimer;
	/**
	 * Copies of the screen x and y scales, taken after layout and the nice/includeZero
	 * adjustments. When zoom is enabled, draw resets the live domains to these copies.
	 * zoomendedTimer above holds the pending zoom-end timeout so a later zoom end can cancel it.
	 */
	private AbstractScale<?, ?> zoomXScale;
	private AbstractScale<?,?> zoomYScale;
	
	/**
	 * Only clears the component and color fields. The components are created in setup, so draw
	 * needs setup to have run first.
	 */
	protected WaterfallView(BundleContext context)
	{
		super(context);
		_backgroundComponent = null;
		_waterfallComponent = null;
		_drawBarAtZero = false;
		_firstPositiveColor = null;
		_firstNegativeColor = null;
		_valuePositiveColor = null;
		_valueNegativeColor = null;
		_totalPositiveColor = null;
		_totalNegativeColor = null;
	}
	@Override
	protected boolean isAxesManagerRequired()
    {
        return true;
    }

    /**
     * Creates the background and waterfall components and gives the waterfall component its
     * accessors. It then installs the default actions on bar shapes with a zero stroke width, plus
     * select and deselect operations.
     */
    @Override
	public void setup() 
    {
        super.setup();
        _backgroundComponent = new BackgroundComponentImpl();
        _waterfallComponent = new WaterfallComponentImpl();
        _waterfallComponent
        	.categoryAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).category();
				}
			})
			.valueAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).value();
				}
			})
			.baseAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).base();
				}
			})
			.heightAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).height();
				}
			})
			.colorAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).getColor();
				}
			})
			.idAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).id();
				}
			})
			.lineHeightAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallDatum) object).getConnectingLineHeight();
				}
			})
			.lineId1Accessor(new SingleValueFunction<Object, Object>()
			{						
				// The line accessors cast to WaterfallLineData, so they work only on the entries
				// passed through lineData in draw, not on bars.
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallLineData) object).id1;
				}
			})
			.lineId2Accessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallLineData) object).id2;
				}
			})
			.lineYAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallLineData) object).y;
				}
			})
			.lineColorAccessor(new SingleValueFunction<Object, Object>()
			{						
				@Override
				public Object getValue(Object object)
				{
					return ((WaterfallLineData) object).color;
				}
			})
					;
        
        // setup default actions
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", "0px");
        BundleUtils.setupDefaultActions(context, ".chart rect.element-shape", style);
        context.actions.action("select").setOperation(OperationsUtil.select());
        context.actions.action("deselect").setOperation(OperationsUtil.deselect());
    }

	/**
	 * Runs one update pass. It stops early if there is nothing to update, if the data model is
	 * invalid, or if an updateType 0 rebuild yields no bars; in that last case the chart group is
	 * removed.
	 */
	public void draw()
    {
        if (isUpdateNothing()) return;
        preDraw("g.vizlibrary-waterfall");
        if (!validateDataModel("g.element-group", "g.grid", "g.axis")) return;
        setBorder("border.width", "border.color");

        // get custom formatters (common utility function)
        ValueFunction<Object, String> fmt = context.getCustomFormatterWithFlag(new String[] { "legend", "all" }, BundleContext.makeCustomFormatInfo("legend-label", "ROLE_NONE", "percent", null), null, false);

        // get effects
        String effect = getStringProperty("effect.name");
        int duration = getIntProperty("effect.duration");
        // Effects are turned off by forcing the duration to 0 when it is negative, when no effect
        // is named, or when the effect is "none". Every delay and transition below scales from
        // this value.
        if ((duration < 0) || (effect == null) || "none".equals(effect)) duration = 0;
        boolean transpose = getBooleanProperty("transpose");

        // update type 0 (makes the data)
        if (updateType == 0)
        {
        	// Line data must be built from the finished bars. updateData then copies each line's y
        	// back onto the bar after it.
        	dataSet = makeData(dataModel);
        	if (dataSet.size() == 0) {
        		_chart.remove();
                return;
        	}
        	
        	linesData = makeConnectingLinesData(dataSet);
        	dataSet = updateData(dataSet, linesData);
        }
       
        // elementDuration is one stagger slot. With n bars and n-1 lines there are 2n-1 slots; for
        // example, duration 900 and 5 bars give 900*0.8/9 = 80. The last bar starts at 4*2*80 =
        // 640 and ends at 720, exactly 0.8 of the duration.
        final double elementDuration = ObjectConverter.toDouble(duration * DEFAULT_ELEMENTS_TRANSITION_DURATION / (dataSet.size() + linesData.size()));
        final double nonElementDuration = ObjectConverter.toDouble(duration * DEFAULT_NONELEMENTS_TRANSITION_DURATION);

        // get customized colors
		_firstPositiveColor = ObjectConverter.asString(context.getPropertyValue("firstBarPositive.color"));
		_firstNegativeColor = ObjectConverter.asString(context.getPropertyValue("firstBarNegative.color"));
		_valuePositiveColor = ObjectConverter.asString(context.getPropertyValue("valueBarPositive.color"));
		_valueNegativeColor = ObjectConverter.asString(context.getPropertyValue("valueBarNegative.color"));
		_totalPositiveColor = ObjectConverter.asString(context.getPropertyValue("totalBarPositive.color"));
		_totalNegativeColor = ObjectConverter.asString(context.getPropertyValue("totalBarNegative.color"));
	   
        // make color scale 
        final WaterfallColorScale waterfallScale = makeColorScale(dataSet);
        // The six color fields are read before this call because makeColorScale, and later
        // determineBarColor, take colors from the fields. Labels and colors come back
        // index-aligned and become the ordinal domain and range behind the legend swatches.
        ArrayEx<Object> domain = waterfallScale.labels;
        final OrdinalScale waterfallColorScale = Rave.scale.ordinal().domain(domain).range(waterfallScale.colors);
        
        // setup legend
        boolean showLegend = isShowLegend();
        String legendPosition = getLegendPosition();           
        boolean legendVisibilityChanged = _legends.anyVisible() != showLegend;
        // Showing or hiding the legend changes the space left for the chart, so updateType is
        // lowered to 1 to force the scale and layout pass below.
        if (legendVisibilityChanged) {
        	updateType = 1;
        }
        _legends.visible(showLegend).position(legendPosition)
                .transition(false, 0).setPreExecute(context.getPreExecute())
                .selector(0, context.node.selectAll("g.legend"))
                .scale(0,(AbstractScale<?, ?>) waterfallColorScale)
                .shape(0, "square")
                .title(0, ObjectConverter.asString(context.getPropertyValue("legend.title")))
                .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
                .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
                .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
                .swatchSize(0,new ValueFunction<Object, Object>()
		                {
		                    // Every legend swatch gets the same fixed size.
		                    @SwiftMethodOverload(skipParameters = 1)
		                    public Object getValue(Object context, Object data, int index, int groupIndex)
		                    {
		                        return Integer.valueOf(400); 
		                    }
		                    
		                }).formatterList(0,null,null, fmt);
        ;


        // self lets the anonymous callbacks reach the view's fields. customFormatter reads
        // self.dataSet at call time and turns a tick value, which is a bar index in the ordinal
        // domain, into that bar's category, so ticks follow the current bar list.
        final WaterfallView self = this;
        ValueFunction<Object, String> customFormatter = new ValueFunction<Object, String>()
		{
			@Override
			public String getValue(Object context, Object dataObject, int index, int groupIndex)
			{
				ArrayEx<WaterfallDatum> d = self.dataSet;
				return d.get(ObjectConverter.toInt(dataObject)).category();
			}
		};

        //update type 0-1
        if (updateType <= 1)//TODO: check if it's updateType == 1 needed
        {
            // setup scales _independentScale == axis x; _dependentScale == axis y
            _independentScale = makeIndependentScale(dataSet);
            // makeDependentScale also sets _drawBarAtZero, which the waterfall component receives
            // further down.
            _dependentScale = makeDependentScale(dataSet);
           
            // The axes use the same x and y slots that makeData reads labels and values from.
            DataSlotEntry xDataSlotEntry = dataModel.dataset("data").slot("x").entry();
            DataSlotEntry yDataSlotEntry = dataModel.dataset("data").slot("y").entry();
            _axes.visible(true).duration(0).transpose(transpose)
                    .scale(0, _independentScale)
                    .scale(2, _dependentScale)
                    .setDataSlot(0,xDataSlotEntry)
                    .setDataSlot(2, yDataSlotEntry)
                    .useDefaultSelectors()
                    .useDefaultX1Properties(true)
                    .useDefaultY1Properties(true)
                    .setTickFormatter(0, xDataSlotEntry)
                    .setTickFormatter(2, yDataSlotEntry);
            
            // For axis 0 this replaces the slot-based tick formatter set just above; draw sets it
            // again before _axes.draw.
            _axes.axisComponent(0).tickFormat(customFormatter);  
            
            prepareLayoutComponent();
            prepareLayoutSizables(_layoutComponent, false, true, true, false, showLegend);
            
            // do legend pre-layout and axes pre-layout
            legendPosition = _layoutComponent.legendPosition();
            boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition);
            // Legend and axes pre-layout run in opposite orders depending on whether the legend
            // sits left or right or somewhere else.
            if (isLegendLeftOrRight)
            {
                _legends.preLayout(_layoutComponent, false);
                _axes.preLayout(_layoutComponent, false, 0.1, 0.05, 0, 0.1, 0.05, 0);
            }
            else
            {
                _axes.preLayout(_layoutComponent, true, 0.1, 0.05, 0, 0.1, 0.05, 0);
                _legends.preLayout(_layoutComponent, true);
            }
            
            // do layout
            _layoutComponent.layout();

            // do legends layout and axes layout
            _legends.position(legendPosition);
            // Scale ranges can only be taken from the layout bounds after layout() has run.
            _axes.useBoundsFromLayout(_layoutComponent).setScaleRanges(0.2, 0.05, 0);
            
            // setup scales
            if (_independentScale != null)
            {
                // The independent scale is not zero-expanded, while the dependent one is. The
                // optional nice and includeZero steps run before the zoom copies are taken, so the
                // copies include them.
                _independentScale.expandZeroExtent(false);
                if (getBooleanProperty("axis.x.scale.nice")) {
                	_independentScale.nice();
                }
                if (transpose) {
                	// Under transpose the independent scale lies along y, so its copy becomes the
                	// y zoom reference.
                	zoomYScale = _independentScale.scale().copy();
                } else {
                	zoomXScale = _independentScale.scale().copy();
                }
            }
            if (_dependentScale != null)
            {
                _dependentScale.expandZeroExtent(true);
                _dependentScale.expandPixels(2, true);
                if (getBooleanProperty("axis.y.scale.nice")) {
                	_dependentScale.nice();
                }
                if (getBooleanProperty("axis.y.scale.includeZero")) {
        			_dependentScale.includeZero();
        		}
                if (transpose) {
                	zoomXScale = _dependentScale.scale().copy();
                } else {
                	zoomYScale = _dependentScale.scale().copy();
                }
            }
            
            // Zoom state is reset whenever the scales are rebuilt.
            resetZoom();
        }

        // position and size elements
        chartRect = _layoutComponent.elementRect();
        _legends.rectangle(_layoutComponent.legendRect());
        _clip.clipRect(chartRect).applyTo(_chart.select(".content")).run(context.node.select("defs"));
        _chart.select("rect.background.elements")
        	.attr("x", chartRect.x)
        	.attr("y", chartRect.y)
        	.attr("width", chartRect.width)
        	.attr("height", chartRect.height);
        
        // xScale and yScale are screen axes: the dependent scale becomes x when transposed.
        // Everything below, including zoom, works on these two.
        CoordinateScaleImpl xScale;
        CoordinateScaleImpl yScale;
        
        if (transpose)
        {
        	xScale = _dependentScale;
            yScale = _independentScale;
        }
        else
        {
        	xScale = _independentScale;
            yScale = _dependentScale;
        }
        
        // update background stuff
        setBackgroundProperties(chartRect, duration);

     // apply any special styles to all rect shape elements
        String borderWidth = context.convertCSSSizeToPixels(context.getPropertyValue("border.width"));
        // Negative line widths are clamped to 0.
        double lineWidth = Math.max(0, getCSSSizeToPixelNumber("line.width").doubleValue());
        
        // Bar and line delays interleave: bar k starts after 2k slots and line k after 2k+1 slots,
        // so each line starts one slot after the bar at its index.
        _waterfallComponent
	        .data(dataSet.toArray())
	        .lineData(linesData.toArray())
	        .independentScale(xScale)
	        .dependentScale(yScale)
	        .transpose(transpose)
	        .linePattern(getStringProperty("line.pattern"))
	        .drawBarAtZero(_drawBarAtZero)
	        .zerothLineColor(ObjectConverter.asString(context.getPropertyValue("zerothLine.color")))
	        .barDelay(calculateBarDelay(elementDuration))
	        .lineDelay(calculateLineDelay(elementDuration))
	        .specialTransition(true)
	        .borderWidth(borderWidth)
	        .borderColor(ObjectConverter.asString(context.getPropertyValue("border.color")))
	        .lineWidth(lineWidth);
      
	        // A bar's color depends on its sign, on whether it is the total and on whether its id
	        // is 0. A zero-valued bar takes the sign of the nearest earlier nonzero bar through
	        // isDatumPositive. Line i takes bar i's color; the last bar has no line after it.
	        for (int i = 0; i < dataSet.size(); i++) {
	        	WaterfallDatum d = dataSet.get(i);
	        	d.setColor(determineBarColor(isDatumPositive(d, dataSet), d.total(), d.id()==0));
        		if (i < dataSet.size()-1)
        		{
        			linesData.get(i).color = d.getColor();
        		}
        	}
        	
        // update content
        _chart.selectAll("g.elements")
                .transition().duration(elementDuration)
                .call(_waterfallComponent);


		// Gridlines, axes, legends and dividers fade out while the bars animate. The timeout below
		// fades them back in once the 0.8*duration element animation is over.
		final Selection<?> nonElements = context.node.selectAll("g.gridlines, g.axes, g.legends, line.element-divider");
		nonElements.transition().duration(nonElementDuration)
			.style("opacity", 0);

		// update the axes
		_axes.axisComponent(0).tickFormat(customFormatter);  
		_axes.draw();
		_legends.draw();
		
		EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable()
		{
			
			@Override
			public void run()
			{
				nonElements.transition().duration(nonElementDuration)
					.style("opacity", 1);
				
			}
		}, ObjectConverter.toInt(duration * DEFAULT_ELEMENTS_TRANSITION_DURATION));
		 

        // For each axis that zoom applies to, the live domain is reset to the pre-zoom copy from
        // the layout pass before zoom is configured.
        if (updateType <= 2)
        {
          String ops = getStringProperty("zoom");
          if(xScale != null && (ops.equals("all") || ops.equals("x"))){
      		xScale.scale().domain((List) zoomXScale.domain());
          }
          if(yScale != null && (ops.equals("all") || ops.equals("y"))){
          	yScale.scale().domain((List) zoomYScale.domain());
          }
          // The callback given to configureZoom re-renders the bars with specialTransition
          // switched off and redraws the axes. It then registers the zoomend handler.
          final Zoom zoom = (Zoom) context.actions.action("zoom").get("zoom");
          ComponentConfiguration.configureZoom((Selection) _chart, zoom, xScale, yScale, null, null, null, chartRect, _zoomP, _zoomS, getStringProperty("zoom"), new RunFunction<SceneNode>()
          {
              @Override
              public Object run(SceneNode context, Object... args)
              {
              	// specialTransition stays false until the next draw turns it back on.
              	self._waterfallComponent.specialTransition(false);
              	self._chart.selectAll("g.elements").call(self._waterfallComponent);
                self._axes.redraw(true);
                
                zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>()
                    {
                        @Override
                        public Object run(SceneNode context, Object... args)
                        {
                            // Debounces the axis redraw: each zoom end cancels any pending timer
                            // and schedules redraw(false) after a 300 timeout, so a burst of zoom
                            // ends redraws the axes once.
                            if (self._axes.hideAnyPanZoom())
                            {
                                if (self.zoomendedTimer != null)
                                {
                                    EventQueue.clearTimeout(self.zoomendedTimer);
                                }
                                self.zoomendedTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable(){
                                    public void run()
                                    {
                                        self.zoomendedTimer = null;
                                        self._axes.redraw(false);
                                    }
                                }, 300);
                            }
                            return null;
                        }
                                    
                    });
                
                return self._chart;
              }
          });
        }

        resetUpdate();
    }

    /**
     * Returns the independent scale for ROLE_X1 and the dependent scale for ROLE_Y1, whatever
     * transpose is. Any other role, or a call before the first scale pass, gives null.
     */
    public CoordinateScale getCoordinateScale(String role)
    {
        if ("ROLE_X1".equals(role))
        {
            return _independentScale;
        } 
        else if ("ROLE_Y1".equals(role))
        {
            return _dependentScale;
        }

        return null;
    }

    /**
     * labels and colors are parallel lists: entry k of colors is the swatch color for label k.
     */
    static class WaterfallColorScale
    {
    	ArrayEx<Object> labels = new ArrayEx<Object>();
    	ArrayEx<Object> colors = new ArrayEx<Object>();
    }  

    /**
     * A connecting line between bars id1 and id2, drawn at level y. id1 and id2 stay -1 when the
     * first bar is zero, and a line whose ids repeat an earlier line's ids is reduced to 0, 0 with
     * y 0. value holds the value of the bar at the line's index.
     */
    protected static class WaterfallLineData
    {
    	int id1 = -1;
    	int id2 = -1;
    	double y = 0;
    	String color = null;
    	double value = 0.;
    }  
   
    
    /**
     * Turns each row into a WaterfallDatum whose id equals its position, with its label from slot
     * x and its value from slot y. The first bar spans 0 to its value, and each later bar stacks
     * on the previous one through determineBaseHeightValue. With totalColumn.show, a total bar
     * holding the sum of all values is appended, with no source row.
     */
    private ArrayEx<WaterfallDatum> makeData(DataModel dataModel)
    {
    	DataSet dataSet = dataModel.dataset("data");
    	DataSlotEntry labelDataAccessor  = dataSet.slot("x").entry();
    	DataSlotEntry valueDataAccessor  = dataSet.slot("y").entry();
    	ArrayEx<Object> data = ObjectConverter.listToArray((List) dataSet.data()); 
    	ArrayEx<WaterfallDatum> dataObject = new ArrayEx<WaterfallDatum>();
    	
    	int i = 0;
    	for (Object d : data) {
    	 	String label = ObjectConverter.asString(labelDataAccessor.accessor().getValue(d));
    	 	double value = ObjectConverter.toDouble(valueDataAccessor.accessor().getValue(d)); 
    	 	double base;
			double height;
    	 	    	 	
    		// 'height' is the top edge, not a length: a first value of -3 gives base -3 and height
    		// 0, so the bar spans -3 to 0.
    		if (i == 0) 
    		{
    			if (value >= 0) 
    			{
	    	 		base = 0;
	    	 		height = value;
	    	 	} 
    			else 
    			{
	    	 		base = value;
	    	 		height = 0;
	    	 	}
	    	} 
    		else
    		{
	    	 	ArrayEx<Double> baseAndHeight = determineBaseHeightValue(dataObject.get(i-1), value);
	    	 	base = baseAndHeight.get(0);
	    	 	height = baseAndHeight.get(1);
	    	}
    		
    		WaterfallDatum w = new WaterfallDatum();
    		w.id(i);
    		w.category(label);
    		w.value(value);
    		w.base(ObjectConverter.toDouble(base));
    		w.height(ObjectConverter.toDouble(height));
    		w.total(false);
    		w.setData(d);
    		
    		dataObject.add(w);
    		
    		i++;
    	}
    	
    	// generate total column
    	if (ObjectConverter.toBoolean(context.getPropertyValue("totalColumn.show")) == true) 
    	{
    		// The sum is taken before the total bar is added, so it covers only the data bars. The
    		// total's id is the next position, which keeps ids equal to list indexes.
    		double sumOfAllValues = calculateTotal(0, 0, dataObject);
    		
    		WaterfallDatum w = new WaterfallDatum();
    		w.id(i);
    		w.category(ObjectConverter.asString(context.getPropertyValue("totalColumn.label")));
    		w.value(sumOfAllValues);
    		w.total(true);
    		
    		ArrayEx<Double> res = determineTotalColumnsBaseAndHeight(dataObject.get(dataObject.length()-1), sumOfAllValues);
    		w.base(res.get(0));
    		w.height(res.get(1));
    		
    		w.setData(null);

    		dataObject.add(w);
    	}

		return dataObject;
    }
    
    /**
     * Returns [base, height] for a bar placed after previousDatum. The running level is the
     * previous bar's top when its value is 0 or more and its bottom when it is negative. Rises go
     * up from that level, drops go down from it, and a zero value becomes a flat bar at that
     * level. Example: values 10, -4, 6 give 0..10, then 6..10, then 6..12 (the level is the
     * previous bottom, 6).
     */
    private ArrayEx<Double> determineBaseHeightValue(WaterfallDatum previousDatum, double value) {
    	ArrayEx<Double> baseAndHeight = new ArrayEx<Double>(2);
    	double previousBase = previousDatum.base();
		double previousHeight = previousDatum.height();
		double previousValue = previousDatum.value();
		
		// A zero bar has base equal to height, so whichever edge the next bar reads from it, that
		// bar gets the same level.
		if (value == 0.)
		{
			double val = previousValue < 0 ? previousBase : previousHeight;
			baseAndHeight.set(1, val); 
			baseAndHeight.set(0, val); 
		}
		else if (value < 0)
		{
	    	if (previousValue < 0) 
	    	{
	    		baseAndHeight.set(1, previousBase); 
	    		baseAndHeight.set(0, baseAndHeight.get(1) + value);
	    	}
	    	else
	    	{
	    		baseAndHeight.set(0, previousHeight + value);
	    		baseAndHeight.set(1, previousHeight);
	    	}
		} 
		else 
		{
	    	if (previousValue < 0) 
	    	{
	    		baseAndHeight.set(0, previousBase); 
	    		baseAndHeight.set(1, baseAndHeight.get(0) + value); 
	    	}
	    	else
	       	{
	    		baseAndHeight.set(0, previousHeight); 
	    		baseAndHeight.set(1, baseAndHeight.get(0) + value); 
	    	}
	    }
		
		return baseAndHeight;
    }
    
    /**
     * Returns [base, height] for the total bar: a positive sum spans 0..sum and a negative sum
     * spans sum..0, so a sum of -5 gives -5..0. A zero sum falls back to a span between 0 and an
     * edge of the last data bar, or from that bar's base to 0 when the bar lies wholly below zero.
     */
    private ArrayEx<Double> determineTotalColumnsBaseAndHeight(WaterfallDatum previousDatum, double value) {
    	ArrayEx<Double> baseAndHeight = new ArrayEx<Double>(2);
        
    	double previousHeight = previousDatum.height();
    	double previousBase = previousDatum.base();
    	    	    	
    	if (value == 0.)
    	{
    		if (previousDatum.value() < 0)
    		{
    			if((previousBase < 0) && (previousHeight < 0))
    			{
    				baseAndHeight.set(0, previousBase);
    				baseAndHeight.set(1, 0.);
    			}
    			else{
    				baseAndHeight.add(0, 0.);
    				baseAndHeight.add(1, previousBase);
    			}
    		}
    		else
    		{
    			if((previousBase < 0) && (previousHeight < 0))
    			{
    				baseAndHeight.set(0, previousBase);
    				baseAndHeight.set(1, 0.);
    			}
    			else
    			{
    				baseAndHeight.set(0, 0.);
    				baseAndHeight.set(1, previousHeight);
    			}
    		}
		}
    	else if (value >= 0) 
    	{
    		baseAndHeight.set(0, 0.);
    		baseAndHeight.set(1, value);
		}
    	else 
    	{
    		baseAndHeight.set(0, value);
    		baseAndHeight.set(1, 0.);
		}
    	
		return baseAndHeight;
    }
    
    /**
     * The ordinal domain is the bar indexes 0..n-1, not the categories, so equal category names
     * still get separate slots. Each index is paired with the datum's originalData() for the
     * scale's original-domain lookup.
     */
    private CoordinateScaleImpl makeIndependentScale(ArrayEx<WaterfallDatum> data) {
    	ArrayEx<Object> domain = new ArrayEx<Object>();
    	ArrayEx<OrdinalCoordinateScaleDatum> originalDomain = new ArrayEx<OrdinalCoordinateScaleDatum>();
    	
    	for (int i = 0; i < data.size(); i++) {
    		domain.add(i);
    		    		
    		OrdinalCoordinateScaleDatum d = new OrdinalCoordinateScaleDatum(i);
    		d.push(data.get(i).originalData());
    		    		
    		originalDomain.add(d);
    	}
        final OrdinalCoordinateScale s = OrdinalCoordinateScale.create(domain, originalDomain);
        
      // get xaxis labels from domain items
        s.originalDomainLabelAccessor(new ValueFunction<Object,String>()
		{
            @SwiftMethodOverload(skipParameters = 1)
			public String getValue(Object context, Object data, int index, int groupIndex)
			{
				// Original-domain labels are the datum key converted to text.
				Object key = ((OrdinalCoordinateScaleDatum) data).key();
				return ObjectConverter.toString(key);
			}
		});
            
        return s;
    }
    
    
    private ArrayEx<WaterfallLineData> makeConnectingLinesData(ArrayEx<WaterfallDatum> data) {
    	ArrayEx<WaterfallLineData> result = new ArrayEx<WaterfallLineData>();
    	// nextNonZeroIndex is found once from index 0 and never updated; the branch below searches
    	// afresh once i has reached it.
    	int nextNonZeroIndex = findNotZeroValueIndex(0, 1, data);
    	int previousNonZeroIndex = 0;
    	
    	ArrayEx<Integer> id1CacheList = new ArrayEx<Integer>();
    	ArrayEx<Integer> id2CacheList = new ArrayEx<Integer>();

    	for (int i = 0; i < data.size()-1; i++) {
    		WaterfallLineData lineObject = new WaterfallLineData();
    		
    		if (data.get(i).value() != 0.0) {
    			previousNonZeroIndex = i;
    			lineObject.id1 = i;
    			
    			lineObject.id2 = nextNonZeroIndex <= i ? findNotZeroValueIndex(i, 1, data) : nextNonZeroIndex;
    		} 
    		else if (i > 0) {
    			lineObject.id1 = previousNonZeroIndex;
    			lineObject.id2 = i + 1;
    		}
    		
    		if (data.get(i).value() >= 0) {
    			lineObject.y = data.get(i).height();
    		} else {
    			lineObject.y = data.get(i).base();
    		}

    		// A line is kept only if neither its start id nor its end id was used by an earlier
    		// line. Otherwise it is reset to 0, 0 with y 0 but still added, so entry i keeps
    		// matching gap i.
    		if (!id1CacheList.contains(lineObject.id1) && !id2CacheList.contains(lineObject.id2)) {
    			id1CacheList.push(lineObject.id1);
    			id2CacheList.push(lineObject.id2);
    		} else {
    			lineObject.id1 = 0;
    			lineObject.id2 = 0;
    			lineObject.y = 0.;
    		}
    		
    		lineObject.value = data.get(i).value();
    		result.add(lineObject);
    	}
    	
    	return result;
    }
    
    /**
     * Steps from startIdx by step and returns the first index whose value is nonzero, recursing
     * once per skipped bar. Index 0 is never tested: stepping backwards onto or past it returns 0,
     * and stepping past the end returns the last index even if that bar's value is 0.
     */
    private int findNotZeroValueIndex(int startIdx, int step, ArrayEx<WaterfallDatum> data) {
    	int nextIdx = startIdx + step;
 		
    	if ((nextIdx > 0) && (nextIdx < data.length())) {
    		return (data.get(nextIdx).value() != 0.0) ? nextIdx : findNotZeroValueIndex(nextIdx, step, data);
    	} else {
    		return (nextIdx <= 0) ? 0 : data.length()-1;
    	} 
    }
    
    /**
     * The domain is the min and max of all bar bases and heights, leaving out the total bar unless
     * there is only one bar. _drawBarAtZero is true only when that range strictly spans zero.
     * Example: values 10, -15 give bars 0..10 and -5..10, an extent of [-5, 10] and true; values
     * 4, 2 give [0, 6] and false.
     */
    private CoordinateScaleImpl makeDependentScale(ArrayEx<WaterfallDatum> data) {
    	ArrayEx<Double> heightsAndBases = new ArrayEx<Double>();
    	
    	if (data.size() == 1)
    	{
    		heightsAndBases.add(data.get(0).base());
    		heightsAndBases.add(data.get(0).height());
    	}
    	else{
    		for(Object d : data){
    			if(!((WaterfallDatum)d).total())
    			{
    				heightsAndBases.add(((WaterfallDatum)d).base());
    				heightsAndBases.add(((WaterfallDatum)d).height());
    			}  			
    		} 
    	}
    	
    	ArrayEx<Object> extent = (ArrayEx<Object>) Rave.extent(heightsAndBases.toArray());
    	
    	// determine if the bar for the first data should be drawn
    	_drawBarAtZero = false;
    	if((ObjectConverter.toDouble(extent.get(0)) < 0) && (ObjectConverter.toDouble(extent.get(1)) > 0))
    	{
    		_drawBarAtZero = true;
    	}

    	return LinearCoordinateScale.create(extent);
    }
    
    
    /**
     * Builds the legend entries. A first pass records which signs occur among data bars and among
     * total bars; the first bar counts as a data bar. With more than one bar, one entry is added
     * per sign found, and the two total entries merge into one when both total colors are equal.
     * Lone bars and custom first-bar colors are handled afterwards.
     */
    private WaterfallColorScale makeColorScale(ArrayEx<WaterfallDatum> data) {
    	WaterfallColorScale wcs = new WaterfallColorScale();
    	ArrayEx<Object> colorDomain = new ArrayEx<Object>();
    	ArrayEx<Object> colorRange = new ArrayEx<Object>();
    	
    	// get labels for legend
    	String firstPositiveLabel = ObjectConverter.asString(context.getPropertyValue("firstBarPositive.label"));
    	String firstNegativeLabel = ObjectConverter.asString(context.getPropertyValue("firstBarNegative.label"));
    	String valuePositiveLabel = ObjectConverter.asString(context.getPropertyValue("valueBarPositive.label"));
    	String valueNegativeLabel = ObjectConverter.asString(context.getPropertyValue("valueBarNegative.label"));
    	String totalPositiveLabel = ObjectConverter.asString(context.getPropertyValue("totalBarPositive.label"));
    	String totalNegativeLabel = ObjectConverter.asString(context.getPropertyValue("totalBarNegative.label"));

    	boolean negativeVal = false;
    	boolean positiveVal = false;
    	boolean totalVal = false;
    	boolean totalPosVal = false;
    	boolean totalNegVal = false;
       
    	// get value signs
    	for(Object d : data){
			double value = ((WaterfallDatum)d).value();
										
			// Stops scanning once every flag is set, since nothing later can change them.
			if(negativeVal && positiveVal && totalVal && totalPosVal && totalNegVal)
			{
				break;
			}
    		else if(((WaterfallDatum)d).total())
			{
				totalVal = true;
				
				if(value >= 0)
					totalPosVal = true;
				else
					totalNegVal = true;
			}
			else
			{
				if (value >= 0)
				{
					positiveVal = true;
				}
				else{
					negativeVal = true;
				}
			}
    			
			
    	}
    	
    	if ( data.size() > 1 )
    	{
	    	if (positiveVal) {
	    		colorDomain.add(valuePositiveLabel != null ? valuePositiveLabel : DEFAULT_POSITIVE_LABEL);
	    		colorRange.add(_valuePositiveColor != null ? _valuePositiveColor : DEFAULT_BAR_POSITIVE_COLOR);
	    	}
	    	if (negativeVal) {
	    		colorDomain.add(valueNegativeLabel != null ? valueNegativeLabel : DEFAULT_NEGATIVE_LABEL);
	    		colorRange.add(_valueNegativeColor != null ? _valueNegativeColor : DEFAULT_BAR_NEGATIVE_COLOR);
	    	}
	    	if (totalPosVal && totalNegVal) {
	    		// Equality that copes with null: two unset total colors also count as equal.
	    		if(_totalPositiveColor == null ? _totalNegativeColor == null : _totalPositiveColor.equals(_totalNegativeColor))
	    		{
	    			String label = null;
	    			if(totalPositiveLabel != null && totalNegativeLabel != null )
	    				label = totalPositiveLabel + ", " + totalNegativeLabel;
	    			else if (totalPositiveLabel != null)
	    				label = totalPositiveLabel;
	    			else if (totalNegativeLabel != null)
	    				label = totalNegativeLabel;
	    			else 
	    				label = DEFAULT_TOTAL_LABEL;
	    			
		    		colorDomain.add(label);
		    		colorRange.add(determineBarColorOrDefault(_totalPositiveColor, DEFAULT_BAR_TOTAL_COLOR));
	    		}
	    		else
	    		{
		    		colorDomain.add(totalPositiveLabel != null ? totalPositiveLabel : DEFAULT_POSITIVE_TOTAL_LABEL);
		    		colorRange.add(determineBarColorOrDefault(_totalPositiveColor, DEFAULT_BAR_TOTAL_COLOR));

		    		colorDomain.add(totalNegativeLabel != null ? totalNegativeLabel : DEFAULT_NEGATIVE_TOTAL_LABEL);
		    		colorRange.add(determineBarColorOrDefault(_totalNegativeColor, DEFAULT_BAR_NEGATIVE_COLOR));
	    		}
	    	}
	    	else {
	    		if (totalPosVal && !totalNegVal) {
	    			colorDomain.add(totalPositiveLabel != null ? totalPositiveLabel : DEFAULT_TOTAL_LABEL);
	    			colorRange.add(determineBarColorOrDefault(_totalPositiveColor, DEFAULT_BAR_TOTAL_COLOR));
	    		}
	    		if (totalNegVal && !totalPosVal) {
	    			colorDomain.add(totalNegativeLabel != null ? totalNegativeLabel : DEFAULT_TOTAL_LABEL);
	    			colorRange.add(determineBarColorOrDefault(_totalNegativeColor, DEFAULT_BAR_NEGATIVE_COLOR));
	    		}
	    	}
    	}
    	   	
    	double firstValue =  data.get(0).value();
    	String firstColor =  null;
    	// Unlike determineBarColorOrDefault, these checks also treat an empty string as unset.
    	if ((_firstPositiveColor != null) && !_firstPositiveColor.equals("") && (firstValue >= 0)) {
		    firstColor = _firstPositiveColor;
		} 
    	else if ((_firstNegativeColor != null) && !_firstNegativeColor.equals("") && (firstValue < 0)) {
		    firstColor = _firstNegativeColor;
		} 
    	
    	// A first-bar entry is skipped when its color is already in the range, so that color never
    	// gets a second swatch.
    	if ((firstColor != null)&&!colorRange.contains(firstColor)) {
    		if (firstValue >= 0)
    		{
    			colorDomain.add(firstPositiveLabel != null ? firstPositiveLabel : DEFAULT_FIRST_LABEL);
    		}
    		else
    		{
    			colorDomain.add(firstNegativeLabel != null ? firstNegativeLabel : DEFAULT_FIRST_LABEL);
    		}
    		colorRange.add(firstColor);
    	}
    	
    	// A lone bar without a custom first color gets a single entry with the first-value label.
    	// Its color depends on whether that bar is a total.
    	if (data.size() == 1 && firstColor == null) { // data contain only first column or total column
	    	if (firstValue >= 0) { 
			    if (totalPosVal) {
			    	colorRange.add(_totalPositiveColor != null && !_totalPositiveColor.equals("") ? _totalPositiveColor : DEFAULT_BAR_TOTAL_COLOR);
			    } else {
			    	colorRange.add(_valuePositiveColor != null && !_valuePositiveColor.equals("") ? _valuePositiveColor : DEFAULT_BAR_POSITIVE_COLOR);
			    }
			    colorDomain.add(firstPositiveLabel != null ? firstPositiveLabel : DEFAULT_FIRST_LABEL);
			} else { 
				if (totalNegVal) {
					colorRange.add(_totalNegativeColor != null && !_totalNegativeColor.equals("") ? _totalNegativeColor : DEFAULT_BAR_TOTAL_COLOR);
				} else {
					colorRange.add(_valueNegativeColor != null && !_valueNegativeColor.equals("") ? _valueNegativeColor : DEFAULT_BAR_NEGATIVE_COLOR);
			    }
				colorDomain.add(firstNegativeLabel != null ? firstNegativeLabel : DEFAULT_FIRST_LABEL);
			}
    	}
    	
    	wcs.labels = colorDomain;
    	wcs.colors = colorRange;
    	    	
    	return wcs;
    }
    
    /**
     * The value's sign decides. A zero bar with id 0 counts as positive; any other zero bar takes
     * the sign of the nearest earlier nonzero bar, or falls back to bar 0's value being above 0.
     * The id is used as a list index, which holds because makeData numbers bars by position.
     */
    public boolean isDatumPositive(WaterfallDatum datum, ArrayEx<WaterfallDatum> datums) {
    	if (datum.value() > 0 ) 
    	{
    		return true;
    	} 
    	else if( datum.value() < 0)
    	{
    		return false;
    	}
    	else if (datum.id()==0 && datum.value() == 0)
    	{
    		return true;
    	}
    	else
    	{
    		return datums.get(findNotZeroValueIndex(datum.id(), -1, datums)).value() > 0;
    	}
    }
    
    /**
     * Picks a color pair by bar kind: a non-total bar with id 0 uses the first-bar pair, the total
     * uses the total pair, and the rest use the value pair. A null color falls back to the
     * defaults, while an empty string is returned as it is.
     */
    private String determineBarColor(boolean isPositive, boolean isTotal, boolean isFirst) 
    {
    	String barColor = null;
    	
    	if (isFirst && !isTotal) {
    		barColor = determineBarColorByValueSign(isPositive, _firstPositiveColor, _firstNegativeColor, DEFAULT_BAR_POSITIVE_COLOR, DEFAULT_BAR_NEGATIVE_COLOR);
    	} else if (isTotal) {
    		barColor = determineBarColorByValueSign(isPositive, _totalPositiveColor, _totalNegativeColor, DEFAULT_BAR_TOTAL_COLOR, DEFAULT_BAR_NEGATIVE_COLOR);
    	} else {
    		barColor = determineBarColorByValueSign(isPositive, _valuePositiveColor, _valueNegativeColor, DEFAULT_BAR_POSITIVE_COLOR, DEFAULT_BAR_NEGATIVE_COLOR);
    	}
    	
    	return barColor;
    	
    }
    
    private String determineBarColorByValueSign(boolean isPositive, String positiveColor, String negativeColor, String defaultPositive, String defaultNegative) 
    {
    	return isPositive ? determineBarColorOrDefault(positiveColor, defaultPositive) : determineBarColorOrDefault(negativeColor, defaultNegative);
    }
    
    private String determineBarColorOrDefault(String color, String defaultColor) {
    	return color == null ? defaultColor : color;
    }
    
    /**
     * Adds the values from fromIndex to the end onto lastTotal; makeData passes 0 and 0, which
     * gives the plain sum.
     */
    private double calculateTotal(int fromIndex, double lastTotal, ArrayEx<WaterfallDatum> dataObject) {
    	double total = lastTotal;
    	
    	for(int i = fromIndex; i<dataObject.size(); i++){
    		total += dataObject.get(i).value();
    	}
    	
    	return total;
    }
    
	/**
	 * The selectors draw uses, such as g.elements, g.legend, defs and rect.background.elements,
	 * are declared here, and the "(" and ")" entries open and close nesting levels.
	 */
	@Override
	protected String[] getGroupStructure()
	{
        return new String[] { "defs", "g.vizlibrary vizlibrary-waterfall", "(", "rect.background chart", "g.chart", "(",
                "g.content", "(", "rect.background elements", "g.gridlines", "(", "g.grid left", "g.grid bottom", ")",
                "g.elements", ")", "g.axes", "(", "g.axes-layout", "g.axisTransform left", "g.axisTransform bottom", ")",
                "g.axis-callout", ")", "g.legends", "(", "g.legends-layout", "g.legend", ")", ")" };
    }
    
    /**
     * Bar i gets the y of line i-1, the line for the gap before it. Bar 0 has no such line and is
     * left unchanged, and a line that was reset passes on y 0.
     */
    private ArrayEx<WaterfallDatum> updateData(ArrayEx<WaterfallDatum> data, ArrayEx<WaterfallLineData> lineData){
    	for(int i = 1; i < data.size(); i++ ){
    		data.get(i).setConnectingLineHeight(lineData.get(i-1).y);
    	}
    	return data;
    }
    
    /**
     * Bar k waits 2k slots, leaving the odd slots for lines.
     */
    private ValueFunction<Object, Number> calculateBarDelay(final double duration) 
    {	
        return new ValueFunction<Object, Number>() 
        {
        	@SwiftMethodOverload(skipParameters = 1)
            public Number getValue(Object context, Object data, int index, int groupIndex) 
            {	     
            	return index * (2 * duration);
            }
        };
    }
    
    /**
     * Line k waits 2k+1 slots, one slot after bar k starts.
     */
    private ValueFunction<Object, Number> calculateLineDelay(final double duration) 
    {
        return new ValueFunction<Object, Number>() 
        {
        	@SwiftMethodOverload(skipParameters = 1)
            public Number getValue(Object context, Object data, int index, int groupIndex)
            {	     
            	return index * (2 * duration) + duration;
            }
        };
    }

}
