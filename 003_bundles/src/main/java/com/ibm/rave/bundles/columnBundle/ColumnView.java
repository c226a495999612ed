/*
 * Renders a column chart. draw() reads the "data" dataset, turns its rows into interval data,
 * builds independent (category) and dependent (value) coordinate scales, lays out axes and legend,
 * and hands it all to the interval component that draws the columns; it then wires up zoom. The
 * updateType level controls how much is redone: 0 rebuilds the data, 0 or 1 also rebuilds scales
 * and layout, up to 2 reconfigures zoom, and higher levels only redraw. setup() must run before
 * draw() because it creates the color accessor given to the palette, and the scales that draw()
 * builds are kept in fields for getCoordinateScale and for zoom.
 */
package com.ibm.rave.bundles.columnBundle;

import com.ibm.rave.bundles.components.AxesManager;
import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.IntervalComponentImpl;
import com.ibm.rave.bundles.components.IntervalDataUtilities.IntervalData;
import com.ibm.rave.bundles.views.AbstractColumnView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.framework.internal.TimeCoordinateScale;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class ColumnView extends AbstractColumnView {

    @InlineStringConstant
    private final static String DATASLOT_KEY = "key";

    /**
     * Reads the color of an IntervalData item; created in setup() and given to the palette on each
     * draw.
     */
    SingleValueFunction<Object, Object> _colorAccessor;

    /**
     * Raw dataset rows, rebuilt only on a full (updateType 0) update; the independent scale is
     * built from them.
     */
    private ArrayEx<Object> _data;
    /**
     * Interval items made from _data; they feed both the dependent scale's extent and the interval
     * component.
     */
    private ArrayEx<IntervalData> intervalData;

    /**
     * Rebuilt when updateType is 0 or 1; either scale stays null when its slot is missing or there
     * is no data.
     */
    private CoordinateScaleImpl _independentScale;
    private CoordinateScaleImpl _dependentScale;

    /**
     * Handling mode used on the previous draw, kept so getSpecialTransition can detect a switch
     * between clustered and stacked.
     */
    private boolean _wasClustered;
    private boolean _wasStacked;
    /**
     * Key slot entry captured on full updates; when present its accessor keys the column elements
     * so they match up across redraws.
     */
    private DataSlotEntry userKey = null;
    
    /**
     * Copies of the final (nice/zero-adjusted) scales, used as the unzoomed domains whenever zoom
     * is reconfigured; which one copies which scale depends on transpose.
     */
    private AbstractScale<?, ?> zoomXScale;
    private AbstractScale<?, ?> zoomYScale;
     /**
      * Pending timeout handle for the delayed axis redraw after a zoom ends; cleared before a new
      * one is set so at most one is pending.
      */
     private Object zoomendedTimer;

    
    /**
     * constructor
     *
     * @param context visualization context
     */

    protected ColumnView(BundleContext context) {
        super(context);

        _intervalComponent = null;

        _colorAccessor = null;

        _data = null;

    }

    protected boolean isAxesManagerRequired() {
        return true;
    }

    public void setup() {
        super.setup();
        
        // Don't draw strokes
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", "0px");
        BundleUtils.setupDefaultActions(context, ".chart .element-shape", style);
        // These overrides must come after setupDefaultActions, which installs the default action
        // set they replace.
        context.actions.action("select").setOperation(OperationsUtil.select());
        context.actions.action("deselect").setOperation(OperationsUtil.deselect());
        

        // helper functions for accessing the color property of interval data objects
        _colorAccessor = new SingleValueFunction<Object, Object>() {
            public Object getValue(Object data) {
                // The cast assumes the palette only ever applies this accessor to IntervalData
                // items, which is what draw() passes to the interval component.
                return ((IntervalData) data).color;
            }
        };

        // Cleared so the first draw after setup never picks a clustered/stacked switch transition.
        _wasClustered = false;
        _wasStacked = false;

    }
    
    /**
     * callback used by visualization framework when a recreate/redraw of something
     * like the data series is needed.
     *
     */

    public void draw() {
        // Nothing changed: returns before the pre-render and post-render callbacks and before
        // resetUpdate.
        if (isUpdateNothing()){
            return;
        }
        
        if (context.getPrerenderCallback() != null) {
            context.getPrerenderCallback().callback();
        }
        
        // ensure the view group is setup and selected

        preDraw("g.vizlibrary-column");

        setBorder("column.borderWidth", "column.borderColor");


        // An invalid data model ends the draw here, so resetUpdate and the post-render callback
        // are not run.
        if (!validateDataModel("g.element-group", "g.grid", "g.axis"))
            return;

        // setup binding and data series

        String effect = getStringProperty("effect.name");
        // One duration drives the legend, axis, clip-path and column transitions below.
        int duration = getEffectDuration(effect);

        DataSet dataSet = dataModel.dataset("data");

        boolean transpose = getBooleanProperty("transpose");

        // Only a full update rebuilds data and the key slot; lighter updates reuse the previous
        // intervalData, so the first draw must run at level 0. Selection is cleared because the
        // old shapes may no longer match the new data.
        if(updateType == 0){
            _data = ObjectConverter.listToArray((List<Object>)dataSet.data());
            intervalData = makeData(dataModel, _data);
            this.userKey = dataSet.slot(DATASLOT_KEY).entry();
            context.actions.action("deselectAll").call(context.node.selectAll(".chart .element-shape")); //Can't rely on _group because legend images also contain .element-shape class.
        }
        
        DataSlotEntry xDataSlotEntry = dataSet.slot("x").entry();
        DataSlotEntry yDataSlotEntry = dataSet.slot("y").entry();
        DataSlotEntry colorDataSlotEntry = dataSet.slot("color").entry();

        // this slot-type will default to legend-title for color accessor
        if (colorDataSlotEntry == null && yDataSlotEntry != null) {
            dataSet.slot("color").overrideLabel(yDataSlotEntry.label());
        }

        // allocate/setup palette
        Palette colorPalette = getPalette();
        if (colorPalette != null) {
            colorPalette.setData(dataSet, "color");
            colorPalette.setAccessor(_colorAccessor);
            colorPalette.setNullColor(getStringProperty("color.null"));
        }

        // update legend basics
        
        boolean showLegend = isShowLegend();
        // If updateType was 2 or more, dropping it to 1 makes the scale-and-layout block run so
        // space is made for the legend; if it was 0, the data block has already run and the later
        // checks still pass.
        boolean legendVisibilityChanged = (_legends.anyVisible() != showLegend);
        if (legendVisibilityChanged) { //need to reflow if going from nothing to something.
            updateType = 1;
        }
        
        String legendPosition = getLegendPosition();
        _legends //
            .visible(showLegend) //
            .position(legendPosition) // computed later for auto position
            .transition(!"none".equals(effect), duration)           
            .setPreExecute(context.getPreExecute())
            // assign legend dimensions
            .selector(0, context.node.selectAll("g.legend")) // <SELECTABLE>
            // assign shape for interval colors
            .palette(0, colorPalette)
            .shape(0, "square")
            // assign legend titles
            .title(0, context.getDataSlotLabel("legend.title", colorDataSlotEntry))
            .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
            .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
            .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
            .setDataSlot(0, colorDataSlotEntry); 

        // Stacked100 shows dependent ticks as percentages, both in the layout block and in the
        // formatter refresh before the axes are drawn.
        boolean stacked100 = "Stacked100".equals(getStringProperty("data.handling"));
        // elements - refresh on everything changing, or legend visibility changing.
        if(updateType <= 1){
            // The dependent scale needs intervalData, so a full update must have run at least once
            // before this block.
            _independentScale = makeIndependentScale(dataSet);
            _dependentScale = makeDependentScale(dataSet, intervalData);


            // update axes basics
            Number subDomainDivisionY = yDataSlotEntry.subDomainDivision();
            Double scaleDivisionY = (subDomainDivisionY == null)?null:ObjectConverter.toDouble(subDomainDivisionY);
            // Axis index 0 takes the independent scale and index 2 the dependent scale; transpose
            // swaps their screen direction.
            _axes.visible(true) //
                    .duration(duration).transpose(transpose) //
                    .scale(0, _independentScale).scale(2, _dependentScale)
                    // assign data slots
                    .setDataSlot(0, xDataSlotEntry)
                    .setDataSlot(2, yDataSlotEntry)
                    // assign default properties
                    .useDefaultSelectors().useDefaultX1Properties(true).useDefaultY1Properties(true).scaleTickMagnitude(2, scaleDivisionY)
                    .setTickFormatter(0, xDataSlotEntry)
                    .setTickFormatterList(2, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] {
                            yDataSlotEntry }), stacked100 ? "percent" : "none",
                            stacked100 ? AxesManager.percentFormat(0) : null);

            prepareLayoutComponent();
            prepareLayoutSizables(_layoutComponent, false, true, true, false, _legends.anyVisible());

            // perform a preLayout so that we have clip dimensions
            boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition);
            if (isLegendLeftOrRight) {
                _legends.preLayout(_layoutComponent, false);
                _axes.preLayout(_layoutComponent, false, 0.1, 0.05, 0, 0.1, 0.05, 0);
            } else {
                _axes.preLayout(_layoutComponent, true, 0.1, 0.05, 0, 0.1, 0.05, 0);
                _legends.preLayout(_layoutComponent, true);
            }
            
            _layoutComponent.layout();

            // updated legend-position and tidy up
            legendPosition = _layoutComponent.legendPosition();
            _legends.position(legendPosition);
            
            // tidy up
            _axes.useBoundsFromLayout(_layoutComponent).setScaleRanges(0.1, 0.05, 0);
            
            if (_independentScale != null) { // null if there is no x data slot entry
                // The column width in pixels also pads the scale so the end columns fit: a 20px
                // column expands each end by 20/2 + 1 = 11 pixels.
                double csize = getCSSSizeToPixelNumber("column.size");
                _independentScale.setWidth(csize);
                _independentScale.applyWidth(getBooleanProperty("column.applysize"));
                _independentScale.expandZeroExtent(false);
                _independentScale.expandPixels(csize / 2.0 + 1.0, false);
                if(getBooleanProperty("axis.x.scale.nice")){
                    _independentScale.nice();
                }
                if(getBooleanProperty("axis.x.scale.includeZero")){
                    _independentScale.includeZero();
                }
                
                // Copied after nice/includeZero so zoom resets to the final domain; when
                // transposed, the independent axis is the vertical one.
                if (transpose) {
                    zoomYScale = _independentScale.scale().copy();
                } else {
                    zoomXScale = _independentScale.scale().copy();
                }
            }

            if (_dependentScale != null) { // can be null if user sets data without y coordinates
                // Taken before includeZero and nice, so this is the data maximum before rounding;
                // the label padding below measures from it.
                double domainmax = ObjectConverter.toDouble(_dependentScale.scale().domain().get(1));
                if(getBooleanProperty("axis.y.scale.includeZero")){
                    _dependentScale.includeZero();
                }
                _dependentScale.expandZeroExtent(true);
                if(getBooleanProperty("axis.y.scale.nice")){
                    _dependentScale.nice(scaleDivisionY);
                }
                String dataHandling = getStringProperty("data.handling");
                boolean isStacked = colorDataSlotEntry!=null && ("Stacked".equals(dataHandling) || "Stacked100".equals(dataHandling));
                // Makes room for value labels above the tallest column. Example: range 0–400 px,
                // nice domain 0–100, data max 90 gives 4 px per unit and 40 px of slack, enough
                // for the 20 needed, so only 2 px are added; with max 98 the slack is 8 px, so 12
                // are added. Transposed labels need about 12 px per character, if that stays under
                // a quarter of the axis. Stacked charts get no label padding.
                if(getBooleanProperty("data.label.display") && !isStacked){
                    List<?> niceScaleDomain = _dependentScale.scale().domain();
                    List<?> range = _dependentScale.scale().range();
                    Double dependentScaleLengthPx = Math.abs(ObjectConverter.toDouble(range.get(1)) - ObjectConverter.toDouble(range.get(0)));
                    double pixelPerUnit = dependentScaleLengthPx / Math.abs(ObjectConverter.toDouble(niceScaleDomain.get(1)) - ObjectConverter.toDouble(niceScaleDomain.get(0)));
                    double padding = Math.abs(ObjectConverter.toDouble(niceScaleDomain.get(1)) - ObjectConverter.toDouble(domainmax)) * pixelPerUnit;
                    int paddingNeeded = 20;
                    if(transpose && (ObjectConverter.toString(domainmax).length() * 12) < (dependentScaleLengthPx/4)){
                        paddingNeeded = ObjectConverter.toString(domainmax).length() * 12;
                    }
                    _dependentScale.expandPixels(padding < paddingNeeded?(paddingNeeded - padding):2, true);
                } else {
                    _dependentScale.expandPixels(2, true);
                }
                
                if (transpose) {
                    zoomXScale = _dependentScale.scale().copy();
                } else {
                    zoomYScale = _dependentScale.scale().copy();
                }
            }
            
            // Called after the zoom copies are refreshed.
            resetZoom();
        }


        // set clip path (to match viewport dimensions)
        RectStruct chartRect = _layoutComponent.elementRect();
        _legends.rectangle(_layoutComponent.legendRect());
        _clip.clipRect(chartRect).applyTo(_chart.select(".content")).run(context.node.select("defs").transition().duration(duration));
        _chart.select("rect.background.elements").attr("x", chartRect.x).attr("y", chartRect.y).attr("width", chartRect.width).attr("height", chartRect.height);

        // update autozoom boundaries (depending on direction of chart)
        CoordinateScaleImpl xScale = null;
        CoordinateScaleImpl yScale = null;
        if (transpose) {
            xScale = _dependentScale;
            yScale = _independentScale;
        } else {
            xScale = _independentScale;
            yScale = _dependentScale;
        }
    
        setBackgroundProperties(chartRect, duration);

        configureDataLabels(dataSet,colorDataSlotEntry);

        ((IntervalComponentImpl) ((IntervalComponentImpl) _intervalComponent.data(intervalData.toArray())
            .key(originalDatumAccessor(userKey != null?userKey.accessor():null))
            .independentScale(_independentScale).dependentScale(_dependentScale)
            .transpose(transpose).colorPalette(colorPalette)
            .specialTransition(getSpecialTransition(transpose, colorDataSlotEntry))
            .delay(delayFunction(duration, _independentScale))
            .setPreExecute(context.getPreExecute()))
            .setRenderCallback(context.getRenderCallback()))
            // assign border
            .borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("column.borderWidth")))
            .borderColor(ObjectConverter.asString(context.getPropertyValue("column.borderColor")))
            // assign origin
            .bounds(_layoutComponent.elementRect());


        Selection<?> intervalUpdate =_chart.selectAll("g.elements"); 
        // Only full and layout updates animate the columns; lighter updates apply immediately.
        if(updateType <= 1){
            intervalUpdate = intervalUpdate.transition().duration(duration);
        }            
        intervalUpdate.call(_intervalComponent);



        // Defaults and tick formatters are reapplied on every draw, including updates that skipped
        // the layout block, before the axes are drawn.
        _axes.useDefaultX1Properties(true);
        _axes.useDefaultY1Properties(true);
        
        _axes.setTickFormatter(0, xDataSlotEntry);
        _axes.setTickFormatterList(2, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] {
                yDataSlotEntry }), stacked100 ? "percent" : "none",
                stacked100 ? AxesManager.percentFormat(0) : null);


        // update axes and legend
        
        _axes.draw();
        _legends.draw();
        
        // perform zoom behavior initializations
        if(updateType <= 2){
            // Reconfiguring zoom restores each zoomable axis to its saved unzoomed domain, so any
            // current zoom level is discarded.
            String ops = getStringProperty("zoom");
            
            // update zoom performer if necessary
            if (null != xScale && (ops.equals("all") || ops.equals("x"))) {
                xScale.scale().domain((List) zoomXScale.domain());
            }
            if (null != yScale && (ops.equals("all") || ops.equals("y"))) {
                yScale.scale().domain((List) zoomYScale.domain());
            }
            
            final ColumnView self = this;
            final Zoom zoom = (Zoom)context.actions.action("zoom").get("zoom");
            ComponentConfiguration.configureZoom(_chart, zoom, xScale, yScale, 
                    null,  null,
                    null, chartRect, 
                    _zoomP, _zoomS, getStringProperty("zoom"),
                    new RunFunction<SceneNode> (){
                public Object run(SceneNode node, Object[] args) {
                    // On each zoom step the columns redraw without a special transition and the
                    // axes redraw; the zoomend listener is registered again under the same name
                    // each time.
                    self._intervalComponent.specialTransition(null);
                    self._chart.selectAll("g.elements").call(self._intervalComponent);
                    self._axes.redraw(true);
                    zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>(){
                        public Object run(SceneNode context, Object[] args) {
                            // When the axes hide labels while panning or zooming, they are redrawn
                            // 300 ms after the last zoom end; clearing the pending timer restarts
                            // the wait on rapid zooms.
                            if(self._axes.hideAnyPanZoom()){
                                if(self.zoomendedTimer != null){
                                    EventQueue.clearTimeout(self.zoomendedTimer);
                                }
                                self.zoomendedTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable(){
                                    public void run() {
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
        // Reached only on a completed draw; the early returns above leave the update level as it
        // was.
        resetUpdate();
        // Both chart shapes and legend swatches carry bundle-shape, the class selection looks for.
        _chart.selectAll(".element-shape").classed("bundle-shape", true); //For selection.
        _chart.selectAll(".legendShape").classed("bundle-shape", true);

        
        if (context.getPostrenderCallback() != null) {
            context.getPostrenderCallback().callback();
        }
        
    }

    public CoordinateScale getCoordinateScale(String role) {
        // The roles map to fixed scales regardless of transpose; any other role, or a scale not
        // yet built, gives null.
        if ("ROLE_X1".equals(role)) {
            return _independentScale;
        } else if ("ROLE_Y1".equals(role)) {
            return _dependentScale;
        } else {
            return null;
        }
    }

    private ValueFunction<Object, Number> delayFunction(int duration, final CoordinateScaleImpl independentScale) {
        // Staggers each column's animation in proportion to its center's position along the
        // independent range. Example: range 0–500 px and a 1000 ms duration give a scaling of 2,
        // so a column centered at 250 px starts after 500 ms. Returns null (no delay) without a
        // duration or scale, with effect.delay off, or with a zero-length range.
        if (duration > 0 && independentScale != null && getBooleanProperty("effect.delay")) {
            List<Object> range = (List<Object>) independentScale.scale().range();
            if (range != null && range.size() > 1) {
                final double rmin = ObjectConverter.toDouble(range.get(0));
                final double rmax = ObjectConverter.toDouble(range.get(range.size() - 1));
                if (rmin != rmax) {
                    final double scaling = duration / (rmax - rmin);
                    return new ValueFunction<Object, Number>() {
                        public Number getValue(Object context, Object data, int index, int groupIndex) {
                            return (ObjectConverter.toDouble(independentScale.center(((IntervalData) data).ind1)) - rmin) * scaling;
                        }
                    };
                }
            }
        }

        return null;
    }

    private CoordinateScaleImpl makeIndependentScale(DataSet dataModel) {

        // Without an x slot entry there is no independent scale, and draw() skips every step that
        // uses it.
        DataSlotEntry xAccessor = dataModel.slot("x").entry();

        if (xAccessor == null) {
            return null;
        }

        DataSlotEntry colorAccessor = dataModel.slot("color").entry();
        // Clustered handling with a color slot builds the scale from both the x and the color
        // entries; otherwise only x is used.
        if (colorAccessor != null && "Clustered".equals(getStringProperty("data.handling"))) {
            return ScaleManager.makeClusteredScale(_data, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] {
                    xAccessor, colorAccessor }));
        } else {
            CoordinateScaleImpl scale = ScaleManager.makeCoordinateScale(_data, xAccessor);
            return scale;
        }
    }
    
    private CoordinateScaleImpl makeDependentScale(DataSet dataModel, List<IntervalData> data) {

        // An explicit y-slot domain wins over the computed data extent.
        List<Object> domain = dataModel.slot("y").entry().domain();
        if (domain != null) {
            return LinearCoordinateScale.create(domain);
        }

        final DataSlotEntry yStart = dataModel.slot("yStart").entry();
    
        Object maxValue = Rave.max(data, new ValueFunction<List<?>, Number>() {
            public Number getValue(List<?> list, Object data, int index, int groupIndex) {
                double dep1 = ObjectConverter.toDouble(((IntervalData) data).dep1);
                double dep2 = ObjectConverter.toDouble(((IntervalData) data).dep2);
                // Without a yStart slot, a zero dep1 is treated as the column's baseline and
                // ignored. Columns 0→5 and 0→50 thus give a 5–50 extent, and includeZero may add
                // zero later; with yStart, both ends count.
                return (yStart == null && dep1 == 0.0) ? dep2 : Math.max(dep1, dep2);
            }
        });

        // An empty interval list gives no maximum and hence no dependent scale.
        if (maxValue == null) {
            return null;
        }
    
        Object minValue = Rave.min(data, new ValueFunction<List<?>, Number>() {
            public Number getValue(List<?> list, Object data, int index, int groupIndex) {
                double dep1 = ObjectConverter.toDouble(((IntervalData) data).dep1);
                double dep2 = ObjectConverter.toDouble(((IntervalData) data).dep2);
                return (yStart == null && dep1 == 0.0) ? dep2 : Math.min(dep1, dep2);
            }
        });
        
        DataSlotEntry ySlot = dataModel.slot("y").entry();
        
        // A date-typed y slot gets a time scale over the same extent, with the values converted to
        // dates.
        if ("date".equals(ySlot.type())) {
                return TimeCoordinateScale.create(new ArrayEx<Object>(new Object[] {
                        ObjectConverter.toDate(minValue), ObjectConverter.toDate(maxValue)}));
        } else {
            return LinearCoordinateScale.create(new ArrayEx<Object>(new Object[] {
                    minValue, maxValue}));
        }
    }

    /**
     * Returns a named transition only when handling switches between clustered and stacked since
     * the previous call; the name depends on transpose. Clustered requires a color slot, stacked
     * does not.
     */
    private String getSpecialTransition(boolean transpose, DataSlotEntry colorAccessor) {

        String result = null;
        String handling = getStringProperty("data.handling");
        boolean isClustered = (colorAccessor != null && "Clustered".equals(handling));
        boolean isStacked = "Stacked".equals(handling) || "Stacked100".equals(handling);

        if (_wasClustered && isStacked) {
            result = transpose ? "YX_CTS" : "XY_CTS";
        } else if (_wasStacked && isClustered) {
            result = transpose ? "XY_STC" : "YX_STC";
        }

        // Updated on every call, so a second call in the same draw would see no switch.
        _wasClustered = isClustered;
        _wasStacked = isStacked;
        
        return result;

    }

    /*
    * Revise determination of whether an update is necessary, based on property changes.
    * @param key Property key.
    * @return The rave.UPDATE* constant indicating the minimum necessary level of update.
    */
    protected int requireUpdate(String key){
        return super.requireUpdate(key);
    }
    
    protected String[] getGroupStructure() {
        // A flat description of the group tree: "(" opens the children of the entry before it and
        // ")" closes them. The selectors draw() uses (defs, g.elements, rect.background.elements,
        // g.legend) must match the names here.
        return new String[]{"defs", "g.vizlibrary vizlibrary-column", "(", "rect.background chart", "g.chart", "(",
                "g.content", "(", "rect.background elements", "g.gridlines", "(", "g.grid left", "g.grid bottom", ")",
                "g.elements", "(", "g.element-group", "g.element-label-group", ")", ")", "g.axes", "(",
                "g.axes-layout", "g.axisTransform left", "g.axisTransform bottom", ")", "g.axis-callout", ")",
                "g.legends", "(", "g.legends-layout", "g.legend", ")", ")"};
    }
}
