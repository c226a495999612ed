/*
 * Renders a heat map: each record becomes a cell placed by its x and y values and coloured by its
 * colour value through a palette, with axes and a legend around it. setup runs first and builds
 * the shared interval component and the default selection styling. Each later draw call reads
 * updateType to decide how much to redo. At 0 it rebuilds accessors and points, at 1 or less it
 * rebuilds scales and layout and clamps cell size, and at 2 or less it reconfigures zoom. The
 * cell-drawing pass runs on every drawn update. Scales, zoom copies, minCellDim and the layout
 * rectangles persist between draws, so lighter updates reuse what the last full layout computed.
 */
package com.ibm.rave.bundles.heatmapBundle;

import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.IntervalComponentImpl;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * A bundle view whose draw pass combines the layout component, the axes and legend managers and an
 * interval component that paints one rectangle per point.
 */
public class HeatmapView extends BundleView {

    /**
     * Slot name used both to read colour entries and to feed the palette and legend, so these must
     * stay the same string.
     */
    private static final String DATASLOT_COLOR = "color"; //$NON-NLS-1$
    private static final String Y_AXIS_PROPERTIES = "axis.y.alignment"; //$NON-NLS-1$
    private static final String X_AXIS_PROPERTIES = "axis.x.alignment"; //$NON-NLS-1$

    /**
     * Property holding a CSS font string, parsed with FontPropertyParser for the cell labels.
     */
    @InlineStringConstant
    private static final String LABEL_FONTSTYLE = "labelstyle.font";

    /**
     * Recomputed on each draw from the maxCellSize property and never below 10 pixels.
     */
    @InlineStringConstant
    private double MAX_CELL_SIZE;
    /**
     * Recomputed on each draw and clamped to lie between 10 pixels and MAX_CELL_SIZE, so the
     * minimum never exceeds the maximum.
     */
    @InlineStringConstant
    private double MIN_CELL_SIZE;

    /**
     * Created once in setup and reused by every draw and by the zoom callback, which redraws the
     * cells without rebuilding it.
     */
    private IntervalComponentImpl _intervalComponent;
    /**
     * Replaced only when updateType is 1 or less; getCoordinateScale returns null for it until the
     * first such draw.
     */
    private CoordinateScaleImpl _independentScale;
    private CoordinateScaleImpl _dependentScale;

    /**
     * Slot entries are read only on a full update (updateType 0) and are reused by lighter
     * updates.
     */
    private DataSlotEntry xDataAccessor;
    private DataSlotEntry yDataAccessor;
    private DataSlotEntry colorDataAccessor;

    /**
     * Checked for null when building the key accessor, so cells can be drawn without a key slot.
     */
    private DataSlotEntry key = null;

    /**
     * Points built from the raw rows on a full update; the interval component receives them as an
     * array.
     */
    private List<PointDataUtilities.PointDatum> _data;

    /**
     * Copies of the coordinate scales taken right after layout, so the live scales' domains can be
     * reset from them before zoom is set up again.
     */
    private AbstractScale<?, ?> zoomXScale;
    private AbstractScale<?, ?> zoomYScale;
    /**
     * Smaller of the cell width and height from the last layout, measured before cutting or
     * growing; the zoom extent reads it even on draws that skip layout.
     */
    private double minCellDim;

    /**
     * Handle of a pending 300 ms timer that does the final axis redraw after zooming stops; null
     * when none is pending.
     */
    private Object zoomendedTimer;

    /**
     * Constructor of the view.
     */
    HeatmapView(BundleContext context) {
        // The bundle's createView is the caller, so it is package-private.
        super(context);
    }

    @Override
    protected boolean isAxesManagerRequired() {
        // The heat map draws x and y axes, so the base view must provide an axes manager.
        return true;
    }

