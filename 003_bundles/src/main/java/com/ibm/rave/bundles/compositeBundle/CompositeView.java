/*
 * Draws a composite chart in which columns and a line with optional points share one independent
 * axis, each with its own dependent axis. draw() is the entry point and needs setup() to have run
 * first, because setup() creates the line, point and label-collision components. When updateType
 * is 0, draw() rebuilds the interval, line and point data; doLayout() rebuilds the scales when it
 * is at most 1; zoom() restores zoom domains when it is at most 2. The scales built in doLayout()
 * are shared with the zoom handlers, the stagger delay, the label position function and
 * getCoordinateScale(), and saved copies of them hold the domains that zoom() restores. Label
 * collision runs on a timer set by runLabelCollisions(), and stopLabelCollisions() cancels pending
 * runs through a counter that the timer callback uses up.
 */
package com.ibm.rave.bundles.compositeBundle;

import com.ibm.rave.bundles.components.AlignAxisTicksComponent;
import com.ibm.rave.bundles.components.AxesManager;
import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.IntervalComponentImpl;
import com.ibm.rave.bundles.components.IntervalDataUtilities;
import com.ibm.rave.bundles.components.LabelCollisionComponentImpl;
import com.ibm.rave.bundles.components.LineComponentImpl;
import com.ibm.rave.bundles.components.PointComponentImpl;
import com.ibm.rave.bundles.data.LineDataUtilities;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.views.AbstractColumnView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.ClusteredCoordinateScale;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScale;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScaleDatum;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.framework.internal.TimeCoordinateScale;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * A View for the 'Composite' Bundle Library. This class extends AbstractColumnView and aggregates a line Component and
 * a column Component.
 * 
 */
public final class CompositeView extends AbstractColumnView {
	/**
	 * Draws the line series from _lineData; drawLinesAndPoints gives it null data when the display
	 * setting does not include a line, so only points remain.
	 */
	private LineComponentImpl _lineComponent;

	/**
	 * Draws the markers on the line, and also carries the line data labels, so it gets point data
	 * whenever labels are shown, even when no markers are drawn.
	 */
	private PointComponentImpl _pointComponent;

	/**
	 * Read from the "transpose" property on every draw; the interval, line and point components,
	 * the axes and the zoom axis mapping all use it.
	 */
	private boolean _transpose;

	/**
	 * Column intervals built by makeData only when updateType is 0; lighter updates reuse the same
	 * list.
	 */
	private ArrayEx<IntervalDataUtilities.IntervalData> _intervalData;

	/**
	 * Line series built from the line dataset when updateType is 0, then sorted by x after the
	 * independent scale exists if "sortX" is set.
	 */
	private ArrayEx<LineDataUtilities.LineDatum> _lineData;

	/**
	 * Points of all lines in one flat list; the data label position function finds a point's
	 * neighbours by its index in this list.
	 */
	private List<PointDataUtilities.PointDatum> _pointData;

	/**
	 * Points from getNPNPoints, drawn only when markers and labels are off but missing values are
	 * shown as gaps.
	 */
	private List<PointDataUtilities.PointDatum> _pointNPNData;

	/**
	 * Shared x scale; null when either dataset has no x slot entry, or when a numeric/time domain
	 * cannot be built from either dataset.
	 */
	CoordinateScaleImpl _independentScale;

	/**
	 * Dependent scale for the columns (axis slot 2); null when the y slot has no explicit domain
	 * and there are no interval values.
	 */
	CoordinateScaleImpl _intervalDependentScale;

	/**
	 * Dependent scale for the line and points (axis slot 3), built from the line dataset's y slot
	 * entry.
	 */
	CoordinateScaleImpl _lineDependentScale;

	/**
	 * Handle of the pending post-zoom redraw timeout; each zoomend clears it and sets a new one,
	 * so only the last one in a burst redraws.
	 */
	private Object zoomendedTimer;

	/**
	 * Reads the color field of an IntervalData; set as the column palette accessor so the palette
	 * colors the built intervals and not raw rows.
	 */
	SingleValueFunction<Object, Object> _columnColorAccessor;

	/**
	 * Copy of the independent scale taken after nice/includeZero/expansion in doLayout; zoom()
	 * writes its domain back into the live scale.
	 */
	private AbstractScale<?, ?> indepScale;

	/**
	 * Copy of the padded column dependent scale, used the same way as indepScale for the "y" zoom
	 * axis.
	 */
	private AbstractScale<?, ?> intervalScale;

	/**
	 * Copy of the padded line dependent scale, restored by zoom() for the "y2" axis.
	 */
	private AbstractScale<?, ?> lineScale;

	/**
	 * number of pixels to expand each end of the axes.
	 */
	private static final double SCALE_PADDING = 2;

	/**
	 * A label collision component used for line data labels
	 */
	protected LabelCollisionComponentImpl _labelCollisionComponent;

	/**
	 * True from the time runLabelCollisions schedules a collision timer until that timer's
	 * callback runs the collision component.
	 */
	private boolean _pendingLabelTimer;

	/**
	 * Number of scheduled collision callbacks that must skip their work; stopLabelCollisions
	 * raises it and each skipped callback lowers it by one.
	 */
	private int _cancelLabelTimers;

	// default data model DATASETS
	@InlineStringConstant
	private static final String DATASET_COLUMNDATA = "column";

	/**
	 * Line dataset of the default data model; with the simple data model both columns and lines
	 * come from DATASET_COMPOSITE instead.
	 */
	@InlineStringConstant
	private static final String DATASET_LINEDATA = "line";

	/**
	 * The column color slot drives the column palette, the column legend, the clustered sub-domain
	 * and the stacked check in doLayout.
	 */
	@InlineStringConstant
	private static final String DATASLOT_GROUP = "color";

	/**
	 * Key slot whose values become the join keys for columns, lines and points, so transitions
	 * match elements across updates.
	 */
	@InlineStringConstant
	private static final String DATASLOT_KEY = "key";

	/**
	 * Class of every drawn shape; the default actions and deselectAll select on it, and draw()
	 * also tags these shapes with "bundle-shape".
	 */
	@InlineStringConstant
	private static final String ELEMENT_SHAPE_CLASSES = "element-shape";

	@InlineStringConstant
	private static final String LINE_WITH_POINTS_SYMBOL = "lineWithPoints.symbol";

	/**
	 * Its value is compared with the three display constants below; "line_points" turns on both
	 * the line and the markers.
	 */
	@InlineStringConstant
	private static final String LINE_OR_POINTS_DISPLAY = "lineWithPoints.display";

	@InlineStringConstant
	private static final String LINE_DISPLAY = "line";

	@InlineStringConstant
	private static final String POINTS_DISPLAY = "points";

	@InlineStringConstant
	private static final String LINE_WITH_POINTS_DISPLAY = "line_points";

	@InlineStringConstant
	private static final String COLUMN_BORDER_WIDTH = "column.border.width";

	@InlineStringConstant
	private static final String COLUMN_BORDER_COLOR = "column.border.color";

	@InlineStringConstant
	private static final String LINE_WITH_POINTS_SIZE = "lineWithPoints.size";

	@InlineStringConstant
	private static final String COLOR_PALLETTE_COLUMN = "color.palette.column";

	@InlineStringConstant
	private static final String COLOR_PALLETTE_LINE = "color.palette.line";

	/**
	 * When true, the line scale takes the primary dependent axis position; requireUpdate returns 1
	 * for it so doLayout runs again.
	 */
	@InlineStringConstant
	private static final String AXIS_LINE_COLUMN_SWAP = "swapLineColumn";

	/**
	 * When true and both dependent scales exist, the tick steps of the two scales are aligned and
	 * both get the larger of the two paddings.
	 */
	@InlineStringConstant
	public static final String GRID_ALIGN_DEPENDENT_AXES = "alignAxes";

	@InlineStringConstant
	private static final String LINE_INTERPOLATE_PROPERTY = "lineWithPoints.interpolate";

	@InlineStringConstant
	private static final String LINE_MISSING_AS_GAP_PROPERTY = "lineWithPoints.showMissingAsGap";

	// for configureLegends
	@InlineStringConstant
	private static final String LEGEND_LINE_DISPLAY = "legend.line.display";

	@InlineStringConstant
	private static final String LEGEND_LINE_TITLE = "legend.line.title";

	@InlineStringConstant
	private static final String LEGEND_LINE_TITLESTYLE_FONT = "legend.line.titlestyle.font";

	@InlineStringConstant
	private static final String LEGEND_LINE_ENTRYSTYLE_FONT = "legend.line.entrystyle.font";

	@InlineStringConstant
	private static final String LEGEND_LINE_TITLESTYLE_FILL = "legend.line.titlestyle.fill";

