/*
 * Draws an area chart from the x, y and color slots of the "data" dataset, either as plain areas
 * or stacked, streamed or normalised to percent. setup installs the default selection styling and
 * creates the area component, so it must run before draw. draw works in nested stages chosen by
 * updateType: 0 rebuilds the line data, 1 or less also rebuilds scales, axes, layout and stack
 * baselines, and 2 or less reconfigures zoom. Every pass that gets past the early returns redraws
 * the areas, axes and legends. Line data, both coordinate scales and the zoom scale copies are
 * kept in fields between calls, so a later draw with a higher updateType reuses what an earlier
 * draw built.
 */
package com.ibm.rave.bundles.areaBundle;

import com.ibm.rave.bundles.components.AreaComponentImpl;
import com.ibm.rave.bundles.components.AxesManager;
import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.data.LineDataUtilities;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.StackLayout;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Runnable;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.HighlightOperation;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class AreaView extends BundleView {
    
    /**
     * Datamodel field constants *
     */
    @InlineStringConstant
    private static final String DATAMODEL_TABULAR = "tabular";

    @InlineStringConstant
    private static final String DATASET_DATA = "data";

    /**
     * Slot names in the data dataset: the x and y values, and the color slot that also defines the
     * groups.
     */
    @InlineStringConstant
    private static final String DATASLOT_X = "x";

    @InlineStringConstant
    private static final String DATASLOT_Y = "y";

    @InlineStringConstant
    private static final String DATASLOT_GROUP = "color";
    
    private static final String AREA_INTREPOLATE_PROPERTY = "area.interpolate";
    

    
    /**
     * Created in setup and then reconfigured and invoked on every draw, so draw must not run
     * before setup.
     */
    private AreaComponentImpl _areaComponent = null;
    /**
     * True for every data.handling value except "Simple", including a missing value. The stacking
     * path is still taken only when a group accessor exists.
     */
    private boolean _isStacked = false;
    
    /**
     * These hold the y and x scales before any transpose swap. They are rebuilt only when
     * updateType is 1 or less, and getCoordinateScale returns them.
     */
    private CoordinateScaleImpl _dependentScale;
    private CoordinateScaleImpl _independentScale;
    /**
     * Built when updateType is 0 and kept for later draws. After stacking, each point also carries
     * its baseline.
     */
    private ArrayEx<LineDataUtilities.LineDatum> _areaData;       
    /**
     * Copies of the on-screen x and y scales, taken right after the scales are built, so they hold
     * the unzoomed domains. Under transpose, zoomXScale copies the dependent scale.
     */
    private AbstractScale<?,?> zoomXScale;
    private AbstractScale<?,?> zoomYScale;
    /**
     * The pending timeout from the last zoomend. It is cleared when another zoomend arrives, so at
     * most one axes redraw is queued.
     */
    private Object zoomendedTimer;
   
    protected AreaView(BundleContext context) {
        super(context);
    }

    @Override
    protected boolean isAxesManagerRequired() {
        return true;
    } 
    
    @Override
    public void setup() {
        super.setup();
        
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", "1px");
        // Each shape's stroke is read from its own fill, so the default selection outline matches
        // the area colour.
        style.put("stroke", new ValueFunction<SceneNode, Object>() {

            @Override
            public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
                return Rave.select(context).style("fill");
            }
            
        });
        BundleUtils.setupDefaultActions(context, ".chart .element-shape", style);

        // The component reads each line's points and group through the LineDataUtilities
        // accessors, which matches the LineDatum objects stored in _areaData.
        _areaComponent = new AreaComponentImpl();
        _areaComponent.pointsAccessor(LineDataUtilities.POINTS_ACCESSOR).
            groupAccessor(LineDataUtilities.GROUP_ACCESSOR);               
    }
    
    public void draw() {
        if (isUpdateNothing()) {
            return ;
        }
        
        preDraw("g.vizlibrary-area");                
        
        // When validation fails, drawing stops here and nothing below runs, including resetUpdate.
        if (!validateDataModel("g.element-group", "g.grid", "g.axis")) {
            return;
        }
        // The border width, colour and opacity read here feed the highlight, unhighlight, deselect
        // and toggle operations, as well as the area component itself.
        String borderWidth = context.convertCSSSizeToPixels(context.getPropertyValue("area.borderWidth"));
        String borderColor = ObjectConverter.asString(context.getPropertyValue("area.borderColor"));
        Number areaOpacity = ObjectConverter.asDouble(context.getPropertyValue("area.opacity"));        
        
        HighlightOperation highlight = (HighlightOperation)(Object)(context.actions.action("highlight").getOperation());
        // Highlight uses the configured border width only when it is non-empty and converts to a
        // positive pixel number. Otherwise, for example with an empty value, it falls back to 2px.
        if (borderWidth.length() > 0 && CSSConverter.convertCSSSizeToPixelNumber(borderWidth, 100, 10) > 0) {
            highlight.primaryStyleDefault.put("stroke-width", borderWidth);            
        } else {
            highlight.primaryStyleDefault.put("stroke-width", "2px");            
        }
        
        OMap<String, Object> unHighlightstyle = new OMap<String, Object>();
        unHighlightstyle.put("stroke-width", borderWidth);
        unHighlightstyle.put("stroke", borderColor);
        context.actions.action("unhighlight").setOperation(
                OperationsUtil.unhighlight(unHighlightstyle));
        
        // Deselect and toggle-select restore the configured border and also the area opacity,
        // which the unhighlight style leaves out.
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", borderWidth);
        style.put("stroke", borderColor);
        style.put("opacity", areaOpacity);
        context.actions.action("deselectAll").setOperation(
                OperationsUtil.deselectAll(style));
        context.actions.action("toggleSelect").setOperation(
                OperationsUtil.toggleSelection(style));
        
        String effect = getStringProperty("effect.name");
        int duration = getEffectDuration(effect);

        String dataHandling = getStringProperty("data.handling");
        boolean transpose = getBooleanProperty("transpose");
        // "Stacked", "Stacked100" and "Stream" all count as stacked, as does a missing
        // data.handling.
        _isStacked = !"Simple".equals(dataHandling);

        
        DataSet dataSet = dataModel.dataset(DATASET_DATA);
        DataSlotEntry xDataSlotEntry = dataSet.slot(DATASLOT_X).entry();
        DataSlotEntry yDataSlotEntry = dataSet.slot(DATASLOT_Y).entry();
        DataSlotEntry groupDataSlotEntry = dataSet.slot(DATASLOT_GROUP).entry();
        
        // register group data field label, set accessor
        if (groupDataSlotEntry == null && yDataSlotEntry != null) {
            // With no color column mapped, the group slot borrows the y column's label.
            dataSet.slot(DATASLOT_GROUP).overrideLabel(yDataSlotEntry.label());
        }
        
        // These rows feed line building, scale creation and the x domain checker.
        ArrayEx<Object> data = ObjectConverter.listToArray((List<Object>) dataSet.data());

        // Colours are keyed by each line's group through the same group accessor that the area
        // component uses.
        Palette colorPalette = getPalette();
        colorPalette.setData(dataSet, "color");
        colorPalette.setAccessor(LineDataUtilities.GROUP_ACCESSOR);

        String legendPosition = getLegendPosition();

        _legends.visible(isShowLegend())
            .position(legendPosition)
            .transition(!("none".equals(effect)), duration)        
            .setPreExecute(context.getPreExecute())
            .selector(0, context.node.selectAll("g.legend"))
            .palette(0, colorPalette)
            .shape(0, "square")
            .title(0, context.getDataSlotLabel("legend.title", groupDataSlotEntry))
            .titleFill(0, ObjectConverter.asString(context.getPropertyValue(
                    "legend.titlestyle.fill")))
            .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue(
                    "legend.titlestyle.fontsize")))
            .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue(
                    "legend.titlestyle.fontfamily")))
            .setDataSlot(0, groupDataSlotEntry);
        
       

        // Lines are rebuilt from the rows only on the fullest refresh. Higher updateType values
        // reuse the _areaData built by an earlier draw.
        if (updateType == 0) {
            SingleValueFunction<Object,Object> xAccessor = accessorOf(xDataSlotEntry);
            SingleValueFunction<Object,Object> yAccessor = accessorOf(yDataSlotEntry);
            SingleValueFunction<Object,Object> groupAccessor = accessorOf(groupDataSlotEntry);
            
            // Without a group accessor, the chart builds plain lines even when data.handling asks
            // for stacking, although _isStacked stays true.
            if (_isStacked && groupAccessor != null) {
                _areaData = LineDataUtilities.buildLinesForStacking(data, xAccessor, yAccessor, groupAccessor);  
            } else {
                SingleValueFunction<Object,Object> xScale = domainCheckerOf(data, xDataSlotEntry);
                _areaData = LineDataUtilities.buildLines(data, xAccessor, xScale, yAccessor, groupAccessor);
            }            
        }
        
        // Stacked100 switches the y ticks to percent formatting, both here and when the axes are
        // refreshed later in draw.
        boolean stacked100 = "Stacked100".equals(getStringProperty("data.handling"));
        
        // Scales, axes, layout, stack baselines and the zoom copies are rebuilt only when
        // updateType is 0 or 1.
        if (updateType <= 1) {                                   
            _independentScale = ScaleManager.makeCoordinateScale(data, xDataSlotEntry, false);
            _dependentScale = ScaleManager.makeCoordinateScale(data, yDataSlotEntry);
            
            Number subDomainDivisionY = yDataSlotEntry.subDomainDivision();
            Double scaleDivisionY = subDomainDivisionY == null ? null : ObjectConverter.toDouble(subDomainDivisionY);
            // Throughout this class, axis slot 0 is the independent x data and slot 2 the
            // dependent y data. Transpose is passed to the axes manager instead of swapping these
            // slots.
            _axes.visible(true)
            .duration(duration)
            .transpose(transpose)
            .scale(0, _independentScale)
            .scale(2, _dependentScale)
            .setDataSlot(0, xDataSlotEntry)
            .setDataSlot(2, yDataSlotEntry)
            .useDefaultSelectors()
            .useDefaultX1Properties(true)
            .useDefaultY1Properties(true)
            .scaleTickMagnitude(2, scaleDivisionY)
            .setTickFormatter(0, xDataSlotEntry)
            .setTickFormatterList(2, new ArrayEx<DataSlotEntry>(yDataSlotEntry),
                    stacked100 ? "percent" : "none",
                    stacked100 ? AxesManager.percentFormat(0) : null);

            prepareLayoutComponent();
            prepareLayoutSizables(_layoutComponent, false, true, true, false, 
                    _legends.anyVisible());
            boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition);
            // The pre-layout order depends on legend placement. For left or right, the legend
            // claims its space before the axes; otherwise the axes go first. The boolean passed to
            // each differs to match.
            if (isLegendLeftOrRight) {
                 _legends.preLayout(_layoutComponent, false);
                 _axes.preLayout(_layoutComponent, false, 0.1, 0, 0, 0.1, 0, 0);   // legend on left or right 
            } else {
                _axes.preLayout(_layoutComponent, true, 0.1, 0, 0, 0.1, 0, 0);
                _legends.preLayout(_layoutComponent, true);
            }
            _layoutComponent.layout();
            
            // The position that the layout settled on is read back and pushed to the legends, so
            // they draw where the layout put them.
            legendPosition = _layoutComponent.legendPosition();
            _legends.position(legendPosition);
            // Scale ranges are set from the laid-out bounds before stacking, because addBaseline
            // maps x values through _independentScale.
            _axes.useBoundsFromLayout(_layoutComponent)             
                    .setScaleRanges(0.1, 0.0, 0);
                      
            // Sorting happens only when the lines were just rebuilt.
            if (updateType == 0 && _independentScale != null) {
                LineDataUtilities.sortLines(_areaData, _independentScale);
            }
            
            // Stacking needs both scales. It adds a baseline to each point and then recomputes the
            // y domain from baseline plus value. A domain set on the y slot takes precedence and
            // keeps the scale from makeCoordinateScale.
            if(_isStacked && _independentScale != null && _dependentScale != null) {
                _areaData = addBaseline(_areaData, dataHandling);
                ArrayEx<Object> numbers = calculateDependentDomain(_areaData, dataHandling);
                
                if (yDataSlotEntry.domain() == null) {
                    _dependentScale = LinearCoordinateScale.create(numbers);
                    _axes.scale(2, _dependentScale)
                    .setScaleRanges(0.1, 0.0, 0);        
                }
            }  

            // expandZeroExtent, nice and includeZero all run before the copy is taken, so the zoom
            // copy holds the final unzoomed domain.
            if (_independentScale != null) {
                _independentScale.expandZeroExtent(false);
                if (getBooleanProperty("axis.x.scale.nice")) {                   
                    _independentScale.nice();
                }
                if (getBooleanProperty("axis.x.scale.includeZero")) {
                    _independentScale.includeZero();
                }
                if (transpose)
                {
                    zoomYScale = _independentScale.scale().copy();
                }
                else
                {
                    zoomXScale = _independentScale.scale().copy();
                }
            }
                
            if (_dependentScale != null) {
                // Stream charts are exempt from includeZero, because calculateDependentDomain
                // already shifts their computed domain to start at 0.
                if (!"Stream".equals(dataHandling) && getBooleanProperty("axis.y.scale.includeZero")) {
                    _dependentScale.includeZero();
                }
                _dependentScale.expandZeroExtent(false);
                if (getBooleanProperty("axis.y.scale.nice")) {                    
                    _dependentScale.nice(scaleDivisionY);
                }
                if (transpose)
                {
                    zoomXScale = _dependentScale.scale().copy();
                }
                else
                {
                    zoomYScale = _dependentScale.scale().copy();
                }
            }
            resetZoom();
        }

        // The layout is recomputed only when updateType is 1 or less, so a draw with updateType 2
        // or more reuses the rectangles from an earlier layout.
        RectStruct elementRect = _layoutComponent.elementRect();

        // set clip paths
        this._clip.clipRect(elementRect).applyTo(_chart.select(".content"))
            .run((Selection<?>) context.node.select("defs").transition().duration(duration));

        _chart.select("rect.background.elements")
            .attr("x", elementRect.x)
            .attr("y", elementRect.y)
            .attr("width", elementRect.width)
            .attr("height", elementRect.height);

        _legends.rectangle(_layoutComponent.legendRect());     

        // Under transpose, the dependent scale drives screen x and the independent scale drives
        // screen y. These swapped locals are used only for zoom.
        CoordinateScaleImpl xScale = _independentScale;
        CoordinateScaleImpl yScale = _dependentScale;
        if (transpose) {
            xScale = _dependentScale;
            yScale = _independentScale;
        }
        
        setBackgroundProperties(elementRect, duration);
        
        ((AreaComponentImpl)_areaComponent.data(_areaData.toArray())
                .independentScale(_independentScale)
                .dependentScale(_dependentScale)                 
                .transpose(transpose)                
                .colorPalette(colorPalette)
                .effect(effect)
                .stack(_isStacked)
                .setPreExecute(context.getPreExecute()))
                .interpolate(getStringProperty(AREA_INTREPOLATE_PROPERTY))
                .borderColor(borderColor)
                .borderWidth(borderWidth)
                .chartOpacity(areaOpacity.doubleValue());
        // The component configured just above is called on a transition of the element group, so
        // its changes animate over the effect duration. It receives the unswapped scales plus the
        // transpose flag.
        _chart.selectAll("g.element-group").transition()
                .duration(duration)
                .call(_areaComponent);            

        // Axes are refreshed on every draw, while their scales are replaced only when updateType
        // is 1 or less. Tick formatting is re-applied with the same percent choice.
        _axes.visible(true)
        .duration(duration)
        .useDefaultSelectors()
        .useDefaultX1Properties(true)
        .useDefaultY1Properties(true)
        .setTickFormatter(0, xDataSlotEntry)
        .setTickFormatterList(2, new ArrayEx<DataSlotEntry>(yDataSlotEntry),
                stacked100 ? "percent" : "none",
                stacked100 ? AxesManager.percentFormat(0) : null);
        _axes.draw();

        _legends.draw();

        if (updateType <= 2) {
            final AreaView self = this;
            String ops = this.getStringProperty("zoom");
            // For each axis that the zoom property covers ("all", "x" or "y"), the on-screen scale
            // gets back the domain copied when the scales were last built. This drops any zoomed
            // domain before zoom is configured again.
            if (xScale != null && (ops.equals("all") || ops.equals("x")))
            {
                xScale.scale().domain((List) zoomXScale.domain());                
            }
            if (yScale != null && (ops.equals("all") || ops.equals("y")))
            {
                yScale.scale().domain((List) zoomYScale.domain());  
            }
            Zoom zoom = (Zoom) context.actions.action("zoom").get("zoom");
            // The callback passed here re-renders the areas with the current scale domains and
            // calls redraw(true) on the axes for each zoom step.
            ComponentConfiguration.configureZoom(_chart, zoom,
                    xScale, yScale,
                    null, null, null, elementRect, _zoomP, _zoomS, this.getStringProperty("zoom"),
                    new RunFunction<SceneNode>() {
                        @Override
                        public Object run(SceneNode context, Object... args) {
                            self._chart.selectAll("g.element-group")
                                    .call(self._areaComponent);
                            self._axes.redraw(true);
                            return self._chart;
                        }
                    });

            // When the axes hide something during pan or zoom, each zoomend schedules a 300 ms
            // timeout that calls redraw(false) on the axes. A new zoomend within that time cancels
            // the earlier timeout, so a quick series of zooms triggers only one redraw.
            zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>() {

                @Override
                public Object run(SceneNode context, Object... args) {
                    if (self._axes.hideAnyPanZoom())
                    {
                        if (self.zoomendedTimer != null) {
                            EventQueue.clearTimeout(self.zoomendedTimer);
                        }
                        self.zoomendedTimer = EventQueue.setTimeout(new Runnable() {

                            public void run() {
                                self.zoomendedTimer = null;
                                self._axes.redraw(false);
                            }
                        }, 300);
                    }
                    return null;
                }
            });           
        }

        // Reached only when drawing completes; the early returns above skip it.
        resetUpdate();        

        // Tags area shapes and legend swatches after they have been drawn in this pass.
        _chart.selectAll(".element-shape").classed("bundle-shape", true);
        _chart.selectAll(".legendShape").classed("bundle-shape", true);
    }

    /**
     * Roles map to the unswapped scales, so ROLE_X1 returns the independent scale even under
     * transpose, and any other role gives null. Both scales are null until a draw has built them.
     */
    public CoordinateScale getCoordinateScale(String role) {
        if ("ROLE_X1".equals(role)) {
            return _independentScale;
        }
        else if ("ROLE_Y1".equals(role)) {
            return _dependentScale;
        }
        return null;
    }
    
    

    /**
     * Runs the stack layout over the lines. Each line's points are its values; x is a point's
     * first element mapped through _independentScale, and y is its second element. The out
     * function appends the baseline y0 to each point, which calculateDependentDomain reads as
     * element 2. For Stacked100 it also replaces element 1 with the offset-adjusted value.
     * Positives and negatives accumulate separately; Stream uses the silhouette offset, Stacked100
     * uses the percent offset defined below, and other modes set no offset.
     */
    public ArrayEx<LineDataUtilities.LineDatum> addBaseline(ArrayEx<LineDataUtilities.LineDatum> data, final String dataHandling) {
        final AreaView self = this;
        StackLayout stacklayout = Rave.layout.stack();
        stacklayout.values(new ValueFunction<Object, ArrayEx<?>>() {

            @Override
            public ArrayEx<?> getValue(Object context, Object line, int index, int groupIndex) {
                return ((LineDataUtilities.LineDatum) line).points;
            }
        }).x(new ValueFunction<Object,Object>(){

            @Override
            public Object getValue(Object context, Object point, int index,
                    int groupIndex) {
                return self._independentScale.scale().getValue(null, ((ArrayEx<?>)point).get(0), index, groupIndex);
            }

         }).y(new ValueFunction<Object,Object>(){

            @Override
            public Object getValue(Object context, Object point, int index,
                    int groupIndex) {
                 return ((ArrayEx<?>)point).get(1); 
            }

        }).out(new StackLayout.StackOutFunction() {

            @Override
            public void updateValue(Object context, Object stackNode, double y0,
                    Object y) {
                ((ArrayEx<Object>) stackNode).add(y0);
                if ("Stacked100".equals(dataHandling)) {
                    ((ArrayEx<Object>) stackNode).set(1, y);
                 }
            }
        });
        
        if ("Stream".equals(dataHandling)) {
            stacklayout.offset("silhouette");
        }
        
        if ("Stacked100".equals(dataHandling)) {
            stacklayout.offset(STACKOFFSET_EXPANDPERCENT);
        }
        
        
        return (ArrayEx<LineDataUtilities.LineDatum>) stacklayout.accumulator("separate-positives-negatives").stack(data, 0);
    }

    
    /**
     * Finds the y extent of the stacked areas. Each point contributes the smaller and larger of
     * its baseline (element 2) and its baseline plus value (element 1). For example, baseline -3
     * with value 5 gives -3 and 2, and baseline -2 with value -4 gives -6 and -2. The extremes
     * across all points of all lines form the returned pair.
     */
    private ArrayEx<Object> calculateDependentDomain(ArrayEx<LineDataUtilities.LineDatum> data, final String dataHandling) {
        ArrayEx.ArrayValueFunction<ArrayEx<Object>, Object> yValueMin = 
                new ArrayEx.ArrayValueFunction<ArrayEx<Object>, Object>() {
                    @Override
                    public Double getValue(ArrayEx<Object> point, int ix, ArrayEx<ArrayEx<Object>> ctxt) {
                        double v1 =  ObjectConverter.toDouble(point.get(2));
                        return Math.min(v1, ObjectConverter.toDouble(point.get(1)) + v1);
                    }
        };
        ArrayEx.ArrayValueFunction<ArrayEx<Object>, Object> yValueMax = 
                new ArrayEx.ArrayValueFunction<ArrayEx<Object>, Object>() {
                    @Override
                    public Double getValue(ArrayEx<Object> point, int ix, ArrayEx<ArrayEx<Object>> ctxt) {
                        double v1 = ObjectConverter.toDouble(point.get(2));
                        return Math.max(v1, ObjectConverter.toDouble(point.get(1)) + v1);
                    }
        };
        double min = ObjectConverter.toDouble(Rave.min(data, new ValueFunction<List<?>, Number>() {
            @Override
            public Number getValue(List<?> ctxt, Object lineData, int ix, int iy) {
                return ObjectConverter.toDouble(Rave.min(((LineDataUtilities.LineDatum) lineData).points.map(yValueMin)));
            }
        }));
        
        double max = ObjectConverter.toDouble(Rave.max(data, new ValueFunction<List<?>, Number>() {
            @Override
            public Number getValue(List<?> ctxt, Object lineData, int ix, int iy) {
                return ObjectConverter.toDouble(Rave.max(((LineDataUtilities.LineDatum) lineData).points.map(yValueMax)));
            }
        }));
        
        // Stream charts shift every non-null baseline by minus the minimum, in place, so the
        // lowest edge sits at 0. With min -10 and max 30, baselines rise by 10 and the domain
        // becomes [0, 40].
        if("Stream".equals(dataHandling)) {
            for(LineDataUtilities.LineDatum line:  data) {
                for(ArrayEx<Object> point: line.points) {
                    if(point.get(2) != null) {
                        point.set(2,  ObjectConverter.toDouble(point.get(2)) - min);
                    }
                }
            }
            max -= min;
            min = 0;            
        }
        return new ArrayEx<Object>(min, max);
    }    
    
    /**
     * Stack offset for Stacked100. data is indexed by series, then point, then point element,
     * where element 1 is the value. For each point column, it sums positive and negative values
     * separately and rescales each value to a percent of its own sign's total, keeping the sign.
     * Values 3 and 1 become 75 and 25, and -2 out of a -8 total becomes -25. Every returned
     * baseline is 0. At least one series is expected, because the column count comes from the
     * first series.
     */
    private static ValueFunction<Object, ArrayEx<? extends Number>> STACKOFFSET_EXPANDPERCENT =  
            new ValueFunction<Object, ArrayEx<? extends Number>>() {
        @Override
        public ArrayEx<Double> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;
            int n = aData.length();
            int m = aData.get(0).length();
            double oPos;
            double oNeg;
            double k = 100.0/n;
            double value;
            Double val;
            ArrayEx<Double> y0 = new ArrayEx<Double>();
            ArrayEx<Double> ijElement;
            for (int j = 0; j < m; j++) {
              oPos = 0;
              oNeg = 0;
              for (int i = 0; i < n; i++) {
                value = aData.get(i).get(j).get(1);
                if (value >= 0)
                    oPos += value;
                else
                    oNeg += value;
              }
              // With n = 4 series, each gets 25.
              if (oPos == 0 && oNeg == 0) {  //All fill equally
                for (int i = 0; i < n; i++) {                  
                    ijElement = aData.get(i).get(j);
                    ijElement.set(1, k);
                }
              } else {
                for (int i = 0; i < n; i++) {              
                  ijElement = aData.get(i).get(j);
                  val = ijElement.get(1);
                  if (val >= 0){                    
                      // A zero or positive value gets 0 when the positive total is 0. That happens
                      // only when the value is itself 0 and the column has negatives, so the
                      // division is never by zero.
                      ijElement.set(1, oPos == 0 ? 0.0 : 100.0 * val / oPos);  
                    }
                  else{                                        
                      ijElement.set(1, -100.0 * val / oNeg);  
                    }
                }
              }
            }
            for (int j = 0; j < m; j++) {
                y0.set(j, 0.0);
            }
            return y0;
    };
    };

    /**
     * Scene skeleton for the chart, where each "(" ... ")" pair nests the following entries under
     * the entry just before it. draw selects several of these nodes by class (".content",
     * "rect.background.elements", "g.element-group", "g.legend", "defs"), so renaming an entry
     * here means renaming it there as well.
     */
    @Override
    protected String[] getGroupStructure() {
        return new String[] {"defs", "g.vizlibrary vizlibrary-area", "(",
                             "rect.background chart",
                             "g.chart", "(",
                                 "g.content", "(",
                                     "rect.background elements",
                                     "g.gridlines", "(",
                                         "g.grid left",
                                         "g.grid bottom",
                                     ")",
                                     "g.elements", "(",
                                          "g.element-group",                                        
                                     ")",
                                 ")",
                                 "g.axes", "(",
                                     "g.axes-layout",
                                     "g.axisTransform left",
                                     "g.axisTransform bottom",
                                 ")", "g.axis-callout", 
                             ")",
                             "g.legends", "(",
                                 "g.legends-layout",
                                 "g.legend",
                             ")",
                          ")"};
    }
}