    @Override
    public void setup() {
        // Base setup runs first so context and the inherited components exist before they are used
        // below.
        super.setup();

        // shared interval component for heatmap
        _intervalComponent = new IntervalComponentImpl();
        // Each interval uses the same point coordinate for both of its ends, on x and on y.
        _intervalComponent
                .independent1Accessor(PointDataUtilities.X_ACCESSOR)
                .independent2Accessor(PointDataUtilities.X_ACCESSOR)
                .dependent1Accessor(PointDataUtilities.Y_ACCESSOR)
                .dependent2Accessor(PointDataUtilities.Y_ACCESSOR);

        // Style handed to the default selection actions for the cell shapes: a 1px white stroke.
        OMap<String, Object> style = new OMap<String, Object>();
        style.put("stroke-width", "1px"); //$NON-NLS-1$ //$NON-NLS-2$
        style.put("stroke", "white"); //$NON-NLS-1$ //$NON-NLS-2$
        BundleUtils.setupDefaultActions(context, ".chart .element-shape", style); //$NON-NLS-1$
    }

    public void draw() {

        // Nothing changed since the last draw, so the whole pass is skipped.
        if (isUpdateNothing()) {
            return;
        }
        preDraw("g.vizlibrary-heatmap"); //$NON-NLS-1$

        // Stops drawing when the data model is not valid; the two group selectors are passed to
        // the check.
        if (!validateDataModel("g.element-group", "g.axis")) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        setBorder("cell.borderWidth", "cell.borderColor"); //$NON-NLS-1$ //$NON-NLS-2$

        String effect = getStringProperty("effect.name"); //$NON-NLS-1$
        // The duration is reused for the legend, axes, cells and clip transitions so they animate
        // together.
        int duration = getEffectDuration(effect);

        DataSet dataSet = dataModel.dataset("data"); //$NON-NLS-1$
        List<Object> originalData = (List) dataSet.data();

        // full update: rebuild the accessors and points
        if (updateType == 0) {

            // create dataAccessor for x, y, key and color
            xDataAccessor = dataSet.slot("x").entry(); //$NON-NLS-1$
            // Slot entries are looked up by fixed slot names; the key entry may be null and is
            // checked when the cells are drawn.
            yDataAccessor = dataSet.slot("y").entry(); //$NON-NLS-1$
            key = dataSet.slot("key").entry(); //$NON-NLS-1$
            colorDataAccessor = dataSet.slot(DATASLOT_COLOR).entry();

            // Each axis gets a domain checker built from the raw rows, used when converting rows
            // into points.
            _data = PointDataUtilities.buildPoints(originalData, xDataAccessor.accessor(), domainCheckerOf(originalData, xDataAccessor),
                    yDataAccessor.accessor(), domainCheckerOf(originalData, yDataAccessor));

            //clear selections on full update
            context.actions.action("deselectAll").call(new Object[] { context.node.selectAll(".element-shape") }); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Palette is refreshed on every draw because the data set or colour properties may have
        // changed even without a full update.
        Palette colorPalette = getDynamicPalette();
        colorPalette.setData(dataSet, DATASLOT_COLOR);
        colorPalette.setAccessor(originalDatumAccessor((SingleValueFunction) colorDataAccessor));
        colorPalette.setNullColor(getStringProperty("color.null")); //$NON-NLS-1$

        // Set legend visibility
        boolean showLegend = isShowLegend();
        // A legend being shown or hidden changes the space left for cells, so the update is raised
        // to 1 to force a new layout. After a full update (0) this raises it to 1, which still
        // passes every later updateType check.
        boolean legendVisibilityChanged = _legends.anyVisible() != showLegend;
        if (legendVisibilityChanged) {
            updateType = 1;
        }

        // Set legend position
        String legendPosition = getLegendPosition();

        // Draw legend
        _legends.visible(showLegend)
                .position(legendPosition)
                .transition(!"none".equals(effect), duration) //$NON-NLS-1$
                .setPreExecute(context.getPreExecute())
                .selector(0, context.node.selectAll("g.legend")) //$NON-NLS-1$
                .palette(0, colorPalette)
                .shape(0, "square") //$NON-NLS-1$
                .title(0, context.getDataSlotLabel("legend.title", dataSet.slot(DATASLOT_COLOR).entry())) //$NON-NLS-1$
                .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill"))) //$NON-NLS-1$
                .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize"))) //$NON-NLS-1$
                .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily"))) //$NON-NLS-1$

                .setDataSlot(0, dataSet.slot(DATASLOT_COLOR).entry());

        // max/min cell size
        MAX_CELL_SIZE = Math.max(10, getCSSSizeToPixelNumber("maxCellSize").doubleValue()); //$NON-NLS-1$
        // Example: maxCellSize 40px and minCellSize 60px give MAX 40 and MIN 40; maxCellSize 5px
        // gives MAX 10.
        MIN_CELL_SIZE = Math.max(10, Math.min(MAX_CELL_SIZE, getCSSSizeToPixelNumber("minCellSize").doubleValue())); //$NON-NLS-1$

        // Scales, axes and layout are rebuilt only for full or layout-level updates; lighter
        // updates keep the previous layout.
        if (updateType <= 1) {
            // Both scales are built from the raw rows and the slot entries, so their domains hold
            // the distinct x and y values.
            _independentScale = ScaleManager.makeCoordinateScale(originalData, xDataAccessor);
            _dependentScale = ScaleManager.makeCoordinateScale(originalData, yDataAccessor);

            // Configure Y-axis alignment preference data from css.
            boolean useLeftAxis = "left".equals(getStringProperty(Y_AXIS_PROPERTIES)); //$NON-NLS-1$

            // Configure X-axis alignment preference data from css.
            boolean useBottomAxis = "bottom".equals(getStringProperty(X_AXIS_PROPERTIES)); //$NON-NLS-1$

            // Draw the axes.
            _axes.visible(true)
                    .duration(duration)
                    .swapX(!useBottomAxis)
                    .swapY(!useLeftAxis)
                    .scale(0, _independentScale)
                    .scale(2, _dependentScale)
                    .setDataSlot(0, xDataAccessor)
                    .setDataSlot(2, yDataAccessor)
                    .useDefaultSelectors().useDefaultX1Properties(false)
                    .useDefaultY1Properties(false)
                    .setTickFormatter(0, xDataAccessor)
                    .setTickFormatter(2, yDataAccessor);

            // run the layout
            prepareLayoutComponent();
            // Registers the layout sizables; the last argument reserves space for the legend only
            // when one is visible.
            prepareLayoutSizables(_layoutComponent, false, true, true, false, _legends.anyVisible());
            boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition); //$NON-NLS-1$ //$NON-NLS-2$

            // if uniform, then don't allow staggering or rotating the labels
            boolean isUniform = ObjectConverter.toBoolean(context.getPropertyValue("cell.uniform")); //$NON-NLS-1$
            // With uniform cells, stagger and 45-degree rotation of axis labels are turned off.
            _axes.preventStaggerRotate45(isUniform);

            /*
             * If the cells are not uniform and the legends are on the right or left, lay out the legends first
             */
            if (!isUniform && isLegendLeftOrRight) {
                // Pre-compute legend size and axes sizes
                _legends.preLayout(_layoutComponent, false);
                // Without uniform cells and with a side legend, the legend is pre-laid out first
                // so its width is known before the axes take their share.
                _axes.preLayout(_layoutComponent, false, .1, .05, 0, .1, .05, 0);
            } else {
                // Otherwise the axes are pre-laid out first with the flag flipped, then the
                // legend.
                _axes.preLayout(_layoutComponent, true, .1, .05, 0, .1, .05, 0);
                _legends.preLayout(_layoutComponent, true);
            }

            // Compute layout
            _layoutComponent.layout();

            // get the new legend position from the layout... it could be different than the input provided
            legendPosition = _layoutComponent.legendPosition();

            // update the legend position
            _legends.position(legendPosition);

            /*
             * Handle Width/Height or Uniform cut and grow.
             */
            RectStruct elementRect = _layoutComponent.elementRect();
            // Domain sizes give the number of columns and rows, one cell per distinct x and y
            // value.
            int hCount = _independentScale.scale().domain().size();
            int vCount = _dependentScale.scale().domain().size();

            // Example: a 600x300 element area with 12 columns and 10 rows gives cells 50 wide and
            // 30 high, so minCellDim is 30.
            double cellWidth = elementRect.width / hCount;
            double cellHeight = elementRect.height / vCount;
            minCellDim = Math.min(cellWidth, cellHeight);

            // Uniform cells are square: both dimensions are clamped together using the smaller
            // cell side.
            if (ObjectConverter.toBoolean(context.getPropertyValue("cell.uniform"))) { //$NON-NLS-1$
                // cell.uniform
                if (minCellDim > MAX_CELL_SIZE) {
                    // Example: a 600x300 area, 5 columns, 4 rows, MAX 50: minCellDim is 75, so the
                    // width is cut by 350 to 250 and the height by 100 to 200.
                    double dxNeeded = MAX_CELL_SIZE * hCount;
                    double dyNeeded = MAX_CELL_SIZE * vCount;
                    cutCenterWidth(elementRect.width - dxNeeded);
                    cutCenterHeight(elementRect.height - dyNeeded);
                } else if (minCellDim < MIN_CELL_SIZE) {
                    // Cells too small for MIN: the area is enlarged to MIN times the column and
                    // row counts; grow helpers ignore a non-positive amount.
                    double dxNeeded = MIN_CELL_SIZE * hCount;
                    double dyNeeded = MIN_CELL_SIZE * vCount;
                    growCenterWidth(dxNeeded - elementRect.width);
                    growCenterHeight(dyNeeded - elementRect.height);
                } else {
                    // Within range, the longer side is cut to the shorter. In the 600x300, 12 by
                    // 10 example the width shrinks by 240 to 360, giving 30x30 cells.
                    if (cellWidth > cellHeight) {
                        double dxNeeded = minCellDim * hCount;
                        cutCenterWidth(elementRect.width - dxNeeded);
                    } else if (cellHeight > cellWidth) {
                        double dyNeeded = minCellDim * vCount;
                        cutCenterHeight(elementRect.height - dyNeeded);
                    }
                }
            } else {
                // not cell.uniform
                if (cellWidth > MAX_CELL_SIZE) {
                    // Non-uniform cells clamp width and height separately. At most one of cut and
                    // grow takes effect per axis because MIN never exceeds MAX.
                    double dxNeeded = MAX_CELL_SIZE * hCount;
                    cutCenterWidth(elementRect.width - dxNeeded);
                }
                if (cellWidth < MIN_CELL_SIZE) {
                    double dxNeeded = MIN_CELL_SIZE * hCount;
                    growCenterWidth(dxNeeded - elementRect.width);
                }
                if (cellHeight > MAX_CELL_SIZE) {
                    double dyNeeded = MAX_CELL_SIZE * vCount;
                    cutCenterHeight(elementRect.height - dyNeeded);
                }
                if (cellHeight < MIN_CELL_SIZE) {
                    double dyNeeded = MIN_CELL_SIZE * vCount;
                    growCenterHeight(dyNeeded - elementRect.height);
                }
            }
            // set the scale ranges from the layout bounds
            _axes.useBoundsFromLayout(_layoutComponent).setScaleRanges(0.0, 0.0, 1);

            // create the zoom scales
            zoomXScale = _independentScale.scale().copy();
            // Copies are taken after the ranges are set; resetZoom then clears any zoom state kept
            // from before this layout.
            zoomYScale = _dependentScale.scale().copy();
            resetZoom();
        }

        // Read again here because the layout block may have been skipped, in which case the
        // rectangle comes from the last layout.
        RectStruct elementRect = _layoutComponent.elementRect();

        _legends.rectangle(_layoutComponent.legendRect());

        // Background is sized to the possibly cut or grown element rectangle.
        setBackgroundProperties(elementRect, duration);

        //
        // Configure viewer zoom and pan operation
        //
        Zoom elementZoom = null;
        // Zoom mode string; the values checked below are "all", "x" and "y".
        String ops = getStringProperty("zoom"); //$NON-NLS-1$
        // Zoom is reconfigured only for updates of level 2 or less; each axis named by the mode
        // first gets its domain back from the zoom copy.
        if (updateType <= 2) {
            if (ops.equals("all") || ops.equals("x")) { //$NON-NLS-1$ //$NON-NLS-2$
                _independentScale.scale().domain((List) zoomXScale.domain());
            }
            if (ops.equals("all") || ops.equals("y")) { //$NON-NLS-1$ //$NON-NLS-2$
                _dependentScale.scale().domain((List) zoomYScale.domain());
            }
            // setup zoom
            Dim scaleExtent = null;
            // Only when cells came out below MIN is a zoom extent set. Example: MIN 30 and
            // minCellDim 10 give Dim(3, 6); minCellDim 20 gives Dim(1.5, 5) because of the floor
            // of 5.
            if (minCellDim < MIN_CELL_SIZE) {
                scaleExtent = new Dim(MIN_CELL_SIZE / minCellDim, Math.max(5, 2.0 * MIN_CELL_SIZE / minCellDim));
            }

            // Captured for the anonymous callbacks, which run later on zoom events.
            final HeatmapView self = this;
            final Zoom zoom = (Zoom) context.actions.action("zoom").get("zoom"); //$NON-NLS-1$ //$NON-NLS-2$
            // On each zoom event the callback redraws cells and axes, using the shared interval
            // component and scales configured here.
            ComponentConfiguration.configureZoom((Selection) _chart, zoom, _independentScale, _dependentScale, null, null, scaleExtent, elementRect, _zoomP, _zoomS, ops,
                    new RunFunction<SceneNode>() {
                        @Override
                        public Object run(SceneNode context, Object... args) {
                            // Re-calls the interval component on the elements group with the
                            // scales the zoom has just changed.
                            self._chart.selectAll("g.elements").call(self._intervalComponent, new Object[0]); //$NON-NLS-1$
                            self._axes.redraw(true);

                            // Registered on each zoom event under the same namespaced name
                            // "zoomend.hideLabels".
                            zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>() { //$NON-NLS-1$
                                @Override
                                public Object run(SceneNode context, Object... args) {
                                    // Only when the axes hide labels during pan or zoom: the
                                    // pending timer is cleared and restarted, so the final redraw
                                    // happens 300 ms after the last zoom end.
                                    if (self._axes.hideAnyPanZoom()) {
                                        if (self.zoomendedTimer != null) {
                                            EventQueue.clearTimeout(self.zoomendedTimer);
                                        }
                                        self.zoomendedTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable() {
                                            public void run() {
                                                // do the final redraw
                                                self.zoomendedTimer = null;
                                                // Clears the handle before the final redraw so a
                                                // later zoom end starts a new timer.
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
        // apply the initial zoom when the cells are below the minimum size
        if (minCellDim < MIN_CELL_SIZE && elementZoom != null && ops.equals("all")) { //$NON-NLS-1$
            // Scaling by ratio and translating by x*(1-ratio) keeps the element origin fixed.
            // Example: ratio 2 and x 40 give a translation of -40, and 40*2-40 is 40.
            double ratio = MIN_CELL_SIZE / minCellDim;
            elementZoom.scale(ratio);
            elementZoom.translate(new Point(elementRect.x * (1 - ratio), elementRect.y * (1 - ratio)));
            // The same translation and scale are stored in the shared zoom state arrays that
            // configureZoom receives.
            _zoomP[0] = elementRect.x * (1 - ratio);
            _zoomP[1] = elementRect.y * (1 - ratio);
            _zoomS[0] = ratio;
            _zoomS[1] = ratio;
        }

        // draw chart
        ((IntervalComponentImpl) _intervalComponent.data(_data.toArray())
                .key(originalDatumAccessor((key != null) ? key.accessor() : null))
                .independentScale(_independentScale)
                .dependentScale(_dependentScale)
                .colorPalette(colorPalette)
                .labelAccessor(originalDatumAccessor(colorDataAccessor.accessor()))
                .labelFont(FontPropertyParser.parseCSSFont(getStringProperty(LABEL_FONTSTYLE)))
                .labelContrast(getBooleanProperty("contrast.label.color")) //$NON-NLS-1$
                .labelShadow(getBooleanProperty("label.shadow")) //$NON-NLS-1$
                .valueAccessor(originalDatumAccessor(valueAccessor()))
                .setPreExecute(context.getPreExecute()))
                .labelFormatter(context.getCustomFormatterForElementLabels(colorDataAccessor))
                .itemLabel(getBooleanProperty("itemLabel")) //$NON-NLS-1$
                .borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("cell.borderWidth"))) //$NON-NLS-1$
                .borderColor(ObjectConverter.asString(context.getPropertyValue("cell.borderColor"))) //$NON-NLS-1$
                .bounds(_layoutComponent.elementRect());

        // The interval component was just given points, key, scales, palette, label settings and
        // the final element bounds; this call renders the cells with the shared transition
        // duration.
        _chart.selectAll("g.elements") //$NON-NLS-1$
                .transition()
                .duration(Integer.valueOf(duration))
                .call(_intervalComponent, new Object[0]);

        // Apply clipping to the heatmap.
        _clip.clipRect(elementRect)
                .applyTo(_chart.select(".content")) //$NON-NLS-1$
                .run((Selection) context.node.select("defs") //$NON-NLS-1$
                        .transition()
                        .duration(Integer.valueOf(duration)));

        // draw axes
        _axes.visible(true)
                .duration(duration)
                .useDefaultSelectors()
                .useDefaultX1Properties(false)
                .useDefaultY1Properties(false)
                .setTickFormatter(0, xDataAccessor)
                .setTickFormatter(2, yDataAccessor);

        // Axes are configured again and drawn on every update, not only when layout ran.
        _axes.draw();

        // draw legends
        _legends.draw();

        // Update state is reset after all drawing so the next draw starts from a clean update
        // type.
        resetUpdate();
        // Cells and legend swatches are tagged with a shared class after drawing, so elements
        // created in this pass are included.
        _chart.selectAll(".element-shape").classed("bundle-shape", true); //$NON-NLS-1$ //$NON-NLS-2$
        _chart.selectAll(".legendShape").classed("bundle-shape", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Maps the x role to the independent scale and the y role to the dependent scale; any other
     * role gives null.
     */
    public CoordinateScale getCoordinateScale(String role) {
        if ("ROLE_X1".equals(role)) { //$NON-NLS-1$
            return _independentScale;
        } else if ("ROLE_Y1".equals(role)) { //$NON-NLS-1$
            return _dependentScale;
        } else
            return null;
    }

    /**
     * Builds the value shown for a cell as its x and y values joined by a comma, such as "Mon,
     * 9am".
     */
    private SingleValueFunction<Object, Object> valueAccessor() {
        final HeatmapView self = this;
        return new SingleValueFunction<Object, Object>() {
            @Override
            public Object getValue(Object datum) {
                return self.xDataAccessor.getValue(datum) + ", " + self.yDataAccessor.getValue(datum); //$NON-NLS-1$
            }
        };
    }

    /**
     * Shrinks the chart area from the right by dx. A non-positive dx is ignored, so callers may
     * pass an unchecked difference.
     */
    private void cutCenterWidth(double dx) {
        if (dx <= 0) {
            return;
        }
        // Chart, element, top and bottom strips all narrow by dx; the right strip moves left by dx
        // to stay adjacent.
        _layoutComponent.chartRect().width -= dx;
        _layoutComponent.elementRect().width -= dx;
        _layoutComponent.topRect().width -= dx;
        _layoutComponent.bottomRect().width -= dx;
        _layoutComponent.rightRect().x -= dx;
        // A top or bottom legend narrows with the chart and a right legend moves left; a left
        // legend needs no change.
        if (_legends.anyVisible()) {
            String lp = _layoutComponent.legendPosition();
            if (lp.equals("top") || lp.equals("bottom")) { //$NON-NLS-1$ //$NON-NLS-2$
                _layoutComponent.legendRect().width -= dx;
            } else if (lp.equals("right")) { //$NON-NLS-1$
                _layoutComponent.legendRect().x -= dx;
            }
        }
    }

    /**
     * Shrinks the chart area from the bottom by dy, the vertical counterpart of cutCenterWidth.
     */
    private void cutCenterHeight(double dy) {
        if (dy <= 0) {
            return;
        }
        _layoutComponent.chartRect().height -= dy;
        _layoutComponent.elementRect().height -= dy;
        _layoutComponent.leftRect().height -= dy;
        _layoutComponent.rightRect().height -= dy;
        // Left and right strips shorten, while the bottom strip moves up to stay under the
        // elements.
        _layoutComponent.bottomRect().y -= dy;
        if (_legends.anyVisible()) {
            String lp = _layoutComponent.legendPosition();
            // A side legend shortens and a bottom legend moves up; a top legend stays put.
            if (lp.equals("left") || lp.equals("right")) { //$NON-NLS-1$ //$NON-NLS-2$
                _layoutComponent.legendRect().height -= dy;
            } else if (lp.equals("bottom")) { //$NON-NLS-1$
                _layoutComponent.legendRect().y -= dy;
            }
        }
    }

    /**
     * Mirror of cutCenterWidth that widens the area by dx, moving the right strip and a right
     * legend outward.
     */
    private void growCenterWidth(double dx) {
        if (dx <= 0) {
            return;
        }
        _layoutComponent.chartRect().width += dx;
        _layoutComponent.elementRect().width += dx;
        _layoutComponent.topRect().width += dx;
        _layoutComponent.bottomRect().width += dx;
        _layoutComponent.rightRect().x += dx;
        if (_legends.anyVisible()) {
            String lp = _layoutComponent.legendPosition();
            if (lp.equals("top") || lp.equals("bottom")) { //$NON-NLS-1$ //$NON-NLS-2$
                _layoutComponent.legendRect().width += dx;
            } else if (lp.equals("right")) { //$NON-NLS-1$
                _layoutComponent.legendRect().x += dx;
            }
        }
    }

    /**
     * Mirror of cutCenterHeight that heightens the area by dy, moving the bottom strip and a
     * bottom legend down.
     */
    private void growCenterHeight(double dy) {
        if (dy <= 0) {
            return;
        }
        _layoutComponent.chartRect().height += dy;
        _layoutComponent.elementRect().height += dy;
        _layoutComponent.leftRect().height += dy;
        _layoutComponent.rightRect().height += dy;
        _layoutComponent.bottomRect().y += dy;
        if (_legends.anyVisible()) {
            String lp = _layoutComponent.legendPosition();
            if (lp.equals("left") || lp.equals("right")) { //$NON-NLS-1$ //$NON-NLS-2$
                _layoutComponent.legendRect().height += dy;
            } else if (lp.equals("bottom")) { //$NON-NLS-1$
                _layoutComponent.legendRect().y += dy;
            }
        }
    }

    /**
     * overriding the default grouping structure to create nested groups
     * whose order is important.
     */
    @Override
    protected String[] getGroupStructure() {
        // Each "(" opens the children of the entry before it and ")" closes them. Element and
        // label groups sit in g.elements under g.content; g.content and g.axes sit in g.chart;
        // g.legends sits beside g.chart.
        return new String[] {
                "defs", "g.vizlibrary vizlibrary-heatmap", //$NON-NLS-1$ //$NON-NLS-2$
                "(",
                "rect.background chart", "g.chart", //$NON-NLS-1$ //$NON-NLS-2$
                "(",
                "g.content", //$NON-NLS-1$
                "(",
                "rect.background elements", "g.elements", //$NON-NLS-1$ //$NON-NLS-2$
                "(",
                "g.element-group", "g.element-label-group", //$NON-NLS-1$ //$NON-NLS-2$
                ")",
                ")",
                "g.axes", //$NON-NLS-1$
                "(",
                "g.axes-layout", //$NON-NLS-1$
                "g.axisTransform top", "g.axisTransform right", "g.axisTransform bottom", "g.axisTransform left", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                ")",
                ")",
                "g.legends", //$NON-NLS-1$
                "(",
                "g.legends-layout", "g.legend", //$NON-NLS-1$ //$NON-NLS-2$
                ")",
                ")"
        };
    }
}