	@InlineStringConstant
	private static final String LEGEND_LINE_TITLESTYLE_FONTSIZE = "legend.line.titlestyle.fontsize";

	@InlineStringConstant
	private static final String LEGEND_LINE_TITLESTYLE_FONTFAMILY = "legend.line.titlestyle.fontfamily";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_DISPLAY = "legend.column.display";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_TITLE = "legend.column.title";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_TITLESTYLE_FONT = "legend.column.titlestyle.font";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_ENTRYSTYLE_FONT = "legend.column.entrystyle.font";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_TITLESTYLE_FILL = "legend.column.titlestyle.fill";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_TITLESTYLE_FONTSIZE = "legend.column.titlestyle.fontsize";

	@InlineStringConstant
	private static final String LEGEND_COLUMN_TITLESTYLE_FONTFAMILY = "legend.column.titlestyle.fontfamily";

	/**
	 * Compared with the data model descriptor id; a match switches to the composite dataset and
	 * the "yLine"/"colorLine" slot names.
	 */
	private static final Object DATAMODEL_SIMPLE = "simple";

	private static final String DATASET_COMPOSITE = "composite";

	/** The object constructor. Constructs the View object */
	protected CompositeView(BundleContext context) {
		// datasetId starts as the column dataset; draw() sets it again on every call from the
		// current data model.
		super(context);

		datasetId = CompositeView.DATASET_COLUMNDATA;

		// The cast assumes the palette only passes IntervalData built by makeData.
		_columnColorAccessor = new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				IntervalDataUtilities.IntervalData intervalData = (IntervalDataUtilities.IntervalData) data;
				return intervalData.color;
			}
		};
	}

	/** Number of legends to display */
	@Override
	protected int getLegendCount() {
		// Legend 0 is the line legend and legend 1 the column legend, as configureLegends sets
		// them up.
		return 2;
	}

	@Override
	protected boolean isAxesManagerRequired() {
		// draw() and doLayout() use _axes throughout, so the axes manager must be created.
		return true;
	}

	/**
	 * This function is called just before the first rendering. It initializes the various chart components, legend,
	 * axes, palettes, data model definitions, default actions, and CSS styling definitions.
	 * 
	 * @memberof CompositeView
	 **/
	@Override
	public void setup() {
		// The base setup runs first so that context, _chart and the shared managers exist before
		// the components below are made.
		super.setup();
		registerBundleSymbols();

		/* Label Collision Definition */
		_pendingLabelTimer = false;
		// A fresh collision component has no timers, so the pending flag and the cancel count
		// start at zero.
		_cancelLabelTimers = 0;
		_labelCollisionComponent = new LabelCollisionComponentImpl();

		// Default actions are bound only to shapes inside the chart group, not to legend shapes.
		BundleUtils.setupDefaultActions(context, ".chart ." + CompositeView.ELEMENT_SHAPE_CLASSES, null);

		// line component
		_lineComponent = new LineComponentImpl();
		// Each LineDatum carries its own points list; the group accessor is the same one set on
		// the line palette, so line colors follow the series group.
		_lineComponent.pointsAccessor(new SingleValueFunction<Object, Object>() {
			public Object getValue(Object data) {
				LineDataUtilities.LineDatum ldatum = (LineDataUtilities.LineDatum) data;
				return ldatum.points;

			}
		}).groupAccessor(LineDataUtilities.GROUP_ACCESSOR);

		// POINT COMPONENT.
		// The point component is used to draw points on lines.

		_pointComponent = new PointComponentImpl();
		// Points read x and y from PointDatum, the type produced by getLineWithPoints and
		// getNPNPoints.
		_pointComponent.independentAccessor(PointDataUtilities.X_ACCESSOR).dependentAccessor(PointDataUtilities.Y_ACCESSOR);
	}

	/**
	 * Renders the View with the current configuration. This include, legends, dataModel, axes, intervalComponent and
	 * lineComponent.
	 */
	public void draw() {
		// short circuit updates that don't need to do anything.
		if (isUpdateNothing()) {
			// Updates that change nothing visible skip all work, including the label collision
			// scheduling.
			return;
		}
		preDraw("g.vizlibrary-composite");

		// get data model once during draw and use it consistently
		dataModel = context.dataModel();

		// datasetId is chosen before validateDataModel runs, so validation uses the dataset for
		// the current model.
		if (dataModel.getDescriptor().id().equals(CompositeView.DATAMODEL_SIMPLE)) {
			datasetId = CompositeView.DATASET_COMPOSITE;
		} else {
			datasetId = CompositeView.DATASET_COLUMNDATA;
		}

		// A failed validation returns before any state is changed.
		if (!this.validateDataModel("g.element-group", "g.grid", "g.axis")) {
			return;
		}

		// Rebound on each draw so the hover and deselect handlers use the current column border
		// width and color.
		setActionsWithBorder();
		// don't recompute label positioning and visibility during animation
		stopLabelCollisions();
		DataSet columnDataSet;
		DataSet lineDataSet;
		// The simple model keeps columns and lines in one dataset and tells them apart only by
		// slot names.
		if (dataModel.getDescriptor().id().equals(CompositeView.DATAMODEL_SIMPLE)) {
			columnDataSet = dataModel.dataset(CompositeView.DATASET_COMPOSITE);
			lineDataSet = dataModel.dataset(CompositeView.DATASET_COMPOSITE);
		} else {
			columnDataSet = dataModel.dataset(datasetId);
			lineDataSet = dataModel.dataset(CompositeView.DATASET_LINEDATA);
		}

		// When the x types differ, old elements, grid, axes and legends are cleared and hidden,
		// and drawing stops.
		if (!compatibleDomains(columnDataSet, lineDataSet)) {
			// Ensure we do not have junk content if the domains are different types.
			_chart.selectAll("g.element-group").selectAll("*").remove();
			_chart.selectAll("g.element-label-group").selectAll("*").remove();
			_chart.selectAll("g.grid").selectAll("*").remove();
			_chart.selectAll("g.axis").selectAll("*").remove();
			_legends.visible(false).draw();
			return;
		}

		String effect = getStringProperty("effect.name");
		// The duration comes from the effect name; a duration of 0 also turns off column
		// staggering in delayFunction.
		int duration = getEffectDuration(effect);

		this._transpose = getBooleanProperty("transpose");
		// Array copies of the dataset rows, used for building data and scales in this draw.
		final ArrayEx<Object> columnData = ObjectConverter.listToArray((List<Object>) columnDataSet.data());
		final ArrayEx<Object> lineModelData = ObjectConverter.listToArray((List<Object>) lineDataSet.data());
		boolean useLineLegend = getBooleanProperty(CompositeView.LEGEND_LINE_DISPLAY);
		boolean useColumnLegend = getBooleanProperty(CompositeView.LEGEND_COLUMN_DISPLAY);
		String legendPosition = getLegendPosition();

		DataSlotEntry columnXDataSlotEntry = columnDataSet.slot("x").entry();
		DataSlotEntry columnYDataSlotEntry = columnDataSet.slot("y").entry();
		DataSlotEntry columnColorDataSlotEntry = columnDataSet.slot(CompositeView.DATASLOT_GROUP).entry();
		// With no color slot assigned, the color slot label is taken from the y slot, so the
		// column legend title shows the measure name.
		if (columnColorDataSlotEntry == null && columnYDataSlotEntry != null) {
			columnDataSet.slot(CompositeView.DATASLOT_GROUP).overrideLabel(columnYDataSlotEntry.label());
		}
		DataSlotEntry lineXDataSlotEntry = lineDataSet.slot("x").entry();

		// line data slot mapping; the simple data model uses separate slot names for the line
		String lineYSlotName = "y";
		String lineColorSlotName = "color";

		if (dataModel.getDescriptor().id().equals(CompositeView.DATAMODEL_SIMPLE)) {
			lineYSlotName += "Line";
			lineColorSlotName += "Line";
		}
		DataSlotEntry lineYDataSlotEntry = lineDataSet.slot(lineYSlotName).entry();
		DataSlotEntry lineColorDataSlotEntry = lineDataSet.slot(lineColorSlotName).entry();
		// Same fallback as for columns: the line legend title uses the line y label when no line
		// color is assigned.
		if (lineColorDataSlotEntry == null && lineYDataSlotEntry != null) {
			lineDataSet.slot(lineColorSlotName).overrideLabel(lineYDataSlotEntry.label());
		}

		// Only a full update rebuilds intervals and lines; lighter update types reuse the data
		// already built.
		if (updateType == 0) {
			// construct the Intervals from the column data
			_intervalData = makeData(dataModel, columnData);

			// The domain checker is built from the same line rows and x entry, so buildLines
			// checks x values against the line data's own domain.
			_lineData = LineDataUtilities.buildLines(lineModelData, accessorOf(lineXDataSlotEntry),
					domainCheckerOf(lineModelData, lineXDataSlotEntry), accessorOf(lineYDataSlotEntry), accessorOf(lineColorDataSlotEntry));

			// After new data is built, deselectAll clears the selection state of existing shapes
			// so it does not carry over to the new data.
			context.actions.action("deselectAll").call(context.node.selectAll("." + CompositeView.ELEMENT_SHAPE_CLASSES));
		}

		// construct the column palette. The dependent variable
		// determines color. If none was set, we provide it.
		Palette columnColorPalette = getPalette(CompositeView.COLOR_PALLETTE_COLUMN);
		// The palette's categories come from the color slot, while the accessor reads the color
		// stored on each interval.
		columnColorPalette.setData(columnDataSet, CompositeView.DATASLOT_GROUP);

		columnColorPalette.setAccessor(_columnColorAccessor);
		columnColorPalette.setNullColor(getStringProperty("color.null"));

		boolean swap = getBooleanProperty(CompositeView.AXIS_LINE_COLUMN_SWAP);

		// Configure line palette. The group series will be setup here.
		Palette lineColorPalette = getPalette(CompositeView.COLOR_PALLETTE_LINE);
		lineColorPalette.setData(lineDataSet, lineColorSlotName);

		lineColorPalette.setAccessor(LineDataUtilities.GROUP_ACCESSOR);

		String drawLineOrPoints = getStringProperty(CompositeView.LINE_OR_POINTS_DISPLAY);

		// For example "points" gives drawPoints true and drawLine false, "line" the reverse,
		// "line_points" both, and any other value neither.
		boolean drawPoints = CompositeView.LINE_WITH_POINTS_DISPLAY.equals(drawLineOrPoints)
				|| CompositeView.POINTS_DISPLAY.equals(drawLineOrPoints);

		boolean drawLine = CompositeView.LINE_WITH_POINTS_DISPLAY.equals(drawLineOrPoints)
				|| CompositeView.LINE_DISPLAY.equals(drawLineOrPoints);

		// Initialize legend displays, palettes and data slot labels.
		configureLegends(effect, duration, useLineLegend, useColumnLegend, legendPosition, columnColorDataSlotEntry,
				lineColorDataSlotEntry, columnColorPalette, lineColorPalette, drawPoints);

		doLayout(columnDataSet, lineDataSet, duration, lineModelData, columnXDataSlotEntry, columnYDataSlotEntry,
				lineXDataSlotEntry, lineYDataSlotEntry, swap);

		// Order the line points in the x-axis value.
		if (updateType == 0 && _independentScale != null && getBooleanProperty("sortX")) {
			LineDataUtilities.sortLines(_lineData, _independentScale);
		}

		if (updateType == 0) {
			// This converts the line data into an array of point data
			_pointData = LineDataUtilities.getLineWithPoints(_lineData);
			_pointNPNData = LineDataUtilities.getNPNPoints(_lineData);
		}

		RectStruct elementRect = this._layoutComponent.elementRect();

		// Update the clip path for .content1 and .content2
		_clip.clipRect(elementRect).applyTo(_chart.select(".content1")).run((Selection) context.node.select("defs"));
		_clip.clipRect(elementRect).applyTo(_chart.select(".content2")).run((Selection) context.node.select("defs"));

		// Update chart background size to be the same as the elementRect.
		_chart.select("rect.background.elements").attr("x", Double.valueOf(elementRect.x)).attr("y", Double.valueOf(elementRect.y))
				.attr("width", Double.valueOf(elementRect.width)).attr("height", Double.valueOf(elementRect.height));

		// The legend rectangle comes from the layout computed in doLayout.
		this._legends.rectangle(_layoutComponent.legendRect());

		setBackgroundProperties(elementRect, duration);
		// Column data labels use the column color entry; line labels are set separately in
		// drawLinesAndPoints.
		configureDataLabels(columnDataSet, columnColorDataSlotEntry);
		drawLinesAndPoints(columnDataSet, lineDataSet, effect, duration, lineColorDataSlotEntry, lineColorSlotName, columnColorPalette,
				lineColorPalette, drawPoints, drawLine, elementRect);
		drawAxes(duration, columnXDataSlotEntry, columnYDataSlotEntry, lineYDataSlotEntry);
		this._legends.draw();

		// Zoom is set up after the components are drawn, since its callback redraws them with the
		// restored scale domains.
		zoom(swap, elementRect);
		// The same stagger delay is passed so the collision timer can wait longer when columns
		// appear one after another.
		runLabelCollisions(this._chart, elementRect, duration, delayFunction(duration, _independentScale));
		resetUpdate();

		_chart.selectAll(".element-shape").classed("bundle-shape", true);

		_chart.selectAll(".legendShape").classed("bundle-shape", true);
	}

	/**
	 * Helper function to draw and configure axes.
	 */
	private void drawAxes(int duration, DataSlotEntry columnXDataSlotEntry, DataSlotEntry columnYDataSlotEntry,
			DataSlotEntry lineYDataSlotEntry) {
		// "Stacked100" shows axis slot 2 in percent with zero decimals; any other handling uses
		// plain formatting.
		boolean stacked100 = "Stacked100".equals(getStringProperty("data.handling"));
		// A subdomain division from the y slot becomes the tick magnitude of the matching
		// dependent axis; null leaves it unset.
		final Number subDomainDivisionColumn = columnYDataSlotEntry.subDomainDivision();
		final Double scaleDivisionColumn = subDomainDivisionColumn == null ? null : ObjectConverter.toDouble(subDomainDivisionColumn);
		final Number subDomainDivisionLine = lineYDataSlotEntry.subDomainDivision();
		final Double scaleDivisionLine = subDomainDivisionLine == null ? null : ObjectConverter.toDouble(subDomainDivisionLine);

		// Axis slot 0 is formatted from both column x and y entries, slot 2 from the column y
		// entry and slot 3 from the line y entry.
		_axes.visible(true).duration(duration).useDefaultSelectors().useDefaultX1Properties(true).useDefaultY1Properties(true)
				.useDefaultY2Properties(true).scaleTickMagnitude(2, scaleDivisionColumn)
				.scaleTickMagnitude(3, scaleDivisionLine).setTickFormatterList(0, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] { columnXDataSlotEntry, columnYDataSlotEntry }), "none", null)
				.setTickFormatterList(2, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] { columnYDataSlotEntry }), stacked100 ? "percent" : "none", stacked100 ? AxesManager.percentFormat(0) : null).setTickFormatter(3, lineYDataSlotEntry);

		_axes.draw();
	}

	/**
	 * Helper function to calculate layout and configure axis.
	 */
	private void doLayout(final DataSet columnDataSet, final DataSet lineDataSet, int duration,
			final ArrayEx<Object> lineModelData, DataSlotEntry columnXDataSlotEntry, DataSlotEntry columnYDataSlotEntry,
			DataSlotEntry lineXDataSlotEntry, DataSlotEntry lineYDataSlotEntry, boolean swap) {
		// Scales and layout are rebuilt only for update types 0 and 1; higher types reuse the
		// scales from the last layout.
		if (updateType <= 1) {
			_independentScale = makeIndependentScale(columnDataSet, lineDataSet);
			_intervalDependentScale = makeIntervalDependentScale(columnDataSet.slot("y").entry(), _intervalData);
			// The line dependent scale is built from the raw line rows and the line y slot entry,
			// not from _lineData.
			_lineDependentScale = ScaleManager.makeCoordinateScale(lineModelData, lineYDataSlotEntry);

			final Number subDomainDivisionColumn = columnYDataSlotEntry.subDomainDivision();
			final Double scaleDivisionColumn = subDomainDivisionColumn == null ? null : ObjectConverter.toDouble(subDomainDivisionColumn);
			final Number subDomainDivisionLine = lineYDataSlotEntry.subDomainDivision();
			final Double scaleDivisionLine = subDomainDivisionLine == null ? null : ObjectConverter.toDouble(subDomainDivisionLine);

			// swapY is swap XOR transpose; for example swap true and transpose true gives false,
			// and only one of them true gives true.
			this._axes.visible(true).duration(duration).transpose(_transpose).swapY(swap ^ _transpose)
					.scale(0, _independentScale).scale(2, _intervalDependentScale)
					.scale(3, _lineDependentScale)
					.scaleTickMagnitude(2, scaleDivisionColumn)
					.scaleTickMagnitude(3, scaleDivisionLine)
					.setDataSlot(0, new ArrayEx<DataSlotEntry>(new DataSlotEntry[] { columnXDataSlotEntry, lineXDataSlotEntry }))
					.setDataSlot(2, columnYDataSlotEntry)
					.setDataSlot(3, lineYDataSlotEntry).useDefaultSelectors()
					.useDefaultX1Properties(true).useDefaultY1Properties(true).useDefaultY2Properties(true);

			this.prepareLayoutComponent();

			// Sizables are prepared with the current legend visibility, so hidden legends take no
			// layout space.
			this.prepareLayoutSizables(this._layoutComponent, false, true, true, true, this._legends.anyVisible());

			String legendPosition = this._layoutComponent.legendPosition();
			boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition);

			// Left or right legends are pre-laid out before the axes, and top or bottom legends
			// after them, with the boolean flag set to match each case.
			if (isLegendLeftOrRight) {
				this._legends.preLayout(this._layoutComponent, false);
				this._axes.preLayout(this._layoutComponent, false, 0.1, 0.05, 0, 0.1, 0, 0);
			} else {
				this._axes.preLayout(this._layoutComponent, true, 0.1, 0.05, 0, 0.1, 0, 0);
				this._legends.preLayout(this._layoutComponent, true);
			}

			this._layoutComponent.layout();
			this._legends.position(legendPosition);
			// Independent ranges get the 0.1/0.05 insets and dependent ranges only 0.1, applied
			// within the bounds from the layout.
			this._axes.useBoundsFromLayout(this._layoutComponent).setIndependentScaleRanges(0.1, 0.05, 0).setDependentScaleRanges(0.1, 0.0, 0);

			if (_independentScale != null) {
				// Columns of "column.size" pixels, for example 20, expand the x scale by 20/2 + 1
				// = 11 pixels at each end so edge columns are not cut off.
				double csize = getCSSSizeToPixelNumber("column.size");
				_independentScale.setWidth(csize);
				_independentScale.applyWidth(getBooleanProperty("column.applysize"));
				_independentScale.expandZeroExtent(false);
				_independentScale.expandPixels(csize / 2 + 1, false);
				if (getBooleanProperty("axis.x.scale.nice")) {
					_independentScale.nice();
				}
				if (getBooleanProperty("axis.x.scale.includeZero")) {
					_independentScale.includeZero();
				}

				// The copy is taken after nice and includeZero, so a zoom reset returns to this
				// adjusted domain.
				indepScale = _independentScale.scale().copy();
			}
			double intervalDomainmax = 0.0;
			if (_intervalDependentScale != null) {
				// get the maximum value in the domain for padding
				intervalDomainmax = ObjectConverter.toDouble(_intervalDependentScale.scale().domain().get(1));
				if (getBooleanProperty("axis.y.scale.includeZero")) {
					_intervalDependentScale.includeZero();
				}
				_intervalDependentScale.expandZeroExtent(true);
				if (getBooleanProperty("axis.y.scale.nice")) {
					_intervalDependentScale.nice(scaleDivisionColumn);
				}
			}
			double lineDomainmax = 0.0;
			if (_lineDependentScale != null) {
				// Same raw-maximum capture for the line scale, used below to measure the space
				// rounding has already added.
				lineDomainmax = ObjectConverter.toDouble(_lineDependentScale.scale().domain().get(1));
				if (getBooleanProperty("axis.y2.scale.includeZero")) {
					_lineDependentScale.includeZero();
				}
				_lineDependentScale.expandZeroExtent(true);
				if (getBooleanProperty("axis.y2.scale.nice")) {
					_lineDependentScale.nice(scaleDivisionLine);
				}
			}
			// Pad the dependent axes. There is separate padding for the columns, lines, and data
			// labels as data label height can be variable.
			boolean isLineOnly = "line".equals(getStringProperty("lineWithPoints.display"));
			// pad enough to cover points
			double linePadding = isLineOnly ? SCALE_PADDING : Math.max(SCALE_PADDING,
					SCALE_PADDING + Math.sqrt(getCSSSizeToPixelNumber("lineWithPoints.size")));
			double intervalPadding = SCALE_PADDING;
			// With data labels on, padding becomes 20 pixels minus the space rounding already
			// added: a nice max of 100 over a data max of 90 at 2 px per unit gives 20 - 20 = 0.
			if (getBooleanProperty("data.label.display")) {
				if (_lineDependentScale != null) {
					List<?> lineNiceScaleDomain = _lineDependentScale.scale().domain();
					List<?> lineRange = _lineDependentScale.scale().range();
					// Get the pixels per unit of change for the dependent scale
					double pixelPerUnit = Math.abs(ObjectConverter.toDouble(lineRange.get(1)) - ObjectConverter.toDouble(lineRange.get(0)))
							/ Math.abs(ObjectConverter.toDouble(lineNiceScaleDomain.get(1)) - ObjectConverter.toDouble(lineNiceScaleDomain.get(0)));

					// Get the left over space and add it to padding
					double padding = 10 + 10;
					linePadding = padding - Math.abs(ObjectConverter.toDouble(lineNiceScaleDomain.get(1)) - lineDomainmax) * pixelPerUnit;
				}
				DataSlotEntry columnColorDataSlotEntry = columnDataSet.slot(CompositeView.DATASLOT_GROUP).entry();
				String dataHandling = getStringProperty("data.handling");
				// Stacked columns with a color slot get no label padding, so intervalPadding stays
				// at the 2-pixel base.
				boolean isStacked = (columnColorDataSlotEntry != null) && ("Stacked".equals(dataHandling) || "Stacked100".equals(dataHandling));
				if (_intervalDependentScale != null && !isStacked) {
					List<?> intervalNiceScaleDomain = _intervalDependentScale.scale().domain();
					List<?> intervalRange = _intervalDependentScale.scale().range();
					// Dependent scale length in pixels (may be either vertical or horizontal)
					double dependentScaleLengthPx = Math.abs(ObjectConverter.toDouble(intervalRange.get(1))
							- ObjectConverter.toDouble(intervalRange.get(0)));
					// Get the pixels per unit of change for the dependent scale
					double intervalPixelPerUnit = dependentScaleLengthPx
							/ Math.abs(ObjectConverter.toDouble(intervalNiceScaleDomain.get(1)) - ObjectConverter.toDouble(intervalNiceScaleDomain.get(0)));

					// Get the left over space and add it to padding
					int paddingNeeded = 10 + 10;
					if (_transpose) {
						// For transposed charts, decrease the padding when the label text
						// is less than 1/4 of the dependent scale length
						int textDimAccordingToFontSize = 12;
						// The label width is estimated as 12 pixels per character of the maximum's
						// text; a 4-character value gives 48 pixels, used only when that is under
						// a quarter of the axis length.
						if (ObjectConverter.toString(intervalDomainmax).length() * textDimAccordingToFontSize < dependentScaleLengthPx / 4) {
							paddingNeeded = ObjectConverter.toString(intervalDomainmax).length() * textDimAccordingToFontSize;
						}
					}
					intervalPadding = paddingNeeded - Math.abs(ObjectConverter.toDouble(intervalNiceScaleDomain.get(1)) - intervalDomainmax)
							* intervalPixelPerUnit;

				}

			}
			// Check if axes should be aligned together:
			// - Both dependent axes are defined and
			// - alignAxes is true.
			if (_intervalDependentScale != null && _lineDependentScale != null && getBooleanProperty(CompositeView.GRID_ALIGN_DEPENDENT_AXES)) {
				// Alignment changes the scale domains before the paddings below are applied.
				AlignAxisTicksComponent.alignAxisScales(_intervalDependentScale, _lineDependentScale);
			}

			// Matching or aligned domains get the same padding on both scales, so their tick
			// positions stay level after expansion.
			if (isSameDomain() || getBooleanProperty(CompositeView.GRID_ALIGN_DEPENDENT_AXES)) {
				if (_intervalDependentScale != null) {
					_intervalDependentScale.expandPixels(Math.max(linePadding, intervalPadding), true);
				}
				if (_lineDependentScale != null) {
					_lineDependentScale.expandPixels(Math.max(linePadding, intervalPadding), true);
				}
			} else {
				if (_intervalDependentScale != null) {
					_intervalDependentScale.expandPixels(intervalPadding, true);

				}
				if (_lineDependentScale != null) {
					_lineDependentScale.expandPixels(linePadding, true);
				}
			}

			if (_intervalDependentScale != null) {
				// The padded domains are saved so that zoom() can restore exactly this view.
				intervalScale = _intervalDependentScale.scale().copy();
			}
			if (_lineDependentScale != null) {
				lineScale = _lineDependentScale.scale().copy();
			}
			// After new scales replace the old ones, resetZoom is called before zoom() sets up
			// zooming against them.
			resetZoom();
		}
	}

	/**
	 * Determine if the two dependent scales should be aligned.
	 */
	private boolean isSameDomain() {
		if (_intervalDependentScale != null && _lineDependentScale != null) {
			List<?> y1Domain = _intervalDependentScale.scale().domain();
			// Minimums are floored and maximums ceiled before comparing, so domains 0.2..9.6 and
			// 0..10 both become 0..10 and count as the same.
			double y1Min = Math.floor(ObjectConverter.toDouble(y1Domain.get(0)));
			double y1Max = Math.ceil(ObjectConverter.toDouble(y1Domain.get(1)));
			List<?> y2Domain = _lineDependentScale.scale().domain();
			double y2Min = Math.floor(ObjectConverter.toDouble(y2Domain.get(0)));
			double y2Max = Math.ceil(ObjectConverter.toDouble(y2Domain.get(1)));
			// The less-than/greater-than pair makes a coordinate count as different only when one
			// value is strictly on either side of the other.
			boolean minDifferent = y1Min < y2Min || y1Min > y2Min;
			boolean maxDifferent = y1Max < y2Max || y1Max > y2Max;

			return (!minDifferent && !maxDifferent);
		}
		// With either scale missing there is nothing to align, so the domains count as different.
		return false;
	}

	/**
	 * Helper function to configure zoom behavior
	 */
	private void zoom(boolean swap, final RectStruct elementRect) {

		// Update types 0 to 2 reapply zoom; each listed axis has its saved domain written back,
		// clearing any previous zoom on that axis.
		if (updateType <= 2) { // zoom
			String ops = getStringProperty("zoom");
			// "all" restores every scale; "x", "y" and "y2" restore only the independent, column
			// or line scale.
			if (_independentScale != null && (ops.equals("all") || ops.equals("x"))) {
				_independentScale.scale().domain((List) indepScale.domain());
			}

			if (_intervalDependentScale != null && (ops.equals("all") || ops.equals("y"))) {
				_intervalDependentScale.scale().domain((List) intervalScale.domain());
			}

			if (_lineDependentScale != null && (ops.equals("all") || ops.equals("y2"))) {
				_lineDependentScale.scale().domain((List) lineScale.domain());
			}

			// setup the zooming
			final CoordinateScaleImpl xScale;
			final CoordinateScaleImpl x2Scale;
			final CoordinateScaleImpl yScale;
			final CoordinateScaleImpl y2Scale;

			// Transposed, the independent scale is on screen y and the dependent scales share x
			// and x2, with swap putting the line scale on primary x.
			if (_transpose) {
				xScale = swap ? _lineDependentScale : _intervalDependentScale;
				x2Scale = swap ? _intervalDependentScale : _lineDependentScale;
				yScale = _independentScale;
				y2Scale = null;

			} else {
				xScale = _independentScale;
				x2Scale = null;
				yScale = swap ? _lineDependentScale : _intervalDependentScale;
				y2Scale = swap ? _intervalDependentScale : _lineDependentScale;
			}

			// temporary var to pass into runfunction
			final CompositeView self = this;

			Zoom zoom = (Zoom) context.actions.action("zoom").get("zoom");
			ComponentConfiguration.configureZoom((Selection) _chart, zoom, xScale, yScale, x2Scale, y2Scale, null, elementRect,
					_zoomP, _zoomS, convertZoomOps(swap), new RunFunction<SceneNode>() {
						public Object run(SceneNode context, Object... arguments) {
							self._chart.selectAll("g.element-column").call(self._intervalComponent);
							self._chart.selectAll("g.element-line").call(self._lineComponent);

							if (self._pointComponent != null) {
								self._chart.selectAll("g.element-point").call(self._pointComponent);
							}
							self._axes.redraw(true);
							self._chart.call(self._labelCollisionComponent);

							return self._chart;
						}
					});

			// redraw the axes and labels once zooming is done.
			zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>() {
				public Object run(SceneNode context, Object... arguments) {
					// Only when the axes hid something during pan or zoom is a redraw scheduled;
					// each new zoomend cancels the earlier timeout, so the redraw runs 300 ms
					// after the last one.
					if (self._axes.hideAnyPanZoom()) {
						if (self.zoomendedTimer != null) {
							EventQueue.clearTimeout(self.zoomendedTimer);
						}
						self.zoomendedTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable() {
							@Override
							public void run() {
								self.zoomendedTimer = null;
								self._axes.redraw(false);
								self._chart.call(self._labelCollisionComponent);
							}
						}, 300);
					}
					return null;
				}
			});
		}
	}

	/**
	 * Helper function to draw lines and points.
	 */
	private void drawLinesAndPoints(final DataSet columnDataSet, final DataSet lineDataSet, String effect, int duration,
			DataSlotEntry lineColorDataSlotEntry, String lineColorSlotName, Palette columnColorPalette,
			Palette lineColorPalette, boolean drawPoints, boolean drawLine, RectStruct elementRect) {
		((IntervalComponentImpl) _intervalComponent.data(_intervalData.toArray())
				.key(originalDatumAccessor(accessorOf(columnDataSet.slot(CompositeView.DATASLOT_KEY).entry())))
				.independentScale(_independentScale).dependentScale(_intervalDependentScale).transpose(_transpose)
				.colorPalette(columnColorPalette)
				.delay(delayFunction(duration, _independentScale)).setPreExecute(context.getPreExecute()))
				.borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("column.borderWidth")))
				.borderColor(ObjectConverter.asString(context.getPropertyValue("column.borderColor"))).bounds(this._layoutComponent.elementRect());

		// The named transition runs over the effect duration, so a duration of 0 applies the
		// changes at once.
		this._chart.selectAll("g.element-column").transition("transition").duration(Integer.valueOf(duration))
				.call(this._intervalComponent);

		// Lines and points share this key entry, so each line's points keep their keys across
		// updates.
		final DataSlotEntry lineKeyDataSlotEntry = lineDataSet.slot(CompositeView.DATASLOT_KEY).entry();

		if (drawLine) { // Line with Points
			_lineComponent.data(_lineData.toArray());
		} else { // Points only
			_lineComponent.data(null);
		}

		boolean showMissingAsGap = getBooleanProperty(CompositeView.LINE_MISSING_AS_GAP_PROPERTY);
		(((LineComponentImpl) _lineComponent.key(originalDatumAccessor(accessorOf(lineKeyDataSlotEntry))).independentScale(_independentScale)
				.dependentScale(_lineDependentScale).transpose(_transpose).colorPalette(lineColorPalette).effect(effect)
				.showMissingAsGap(showMissingAsGap)
				.setPreExecute(context.getPreExecute()))).interpolate(getStringProperty(CompositeView.LINE_INTERPOLATE_PROPERTY));
		_chart.selectAll("g.element-line").transition("transition").duration(Integer.valueOf(duration)).call(this._lineComponent);

		// Labels live on the point component, so point data is given whenever labels show;
		// otherwise only gap markers, or nothing when gaps are off.
		if (drawPoints || isShowDataLabels()) {
			_pointComponent.data(_pointData.toArray());
		} else {
			_pointComponent.data(showMissingAsGap ? _pointNPNData.toArray() : null);
		}

		// Label settings are applied before the point component is called below, so they take
		// effect in this draw.
		configureLineDataLabels(lineDataSet);

		// color palette for the points should conform to the assigned series color of the group
		Palette pointsColorPalette = getPalette(CompositeView.COLOR_PALLETTE_LINE);
		pointsColorPalette.setData(lineDataSet, lineColorSlotName);
		// The points palette reads the color slot from each point's original row, so a marker gets
		// the color of its line series.
		pointsColorPalette.setAccessor(originalDatumAccessor(accessorOf(lineColorDataSlotEntry)));

		(((PointComponentImpl) _pointComponent.key(originalDatumAccessor(accessorOf(lineKeyDataSlotEntry))).bounds(elementRect).independentScale(_independentScale)
				.dependentScale(_lineDependentScale)
				.colorPalette(pointsColorPalette).labelContrast(getBooleanProperty("contrast.label.color")).labelShadow(getBooleanProperty("label.shadow")).transpose(_transpose).effect(effect)
				.setPreExecute(context.getPreExecute())))
				.defaultSize(
						getCSSSizeToPixelNumber(CompositeView.LINE_WITH_POINTS_SIZE))
				.symbol(drawPoints ? getStringProperty(CompositeView.LINE_WITH_POINTS_SYMBOL) : null).itemOverlap(false);

		_chart.selectAll("g.element-point").transition("transition").duration(Integer.valueOf(duration))
				.call(this._pointComponent);
	}

	/**
	 * Helper function to configureLegends.
	 */
	private void configureLegends(String effect, int duration, boolean useLineLegend, boolean useColumnLegend,
			String legendPosition, DataSlotEntry columnColorDataSlotEntry, DataSlotEntry lineColorDataSlotEntry,
			Palette columnColorPalette, Palette lineColorPalette, boolean drawPoints) {

		String lineTitleString = ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_LINE_TITLESTYLE_FONT));
		// Each font is applied only when its property has a value.
		if (lineTitleString != null) {
			_legends.titleFont(0, lineTitleString);
		}

		String lineEntryString = ObjectConverter.asString((context.getPropertyValue(CompositeView.LEGEND_LINE_ENTRYSTYLE_FONT)));
		if (lineEntryString != null) {
			_legends.entryFont(0, lineEntryString);
		}

		String columnTitleString = ObjectConverter.asString((context.getPropertyValue(CompositeView.LEGEND_COLUMN_TITLESTYLE_FONT)));
		if (columnTitleString != null) {
			_legends.titleFont(1, columnTitleString);
		}

		String columnEntryString = ObjectConverter.asString((context.getPropertyValue(CompositeView.LEGEND_COLUMN_ENTRYSTYLE_FONT)));
		if (columnEntryString != null) {
			_legends.entryFont(1, columnEntryString);
		}

		// Legend 0 shows line series with the marker symbol, or "compositeViewLegendLineSymbol"
		// when markers are off; legend 1 shows column colors as squares.
		_legends.position(legendPosition).transition(!"none".equals(effect), duration).setPreExecute(context.getPreExecute()).visible(0, useLineLegend).selector(0, context.node.selectAll("g.legend.line")).palette(0, lineColorPalette)
				.shape(0, drawPoints ? getStringProperty(CompositeView.LINE_WITH_POINTS_SYMBOL) : "compositeViewLegendLineSymbol")
				.title(0, context.getDataSlotLabel(CompositeView.LEGEND_LINE_TITLE, lineColorDataSlotEntry))
				.titleFill(0, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_LINE_TITLESTYLE_FILL))).titleFontSize(0, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_LINE_TITLESTYLE_FONTSIZE)))
				.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_LINE_TITLESTYLE_FONTFAMILY))).setDataSlot(0, lineColorDataSlotEntry).visible(1, useColumnLegend)
				.selector(1, context.node.selectAll("g.legend.column")).palette(1, columnColorPalette).shape(1, "square").title(1, context.getDataSlotLabel(CompositeView.LEGEND_COLUMN_TITLE, columnColorDataSlotEntry))
				.titleFill(1, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_COLUMN_TITLESTYLE_FILL))).titleFontSize(1, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_COLUMN_TITLESTYLE_FONTSIZE)))
				.titleFontFamily(1, ObjectConverter.asString(context.getPropertyValue(CompositeView.LEGEND_COLUMN_TITLESTYLE_FONTFAMILY))).setDataSlot(1, columnColorDataSlotEntry);
	}

	/**
	 * Checks if the two data models are compatible.
	 * 
	 * @return true if so
	 */
	private boolean compatibleDomains(final DataSet columnDataSet, final DataSet lineDataSet) {
		DataSlotEntry columnDataSlotEntry = columnDataSet.slot("x").entry();
		DataSlotEntry lineDataSlotEntry = lineDataSet.slot("x").entry();
		// When either x slot is unassigned there is nothing to compare, so the datasets count as
		// compatible.
		if (columnDataSlotEntry != null && lineDataSlotEntry != null && !columnDataSlotEntry.type().equals(lineDataSlotEntry.type())) {
			Library.logError(101, "The column bundle X accessors must be the same type");
			return false;
		}
		return true;
	}

	/**
	 * Helper function to create scales for drawing line and column charts.
	 * 
	 * @private
	 * @param columnDataSet
	 *            the dataset for the column component
	 * @param lineDataSet
	 *            the dataset for the line component
	 * @return a coordinate scale for the independent axis
	 */
	private CoordinateScaleImpl makeIndependentScale(final DataSet columnDataSet, final DataSet lineDataSet) {
		final ArrayEx<Object> columnData = ObjectConverter.listToArray((List<Object>) columnDataSet.data());
		final ArrayEx<Object> lineData = ObjectConverter.listToArray((List<Object>) lineDataSet.data());
		DataSlotEntry columnXAccessor = columnDataSet.slot("x").entry();
		final DataSlotEntry lineXAccessor = lineDataSet.slot("x").entry();

		// A shared axis needs x from both datasets; with either one missing, no independent scale
		// is built.
		if (columnXAccessor == null || lineXAccessor == null) {
			return null;
		}

		CoordinateScaleImpl columnScale = ScaleManager.makeCoordinateScale(columnData, columnXAccessor);
		final CoordinateScaleImpl lineScale = ScaleManager.makeCoordinateScale(lineData, lineXAccessor);

		CoordinateScaleImpl result;
		boolean isClustered = "Clustered".equals(getStringProperty("data.handling"));
		// The ordinal path is used for clustered handling or when the column x is a string,
		// whatever the line x type is.
		if (isClustered || "string".equals(columnXAccessor.type())) {
			final ArrayEx<Object> intervalDomain = ObjectConverter.listToArray(ScaleManager.ordinalDomain(columnData, columnXAccessor));
			final ArrayEx<Object> lineDomain = ObjectConverter.listToArray(ScaleManager.ordinalDomain(lineData, lineXAccessor));
			final ArrayEx<Object> uniqueValues = new ArrayEx<Object>();
			final ES6Map<Object, OrdinalCoordinateScaleDatum> originalDomainMap = ES6Map.create();
			// The unique values keep first-seen order, column values before line values, and nulls
			// are skipped: columns A, B and lines B, C give A, B, C.
			if (intervalDomain != null) {
				for (final Object v : intervalDomain) {
					if (v != null) {
						OrdinalCoordinateScaleDatum datum = originalDomainMap.get(v);
						if (datum == null) {
							uniqueValues.add(v);
							datum = originalDomainMap.set(v, new OrdinalCoordinateScaleDatum(v));
						}
					}
				}
			}

			if (lineDomain != null) {
				for (final Object v : lineDomain) {
					if (v != null) {
						OrdinalCoordinateScaleDatum datum = originalDomainMap.get(v);
						if (datum == null) {
							uniqueValues.add(v);
							datum = originalDomainMap.set(v, new OrdinalCoordinateScaleDatum(v));
						}
					}
				}
			}

			// Each domain entry collects the rows from both datasets with its x value; rows with
			// an x not in the domain are left out.
			for (final Object item : columnData) {
				final Object key = columnXAccessor.getValue(item);
				OrdinalCoordinateScaleDatum datum = originalDomainMap.get(key);
				if (datum != null) {
					datum.push(item);
				}
			}

			for (final Object item : lineData) {
				final Object key = lineXAccessor.getValue(item);
				OrdinalCoordinateScaleDatum datum = originalDomainMap.get(key);
				if (datum != null) {
					datum.push(item);
				}
			}

			final ArrayEx<OrdinalCoordinateScaleDatum> originalDomain = new ArrayEx<OrdinalCoordinateScaleDatum>();

			for (Object d : uniqueValues) {
				originalDomain.add(originalDomainMap.get(d));
			}

			// Clustered scales get a second domain of column color values, which splits each x
			// category into sub-positions.
			if (isClustered) {
				DataSlotEntry colorAccessor = columnDataSet.slot(CompositeView.DATASLOT_GROUP).entry();
				ArrayEx<List<Object>> domains = new ArrayEx<List<Object>>();
				domains.add(uniqueValues);
				domains.add(ScaleManager.ordinalDomain(columnData, colorAccessor));
				result = ClusteredCoordinateScale.create(domains, originalDomain);
			} else {
				result = OrdinalCoordinateScale.create(uniqueValues, originalDomain);
			}
		} else {
			// Determine the combined independent domain of the two CoordinateScales, if available
			final List<?> intervalDomain = columnScale.scale().domain();
			final List<?> lineDomain = lineScale.scale().domain();
			// Both domains empty means no scale at all.
			if (intervalDomain.size() == 0 && lineDomain == null) {
				// could return 0..1 with no data
				return null;
			} else {
				ArrayEx<Object> domain;
				if (intervalDomain.size() == 0 && lineDomain != null) {
					domain = ObjectConverter.listToArray((List<Object>) lineDomain);
				} else if (lineDomain == null && intervalDomain.size() > 0) {
					domain = ObjectConverter.listToArray((List<Object>) intervalDomain);
				} else {
					// domain have elements
					domain = new ArrayEx<Object>(Rave.min(new ArrayEx<Object>(intervalDomain.get(0), lineDomain.get(0))), Rave.max(new ArrayEx<Object>(
							intervalDomain.get(1), lineDomain.get(1))));
				}

				// The line x type picks linear or time. compatibleDomains already reported
				// mismatched x types, and drawing stops when they differ.
				String type = lineXAccessor.type();
				if ("numeric".equals(type)) {
					result = LinearCoordinateScale.create(domain);
				} else { // time
					result = TimeCoordinateScale.create(domain);
				}
			}
		}

		if (result != null) {
			// Labels for ordinal entries come from the datum key, so they stay the same while the
			// grouped rows change.
			result.originalDomainLabelAccessor(new ValueFunction<Object, String>() {
				@SwiftMethodOverload(skipParameters = 1)
				public String getValue(Object context, Object data, int index, int groupIndex) {
					// To ensure consistency of keys for transitions, use the domain value as the key instead
					// of the data values.
					final Object key = ((OrdinalCoordinateScaleDatum) data).key();
					return ObjectConverter.toString(key);
				}
			});
		}
		return result;
	}

	/**
	 * Helper function to create dependent scale for interval component.
	 * 
	 * @param columnYDataSlotEntry
	 *            the dataslot entry for the dependent column y axis
	 * 
	 * @return a new coordinate scale for the axis.
	 */
	private CoordinateScaleImpl makeIntervalDependentScale(final DataSlotEntry columnYDataSlotEntry, final List<IntervalDataUtilities.IntervalData> data) {

		// check if y slot contains a property for dataPoints
		List<Object> domain = columnYDataSlotEntry.domain();
		// An explicit domain on the y slot is used as given, without looking at the interval
		// values.
		if (domain != null) {
			return LinearCoordinateScale.create(domain);
		}

		// Per interval the top is max(dep1, dep2), except that dep1 = 0 uses dep2 alone: dep1 3,
		// dep2 8 gives 8, and dep1 0, dep2 5 gives 5.
		Object omax = Rave.max(data, new ValueFunction<List<?>, Number>() {
			public Number getValue(List<?> ctxt, Object d, int ix, int gix) {
				double dep1 = ObjectConverter.toDouble((((IntervalDataUtilities.IntervalData) d).dep1));
				double dep2 = ObjectConverter.toDouble((((IntervalDataUtilities.IntervalData) d).dep2));
				return dep1 != 0 ? Math.max(dep1, dep2) : dep2;
			}
		});

		// No intervals gives no maximum, and then no column scale is built.
		if (omax == null) {
			return null;
		}

		Object omin = Rave.min(data, new ValueFunction<List<?>, Number>() {
			public Number getValue(List<?> ctxt, Object d, int ix, int gix) {
				double dep1 = ObjectConverter.toDouble((((IntervalDataUtilities.IntervalData) d).dep1));
				double dep2 = ObjectConverter.toDouble((((IntervalDataUtilities.IntervalData) d).dep2));
				return dep1 != 0 ? Math.min(dep1, dep2) : dep2;
			}
		});

		// Any padding, includeZero or nice rounding is added to this raw min..max later in
		// doLayout.
		CoordinateScaleImpl scale = LinearCoordinateScale.create(new ArrayEx<Object>(omin, omax));

		return scale;
	}

	/**
	 * Gets a coordinate scale for the specified role.
	 * 
	 * @param role
	 *            The role for which to get the coordinate scale: "ROLE_X1", "ROLE_Y1" or "ROLE_Y2".
	 * 
	 * @return The coordinate scale for the role.
	 */
	public CoordinateScale getCoordinateScale(String role) {
		// The result can be null when that scale was not built; any other role gives null.
		if ("ROLE_X1".equals(role)) {
			return _independentScale;
		} else if ("ROLE_Y1".equals(role)) {
			return _intervalDependentScale;
		} else if ("ROLE_Y2".equals(role)) {
			return _lineDependentScale;
		}
		return null;
	}

	/**
	 * Helper function to convert zoom choices.
	 */
	private String convertZoomOps(boolean swap) {
		// "all" and any value not handled below are returned unchanged.
		String zoom = getStringProperty("zoom");
		// With transpose, the user's axis names are mapped onto screen axes. x becomes y, and y
		// and y2 become x and x2, or x2 and x when swapped. Untransposed, y and y2 trade places
		// when swapped, since the line scale then takes the primary slot.
		if (_transpose) {
			if ("x".equals(zoom)) {
				zoom = "y";
			} else if ("y".equals(zoom)) {
				if (swap) {
					zoom = "x2";
				} else {
					zoom = "x";
				}
			} else if ("y2".equals(zoom)) {
				if (swap) {
					zoom = "x";
				} else {
					zoom = "x2";
				}
			}
		} else if (swap) {
			if ("y".equals(zoom)) {
				zoom = "y2";
			} else if ("y2".equals(zoom)) {
				zoom = "y";
			}
		}
		return zoom;
	}

	/**
	 * Calculate staggered delays for each column so that the columns are drawn according to their position along the
	 * independent axis. If the duration is not positive, then there will be no staggering.
	 * 
	 * @return a delay function or null.
	 */
	private ValueFunction<Object, Number> delayFunction(int duration, final CoordinateScaleImpl independentScale) {
		// Staggering needs a positive duration, an x scale and "effect.delay"; otherwise null is
		// returned and columns start together.
		if (duration > 0 && independentScale != null && getBooleanProperty("effect.delay")) {
			List<Object> range = (List<Object>) independentScale.scale().range();
			if (range != null && range.size() > 1) {
				double rmin = ObjectConverter.toDouble(range.get(0));
				double rmax = ObjectConverter.toDouble(range.get(range.size() - 1));
				if (rmin != rmax) {
					// The delay grows with a column's center position: a range of 0..400 and a
					// duration of 800 give 2 ms per pixel, so a column centered at 100 waits 200
					// ms.
					final double scaling = duration / (rmax - rmin);
					return new ValueFunction<Object, Number>() {
						public Number getValue(Object context, Object data, int index, int groupIndex) {
							IntervalDataUtilities.IntervalData intervalData = (IntervalDataUtilities.IntervalData) data;
							return (ObjectConverter.toDouble(independentScale.center(intervalData.ind1)) - rmin) * scaling;
						}
					};
				}
			}
		}
		return null;
	}

	/**
	 * Property that can trigger an update.
	 * 
	 * @param property
	 * @return the update type
	 */
	@Override
	protected int requireUpdate(String property) {
		// Title or legend text changes while that title or legend is hidden return 4; all other
		// properties except the swap go to the base class.
		if (property.equals("axis.y2.title.text")) {
			if (!getBooleanProperty("axis.y2.title.display")) {
				return 4;
			}
		} else if (property.equals("legend.title.column")) {
			if (!isShowLegend()) {
				return 4;
			}
		} else if (property.equals("legend.title.line")) {
			if (!isShowLegend()) {
				return 4;
			}
		} else if (property.equals(AXIS_LINE_COLUMN_SWAP)) {
			// The swap changes which scale takes the primary axis, so it asks for update type 1,
			// which makes doLayout rebuild scales and layout.
			return 1;
		}

		return super.requireUpdate(property);
	}

	/**
	 * Event handler for mouse events.
	 * 
	 * @method
	 * @name #setActionsWithBorder
	 * @memberof CompositeView
	 */
	protected void setActionsWithBorder() {
		final CompositeView self = this;
		// The border style is read once here; the unhighlight and deselect handlers below apply it
		// to column shapes.
		String borderWidth = context.convertCSSSizeToPixels(context.getPropertyValue("column.borderWidth"));
		Object v = getProperty("column.borderColor");
		final String borderColor = v == null ? null : ObjectConverter.toString(v);
		final OMap<String, Object> style = new OMap<String, Object>();
		style.put("stroke-width", borderWidth);
		style.put("stroke", borderColor);

		ActionImpl highlightAction = context.actions.action("highlight");
		ActionImpl unhighlightAction = context.actions.action("unhighlight");
		ActionImpl deselectAllAction = context.actions.action("deselectAll");

		SelectorEventListener<Event> lineHighlightEventListener = new SelectorEventListener<Event>() {
			public void onEvent(SceneNode curr, Object data, int index, int groupIndex, Event event) {
				// line highlight the stroke width.
				if (curr.getParentNode().containsClass("element-line") && curr.containsClass("element-shape")) {
					Rave.select(curr).style("stroke-width", Integer.valueOf(4));
				} else {
					// use the default call for other shapes
					highlightAction.call(Rave.select(curr));
				}
			}
		};
		highlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context,
				".element-point .element-shape, .element-line .element-shape, .element-column .element-shape",
				new String[] { "mouseenter.default" }, lineHighlightEventListener));

		SelectorEventListener<Event> unhighlightEventListener = new SelectorEventListener<Event>() {
			public void onEvent(SceneNode curr, Object data, int index, int groupIndex, Event event) {
				// point and line reset the stroke width.
				if (curr.getParentNode().containsClass("element-line") && curr.containsClass("element-shape")) {
					Rave.select(curr).style("stroke-width", Integer.valueOf(2));
				} else if (curr.getParentNode().containsClass("element-point") && curr.containsClass("element-shape")) {
					Rave.select(curr).style("stroke-width", Integer.valueOf(0));
				} else if (curr.getParentNode().getParentNode().containsClass("element-column") && curr.containsClass("element-shape")) {
					// For columns the highlight action is called with the border style map, which
					// puts back the configured border.
					highlightAction.call(Rave.select(curr), style);
				}
			}
		};
		unhighlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context,
				".element-point .element-shape, .element-line .element-shape, .element-column .element-shape",
				new String[] { "mouseout.default" }, unhighlightEventListener));

		SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
			// Clicking or touching the background resets stroke and opacity on all three shape
			// kinds and clears their "selected" property.
			public void onEvent(SceneNode context, Object data, int index, int groupIndex, Event event) {
				self.context.node.selectAll("." + "element-point .element-shape").style("stroke-width", Integer.valueOf(0)).style("opacity", Integer.valueOf(1))
						.property("selected", null);

				self.context.node.selectAll("." + "element-line .element-shape").style("stroke-width", Integer.valueOf(2)).style("opacity", Integer.valueOf(1))
						.property("selected", null);

				((Selector) self.context.node.selectAll("." + "element-column .element-shape").style(style)).style("opacity", Integer.valueOf(1)).property("selected", null);
			}
		};
		deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".background",
				new String[] { "click.default", "touchstart.default" }, deselectAllEventListener));
	}

	/**
	 * Configures data labels for line points
	 * 
	 * @param dataSet
	 */
	protected void configureLineDataLabels(DataSet dataSet) {
		// When labels are off, every label setting is cleared, so an earlier labelled draw leaves
		// no labels behind.
		if (!this.isShowDataLabels()) {
			_pointComponent.itemLabel(false);
			_pointComponent.itemLabelPosition(null);
			_pointComponent.labelFont(null);
			_pointComponent.labelAccessor(null);
			_pointComponent.labelFormatter(null);
			return;
		}

		final CompositeView self = this;
		// chooses a label position from the angles to the neighbouring points
		ValueFunction<Object, Integer> dataLabelPosition = new ValueFunction<Object, Integer>() {
			public Integer getValue(Object context, Object data, int index, int groupIndex) {
				PointDataUtilities.PointDatum currentData = ((PointDataUtilities.PointDatum) data);
				// Neighbours come from the flat _pointData list by index, so the first and last
				// points have only one neighbour and get position 0.
				PointDataUtilities.PointDatum prevData = (index == 0) ? null : self._pointData.get(index - 1);
				PointDataUtilities.PointDatum nextData = (index == self._pointData.size() - 1) ? null : self._pointData.get(index + 1);

				if ((prevData != null) && (nextData != null)) {
					// Angles are taken from pixel positions on the current scales, with atan2 of
					// the y difference and the x difference toward each neighbour.
					final double angleWithPreviousPoint = Math.atan2(self._lineDependentScale.center(prevData._y).doubleValue() - self._lineDependentScale.center(currentData._y).doubleValue(), self._independentScale.center(prevData._x).doubleValue() - self._independentScale.center(currentData._x).doubleValue());
					final double angleWithNextPoint = Math.atan2(self._lineDependentScale.center(nextData._y).doubleValue() - self._lineDependentScale.center(currentData._y).doubleValue(), self._independentScale.center(nextData._x).doubleValue() - self._independentScale.center(currentData._x).doubleValue());
					// Both angles at or below zero gives 2; both at or above zero, or both within
					// 30 degrees of horizontal, gives 0.
					if (angleWithNextPoint <= 0.0 && angleWithPreviousPoint <= 0.0) {
						return 2;
					} else if ((angleWithNextPoint >= 0.0 && angleWithPreviousPoint >= 0.0) || (180.0 - Math.abs(angleWithPreviousPoint * (180.0 / Math.PI))) < 30.0 && Math.abs(angleWithNextPoint * (180 / Math.PI)) < 30.0) {
						return 0;
					} else if ((180.0 - Math.abs(angleWithPreviousPoint * (180.0 / Math.PI))) > 30.0 ) {
						return 3;
					} else {
						return 4;
					}

				} else {
					return 0;
				}
			}
		};

		SingleValueFunction<Object, Object> labelAccessor = getlDataLabelAccessor(dataSet, "label", false);
		DataSlotEntry labelEntry = getEntryForDataLabelFormatter(dataSet, "label", "y");
		_pointComponent.itemLabel(true);
		_pointComponent.labelFont(getBackgroundConstrastLabelStyle());
		// When a label slot is assigned the formatter uses ROLE_NONE; otherwise labels are y
		// values and are formatted as ROLE_Y2.
		_pointComponent.labelFormatter(context.getCustomFormatterForElementLabels(labelEntry, dataSet.slot("label").entry() != null ? "ROLE_NONE" : "ROLE_Y2"));
		_pointComponent.labelAccessor(labelAccessor);
		_pointComponent.itemLabelPosition(dataLabelPosition);
	}

	protected void runLabelCollisions(final Selector chart, final RectStruct chartRect, double duration, Object delayFunction) {
		// If there are no data labels, there is no need to run label collisions
		if (!this.isShowDataLabels()) {
			return;
		}
		final CompositeView self = this;

		// A non-null delay function means columns appear in staggered order.
		boolean staggeredTransitions = (delayFunction != null);

		// Set the label collision to run once the transitions are done.
		_pendingLabelTimer = true;
		TimerEvent labelCollideCallback = new TimerEvent() {
			public boolean run(double elapsed) {
				// While cancellations are pending, each callback uses one up and skips its work: a
				// draw during animation raises the count to 1, the older callback skips, and the
				// newer one runs.
				if (self._cancelLabelTimers > 0) {
					self._cancelLabelTimers--;
					return true;
				}
				// Once the transitions have ended, collisions run over the chart rectangle with up
				// to 1000 sweeps, dropping labels that still overlap.
				self._labelCollisionComponent.bounds(chartRect).numberOfSweeps(1000).labelResolution("Drop Labels");
				chart.call(self._labelCollisionComponent);
				self._pendingLabelTimer = false;
				return true;
			}
		};
		if (staggeredTransitions) {
			// Stagger delays can add up to a full duration on top of the transition, so the wait
			// is doubled.
			Rave.timer.addEvent(labelCollideCallback, duration * 2);
		} else {
			Rave.timer.addEvent(labelCollideCallback, duration);
		}
	}

	/**
	 * Cancel pending label timers and turn off label collisions during animation
	 */
	protected void stopLabelCollisions() {
		// Resolution "none" also covers the collision calls made during zoom until the timer sets
		// "Drop Labels" again.
		this._labelCollisionComponent.labelResolution("none");
		// The count is raised only when a timer is outstanding, so a callback that has already run
		// does not leave behind a cancellation.
		if (_pendingLabelTimer) {
			// Only cancel if there is actually something to cancel
			this._cancelLabelTimers++;
		}
	}

	/**
	 * Structure of the SVG representing this bundle.
	 * 
	 * This information is used by the editor to draw the style, theme, and particular rules applied to each component
	 * of a view. This information can be used for selection.
	 * 
	 * @method
	 * @memberof CompositeView
	 * @instance
	 * @override
	 * @protected
	 */
	@Override
	protected String[] getGroupStructure() {
		// Each "(" opens the children of the group before it and ")" closes them; content2 follows
		// content1, so lines and points are drawn over the columns.
		return new String[] { "defs", "g.vizlibrary vizlibrary-composite", "(", "rect.background chart", "g.chart", "(",
				"rect.background elements", "g.gridlines", "(", "g.grid left", "g.grid right", "g.grid top", "g.grid bottom", ")",

				"g.content1", "(", "g.element-column", "(", "g.element-group", "g.element-label-group", ")", ")",

				"g.axes", "(", "g.axes-layout", "g.axisTransform left", "g.axisTransform right", "g.axisTransform top", "g.axisTransform bottom", ")",

				// line must always be on top of column
				"g.content2", "(", "g.elements2", "(", "g.element-group element-line", "g.element-point", "(", "g.element-group", "g.element-label-group", ")", ")", ")",

				"g.axis-callout", ")",

				"g.legends", "(", "g.legends-layout", "g.legend line", "g.legend column", ")", ")" };
	}
}
