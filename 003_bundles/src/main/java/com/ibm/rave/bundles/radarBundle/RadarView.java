/*
 * Draws a radar chart: each row's x value becomes an angle from a category scale spread over 0 to
 * 2π, and its y value becomes a fraction of a radius from a value scale ranged 0 to 1. setup wires
 * the highlight, unhighlight and deselect actions and creates the point, line and background
 * components, so it must run before draw. draw builds point and line data and two palettes over
 * the color slot, then configures the legend. On a full pass it lays out the chart, rebuilds both
 * scales, the tick list and the radius, and projects points and line vertices into offsets from
 * the chart centre. Every pass then redraws the background rings and spokes, styles the axes and
 * draws the legend, using fields such as chartRect, ticks and the scales that a full pass leaves
 * behind.
 */
package com.ibm.rave.bundles.radarBundle;

import com.ibm.rave.bundles.components.LineComponentImpl;
import com.ibm.rave.bundles.components.PointComponentImpl;
import com.ibm.rave.bundles.components.RadarBackgroundComponentImpl;
import com.ibm.rave.bundles.data.LineDataUtilities;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * Radar bundle view whose scales, ticks, chart rectangle and radius are instance state: full
 * layout passes of draw write them, and partial passes, the accessor closures and
 * getCoordinateScale read them.
 */
public class RadarView extends BundleView {

	@InlineStringConstant
	private static final String DATASET_DATA = "data"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String DATASLOT_X = "x"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String DATASLOT_Y = "y"; //NON-NLS-1$ //$NON-NLS-1$
	/**
	 * The group slot is named "color"; it feeds both palettes and the legend, and when it has no
	 * entry its label is replaced with the y slot's label.
	 */
	@InlineStringConstant
	private static final String DATASLOT_GROUP = "color"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String DATASLOT_KEY = "key"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_WITH_POINTS_SYMBOL = "lineWithPoints.symbol"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_OR_POINTS_DISPLAY = "lineWithPoints.display"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_DISPLAY = "line"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String POINTS_DISPLAY = "points"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_WITH_POINTS_DISPLAY = "lineWithPoints.display"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_WITH_POINTS_SIZE = "lineWithPoints.size"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String COLOR_PALLETTE_LINE = "color.palette.line"; //NON-NLS-1$ //$NON-NLS-1$
	@InlineStringConstant
	private static final String LINE_INTERPOLATE_PROPERTY = "lineWithPoints.interpolate";  //$NON-NLS-1$
	@InlineStringConstant
	private static final String FILL_RADAR = "lineWithPoints.fillradar"; //NON-NLS-1$ //$NON-NLS-1$

	/**
	 * Draws the concentric tick rings and the category spokes; draw gives it the ticks, chart
	 * bounds, zoom scale and spoke categories on every pass.
	 */
	private RadarBackgroundComponentImpl _radarBackgroundComponent;

	//scales
	private CoordinateScaleImpl _categoryScale;
	/**
	 * The category scale maps x values to angles in radians and the value scale maps y values to
	 * 0..1; either is null when ScaleManager makes no scale for its slot, and both keep their
	 * values between full passes.
	 */
	private CoordinateScaleImpl _valueScale;

	//these are the values used for drawing the labels on the radial and angular axis
	List<Object> ticks;

	/**
	 * Zoom is turned off, so zoomScale keeps its initial 1.0 and reaches the background component
	 * unchanged.
	 */
	@Override
	protected boolean isZoomSupported() {
		return false;
	}

	/**
	 * Set from the layout component only on full passes (updateType <= 1); partial passes reuse
	 * the rectangles from the last full pass.
	 */
	private RectStruct chartRect;
	private RectStruct legendRect;

	/**
	 * Never reassigned in this class, so the background component always receives 1.0.
	 */
	private double zoomScale = 1.0;
	/**
	 * Created in setup with default accessors; draw replaces its independent and dependent
	 * accessors with the polar projections.
	 */
	private PointComponentImpl _pointComponent;
	/**
	 * Refreshed from the x and y slot entries on each draw; the anonymous accessors read them
	 * through self at call time, so they always use the latest slots.
	 */
	SingleValueFunction <Object, Object> xAccessor;
	SingleValueFunction <Object, Object> yAccessor;
	private LineComponentImpl _lineComponent;

	/**
	 * 85% of half the smaller chart side; e.g. a 400×300 chart gives min(200, 150) × 0.85 = 127.5
	 * px for the outermost ring.
	 */
	double _radius;
	/**
	 * Built from the raw rows on every draw; it reaches the point component only for the "points"
	 * and "line_points" display options, and on a full pass the point data is set again from the
	 * line-derived points.
	 */
	private List<PointDataUtilities.PointDatum> _pointData;
	/**
	 * Points derived from the sorted line data; on a full pass these are the data the point
	 * component finally draws.
	 */
	private List<PointDataUtilities.PointDatum> _pointNPNData;

	public RadarView(BundleContext context) {
		super(context);
	}

    /**
     * First calls the default action setup, then replaces the bind and unbind functions of
     * highlight and unhighlight so paths and point shapes get different stroke widths. It binds
     * deselectAll to taps on the background and creates the three drawing components that draw
     * configures later.
     */
    @SuppressWarnings("serial")
	@Override
	public void setup() {
		super.setup();
		// Installs the default actions on every element shape inside .chart; the overrides below
		// replace the highlight and unhighlight bindings that this installs.
		BundleUtils.setupDefaultActions(context, ".chart .element-shape", null); //$NON-NLS-1$
		// Both actions are captured in final locals because the anonymous listeners call them
		// later, when events fire.
		final ActionImpl highlightAction = context.actions.action("highlight"); //$NON-NLS-1$
		final ActionImpl unhighlightAction = context.actions.action("unhighlight"); //$NON-NLS-1$


		//make final local variables to be passed into the anonymous class
		final RadarView self = this;
		// Listeners use the "mouseenter.default" namespace so the unbind function can remove them
		// by that name. Line paths pass a 4px stroke width with the highlight call, while point
		// shapes pass only the selection.
		highlightAction.setBindFn(
				new BundleUtils.BindingOperation() {

					public void call() {
						self.context.node.selectAll(".element-path .element-shape") //$NON-NLS-1$
						.on("mouseenter.default", new SelectorEventListener<Event>() { //$NON-NLS-1$
							public void onEvent(
									SceneNode node, Object data,
									int index, int groupIndex,
									Event event) {
								// A new attribute map is made per event, so the map handed to the
								// action is never shared between calls.
								OMap<String, Object> attributes = new OMap<String, Object>();
								attributes.put("stroke-width", "4px"); //$NON-NLS-1$ //$NON-NLS-1$
								highlightAction.call(new Object[] {Rave.select(node), attributes});
							}
						});

						self.context.node.selectAll(".element-group .element-shape") //$NON-NLS-1$
						.on("mouseenter.default", new SelectorEventListener <Event>() { //$NON-NLS-1$

							public void onEvent(SceneNode node, Object data,
									int index, int groupIndex, Event event) {
								highlightAction.call(new Object[] {Rave.select(node)});
							}
						});
					}

				});

		// A single null listener on every .element-shape removes the mouseenter listeners that the
		// bind function added to both path shapes and point shapes.
		highlightAction.setUnbindFn(new BundleUtils.BindingOperation() {
			public void call() {
				self.context.node.selectAll(".element-shape").on("mouseenter.default", null); //$NON-NLS-1$ //$NON-NLS-1$
			}

		}
		);

		// Unhighlight restores paths to 2px and point shapes to 0px, the same widths the
		// deselectAll listener resets them to, so the two paths leave shapes in the same state.
		unhighlightAction.setBindFn(new BundleUtils.BindingOperation() {

			public void call() {
				self.context.node.selectAll(".element-path .element-shape").on("mouseout.default", new SelectorEventListener <Event>() { //$NON-NLS-1$ //$NON-NLS-1$
					public void onEvent(SceneNode node, Object data,	int index, int groupIndex, Event event) {
						OMap<String, Object> attributes = new OMap<String, Object>();
						attributes.put("stroke-width", "2px"); //$NON-NLS-1$ //$NON-NLS-1$
						unhighlightAction.call(new Object[] {Rave.select(node), attributes});
					}
				});

				self.context.node.selectAll(".element-group .element-shape").on("mouseout.default", new SelectorEventListener <Event>() { //$NON-NLS-1$ //$NON-NLS-1$
					public void onEvent(SceneNode node, Object data,	int index, int groupIndex, Event event) {
						OMap<String, Object> attributes = new OMap<String, Object>();
						attributes.put("stroke-width", "0px"); //$NON-NLS-1$ //$NON-NLS-1$
						unhighlightAction.call(new Object[] {Rave.select(node), attributes});
					}
				});
			}
		});
		// Mirrors the highlight unbind, clearing the "mouseout.default" listener from every
		// element shape.
		unhighlightAction.setUnbindFn(new BundleUtils.BindingOperation() {
			public void call() {
				self.context.node.selectAll(".element-shape").on("mouseout.default", null); //$NON-NLS-1$
			}

		});


		//
		//deselect all action
		//
		ActionImpl deselectAllAction = context.actions.action("deselectAll"); //$NON-NLS-1$

		// The order matters: every shape is first reset to stroke 0, opacity 1 and no "selected"
		// property, then paths alone get their 2px stroke back; swapping the two steps would leave
		// paths without an outline.
		final SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
			public void onEvent(SceneNode node, Object data, int index,int groupIndex, Event event) {
				self.context.node.selectAll(".element-shape").style("stroke-width", 0).style("opacity", 1).property("selected", null); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				self.context.node.selectAll(".element-path .element-shape").style("stroke-width",2); //$NON-NLS-1$ //$NON-NLS-1$
			}
		};

		// The deselect listener fires on both mouse clicks and touch starts on the .background
		// rectangle; only a bind function is set here.
		deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context,
				".background",  //$NON-NLS-1$
				new String[] { "click.default", "touchstart.default" }, deselectAllEventListener));  //$NON-NLS-1$ //$NON-NLS-1$


		// Default accessors read the x and y of a PointDatum; the polar accessors set in draw
		// replace them before the component is called.
		_pointComponent = new PointComponentImpl();
		_pointComponent.independentAccessor(PointDataUtilities.X_ACCESSOR).dependentAccessor(PointDataUtilities.Y_ACCESSOR);
		// These accessors read a line datum's points and group; draw sets the same pair again
		// before each full-pass render.
		_lineComponent = new LineComponentImpl();
		_lineComponent.pointsAccessor(LineDataUtilities.POINTS_ACCESSOR).groupAccessor(LineDataUtilities.GROUP_ACCESSOR);

		// The background component has no data yet; draw supplies ticks, bounds and spoke
		// categories on every pass.
		this._radarBackgroundComponent = new RadarBackgroundComponentImpl();

	}


	/**
	 * Renders one update: a full layout pass when updateType <= 1, otherwise only the background,
	 * axis styling and legend, using the rectangles, ticks and scales from an earlier full pass.
	 */
	public void draw()
	{
		// Nothing changed since the last draw, so every element stays as it is.
		if(this.isUpdateNothing()){
			return;
		}
		this.preDraw("g.vizlibrary-radar");  //$NON-NLS-1$
		// When the data model does not validate, the method stops before any scales, points or
		// lines are built.
		if (!this.validateDataModel("g.radarbackground", "g.element-group")){  //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
			return;
		}

		final String effect = this.getStringProperty("effect.name"); //$NON-NLS-1$
		// A duration of 0 means no animation; doTransition goes only to the legend, while the
		// components receive the raw duration.
		int duration = this.getEffectDuration(effect);
		final boolean doTransition = ( duration != 0 );

		DataSet dataSet = this.dataModel.dataset(DATASET_DATA);
		DataSlotEntry yDataSlotEntry =  dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry colorDataSlotEntry = dataSet.slot(DATASLOT_GROUP).entry();
		// With no color column but a y column, the group slot borrows the y label, so the legend
		// title falls back to the measure name.
		if (colorDataSlotEntry == null && yDataSlotEntry != null) {
			dataSet.slot(DATASLOT_GROUP).overrideLabel(yDataSlotEntry.label());
		}
		ArrayEx<Object> data = ObjectConverter.listToArray((List) dataSet.data());

		DataSlotEntry xEntry = dataSet.slot(DATASLOT_X).entry();
		// Stored in fields rather than locals because the projection closures below read them
		// through self.
		xAccessor = (SingleValueFunction <Object, Object>) this.accessorOf(xEntry);
		yAccessor = (SingleValueFunction <Object, Object>)this.accessorOf(dataSet.slot(DATASLOT_Y).entry());

		// Each datum pairs an x and a y value, and the domain checkers built from the same data
		// and slot entries are passed along for both axes.
		_pointData = PointDataUtilities.buildPoints(data,
				xAccessor,
				this.domainCheckerOf(data, xEntry),
				yAccessor,
				this.domainCheckerOf(data, dataSet.slot(DATASLOT_Y).entry())
				);

		//points and lines use separate palettes
		@SuppressWarnings("rawtypes")
		SingleValueFunction<Object, Object> groupAccessor = this.accessorOf(dataSet.slot(DATASLOT_GROUP).entry());

		// The two palettes share the group slot but read the group differently: the point palette
		// reads it from a point's original row, and the path palette reads it from a line datum.
		// The legend uses the point palette.
		Palette pointColorPalette=this.getPalette();
		pointColorPalette.setData(dataSet,DATASLOT_GROUP);
		pointColorPalette.setAccessor(this.originalDatumAccessor(groupAccessor));

		Palette pathColorPalette=this.getPalette();
		pathColorPalette.setData(dataSet,DATASLOT_GROUP);
		pathColorPalette.setAccessor(LineDataUtilities.GROUP_ACCESSOR);


		//
		//legend
		//
		boolean useLegend = this.isShowLegend();
		String legendPosition = this.getLegendPosition();

		// The legend has a single entry, index 0, drawn as squares coloured by the point palette
		// and titled from the group slot.
		this._legends
		.visible(useLegend)
		.position(legendPosition)
		.transition(doTransition, duration)
		.setPreExecute(context.getPreExecute())
		.selector(0, this.context.node.selectAll("g.legend")) //$NON-NLS-1$
		.palette(0, pointColorPalette)
		.shape(0, "square") //$NON-NLS-1$
		.title(0, this.context.getDataSlotLabel("legend.title", dataSet.slot(DATASLOT_GROUP).entry())) //$NON-NLS-1$
		.titleFill(0,ObjectConverter.asString(this.context.getPropertyValue("legend.titlestyle.fill"))) //$NON-NLS-1$
		.titleFontSize(0,ObjectConverter.asString(this.context.getPropertyValue("legend.titlestyle.fontsize"))) //$NON-NLS-1$
		.titleFontFamily(0,ObjectConverter.asString(this.context.getPropertyValue("legend.titlestyle.fontfamily"))) //$NON-NLS-1$
		.setDataSlot(0,dataSet.slot(DATASLOT_GROUP).entry())
		;

		// Full pass: layout, clipping, both scales, ticks, radius, points and lines are all
		// rebuilt here; higher update types skip this whole block.
		if (this.updateType <= 1) {
			//create the elements for laying out the chart
			this.prepareLayoutComponent();
			this.prepareLayoutSizables(this._layoutComponent, false, false, false, false, useLegend);

			// The legend is pre-laid out into the layout component before layout() runs.
			this._legends.preLayout(this._layoutComponent);

			this._layoutComponent.layout();

			// the layout may have changed the legend position
			legendPosition = this._layoutComponent.legendPosition();

			// chartRect and legendRect are stored on fields because partial passes, which skip
			// this block, still size the background and the legend with them.
			chartRect = this._layoutComponent.elementRect();
			legendRect = this._layoutComponent.legendRect();

			// Clips the .content group to the chart rectangle, with the clip definition placed
			// under defs.
			this._clip.clipRect(chartRect).applyTo(this._chart.select(".content")).run((Selection) this.context.node.select("defs")); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$


			//
			//value scale
			//
			this._valueScale = ScaleManager.makeCoordinateScale(data, dataSet.slot(DATASLOT_Y).entry());
			// No value scale when the y slot yields none; ticks then keep their previous value.
			if (this._valueScale != null) {
				if (this.getBooleanProperty("axis.y.scale.includeZero")) { //$NON-NLS-1$
					this._valueScale.includeZero();
			    }
				// A 0..1 range makes every scaled y a fraction of the radius; e.g. domain 0..50
				// and value 25 give 0.5, which is 0.5 × 127.5 = 63.75 px from the centre.
				this._valueScale.range(0, 1, 0.0, 0.0);

					// nice(5) rounds the domain ends to tick-friendly values with about five
					// intervals, and those ticks become the rings.
					LinearScale scale = ((LinearScale) this._valueScale.scale()).nice(5);
					
					// Ticks come from the first source available: the ticks-in-range object, then
					// the ticks function, and finally the bare domain values.
					if (scale.getTicksInRange() != null) {
					    this.ticks = (List<Object>) scale.getTicksInRange().ticksInRange();
					} else if (scale.getTicks() != null) {
					    this.ticks = (List<Object>) scale.getTicks().getValue(null);
					} else {
					    this.ticks = (List<Object>) scale.domain();
					}

					// With nice() the lowest tick is the domain minimum, which maps to range start
					// 0, the centre, where a ring has no size; ticks 0,10,…,50 leave rings at 10
					// through 50.
					if (ticks.size() > 0) {
						ticks.remove(0);
					}
			}
			//
			//category scale
			//

			this._categoryScale = ScaleManager.makeCoordinateScale(data, dataSet.slot(DATASLOT_X).entry());
			// Categories are spread around the full circle in radians; the projections put angle 0
			// straight up from the centre.
			if (this._categoryScale != null) {
				this._categoryScale.range(0, Math.PI*2, 0.0, 0.0);
			}


			/*now pass them along to the point component*/
			final String drawOptions= this.getStringProperty(LINE_OR_POINTS_DISPLAY);

			// drawOptions is matched against "line_points", "points" and "line"; on a full pass
			// the point data set here is set again from the line-derived points.
			if (drawOptions.equals("line_points")||drawOptions.equals("points")){ //$NON-NLS-1$
				this._pointComponent.data(this._pointData.toArray());
			}

			final RadarView self = this;
			// Radius comes from the freshly laid-out chart rectangle, so it changes with the chart
			// size but only on full passes.
			this._radius = Math.min(this.chartRect.width / 2, this.chartRect.height / 2) * 0.85;

				// A linear map from 0..1 onto 0..1, so the pixel offsets that the accessors return
				// pass through both component scales unchanged.
				CoordinateScaleImpl identityScale = LinearCoordinateScale.create(new ArrayEx(0, 1)).range(0, 1, 0.0, 0.0);
				this._pointComponent
					.bounds(this.chartRect)
					.independentScale(identityScale)
					.dependentScale(identityScale)
					.colorPalette(pointColorPalette)
					.independentAccessor (new SingleValueFunction<Object, Object>()  {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						public Object getValue(Object data) {
							// The component hands over PointDatum wrappers; the slot accessors
							// need the original row inside.
							Object d = ((PointDataUtilities.PointDatum)data).originalData();
							double angle = ObjectConverter.toDouble(((CoordinateScale)self._categoryScale).scale().getValue(null, ((SingleValueFunction)self.xAccessor).getValue(d), 0, 0));
							double magnitude = ObjectConverter.toDouble(((CoordinateScale)self._valueScale).scale().getValue(null, ((SingleValueFunction)self.yAccessor).getValue(d), 0, 0));
							// x = −r·m·sin(angle): at angle 0 this is 0, and at π/2 with m = 1 and
							// r = 127.5 it is −127.5, so angles advance counter-clockwise from the
							// top.
							double value = (-1.0 * (self._radius*magnitude*Math.sin(angle)));
							return value;
						}
					})
					.dependentAccessor(new SingleValueFunction<Object, Object>()  {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						public Object getValue(Object data) {
							Object d = ((PointDataUtilities.PointDatum)data).originalData();
							double angle = ObjectConverter.toDouble(((CoordinateScale)self._categoryScale).scale().getValue(null, ((SingleValueFunction)self.xAccessor).getValue(d), 0, 0));
							double magnitude = ObjectConverter.toDouble(((CoordinateScale)self._valueScale).scale().getValue(null, ((SingleValueFunction)self.yAccessor).getValue(d), 0, 0));
							// y = −r·m·cos(angle), negated because SVG y grows downward; at angle
							// 0 with m = 0.5 and r = 127.5 the point sits 63.75 px above the
							// centre.
							double value = (-1.0 * (self._radius*magnitude*Math.cos(angle)));
							return value;
						}
					})
					.setPreExecute(this.context.getPreExecute())
					.defaultSize(ObjectConverter.toDouble(this.context.getPropertyValue(LINE_WITH_POINTS_SIZE)))
					.symbol(this.getStringProperty(LINE_WITH_POINTS_SYMBOL));

				// The accessors return offsets from the centre, so the group is moved to the
				// chart's middle; e.g. chartRect x=10, y=20, w=400, h=300 gives
				// translate(210,170).
				this._chart.select("g.element-group")
				.transition("transition")
				.duration(duration)
				.call(this._pointComponent)
				.attr("transform","translate(" + (this.chartRect.x + this.chartRect.width / 2) + "," + (this.chartRect.y + this.chartRect.height / 2) + ")");

				//now setup the Line
				@SuppressWarnings("rawtypes")
				ArrayEx<LineDataUtilities.LineDatum> _lineData = LineDataUtilities.buildLines(data,
								this.xAccessor,
								this.domainCheckerOf(data, xEntry),
								this.yAccessor,
								this.accessorOf(dataSet.slot(DATASLOT_GROUP).entry()));

				// Sorting must come before the lines reach the line component and before point
				// data are derived from them, so both see the same vertex order.
				LineDataUtilities.sortLines(_lineData,_categoryScale);

				// Only the "line" and "line_points" options draw paths; any other value passes
				// null data and the component draws no lines.
				if(drawOptions.equals("line_points") || drawOptions.equals("line")){ //$NON-NLS-1$
					this._lineComponent.data(_lineData.toArray());
				} else{
					this._lineComponent.data(null);
				}

				//propagate the same data as points data
				_pointNPNData = LineDataUtilities.getNPNPoints(_lineData);
				/*pass this points Data for the points as well.*/
				this._pointComponent.data(_pointNPNData.toArray());
				// The same accessors as in setup, set again before the polar accessors and palette
				// below.
				this._lineComponent.pointsAccessor(LineDataUtilities.POINTS_ACCESSOR)
						.groupAccessor(LineDataUtilities.GROUP_ACCESSOR)
				;
				// Line vertices arrive as two-element arrays of [x value, y value] rather than
				// rows, so these projections index the array instead of using the slot accessors.
				this._lineComponent
					.independentScale(identityScale)
					.dependentScale(identityScale)
					.colorPalette(pathColorPalette)
					.independentAccessor(new SingleValueFunction<Object, Object>()  {
						@SuppressWarnings("rawtypes")
						public Object getValue(Object data) {
							ArrayEx d = (ArrayEx)data;
							double angle = ObjectConverter.toDouble(((CoordinateScale)self._categoryScale).scale().getValue(null, d.get(0), 0, 0));
							Object yValue = d.get(1);
							// A missing y value gives magnitude 0, placing that vertex at the
							// centre rather than failing the scale lookup.
							double magnitude = (yValue == null) ? 0 : ObjectConverter.toDouble(((CoordinateScale)self._valueScale).scale().getValue(null, yValue, 0, 0));
							return (-1.0 * (self._radius*magnitude*Math.sin(angle)));
						}
					})
					.dependentAccessor(new SingleValueFunction<Object, Object>()  {
						@SuppressWarnings("rawtypes")
						public Object getValue(Object data) {
							ArrayEx d = (ArrayEx)data;
							double angle = ObjectConverter.toDouble(((CoordinateScale)self._categoryScale).scale().getValue(null, d.get(0), 0, 0));
							Object yValue = d.get(1);
							double magnitude = (yValue == null) ? 0 : ObjectConverter.toDouble(((CoordinateScale)self._valueScale).scale().getValue(null, yValue, 0, 0));
							return (-1.0 * (self._radius*magnitude*Math.cos(angle)));
						}
					})
					.setPreExecute(this.context.getPreExecute())
					.effect(effect)
					.interpolate(this.getStringProperty(LINE_INTERPOLATE_PROPERTY))
					;
				// Uses the same centre translation as the point group, so lines and points line
				// up.
				this._chart.selectAll("g.element-path")
					.transition()
					.duration(duration)
					.call(this._lineComponent)
					.attr("transform","translate(" + (this.chartRect.x + this.chartRect.width / 2) + "," + (this.chartRect.y + this.chartRect.height / 2) + ")"); //$NON-NLS-1$


				//fill the radar
				Selector lines = this._chart.select("g.element-path").selectAll("path"); //$NON-NLS-1$ //$NON-NLS-1$
				// When filling is on, each path takes its palette colour at half opacity;
				// otherwise the fill is set to transparent so the lines draw as outlines.
				if (getBooleanProperty(FILL_RADAR)) {
					lines.style("fill", (ValueFunction) pathColorPalette).style("fill-opacity", 0.5); //$NON-NLS-1$ //$NON-NLS-1$
				} else {
					lines.style("fill", "transparent");
				}

		}

		// Runs on every pass, sizing the elements background to the chart rectangle from the last
		// full pass.
		this._chart.select("rect.background.elements")
			.attr("x", this.chartRect.x)
			.attr("y", this.chartRect.y)
			.attr("width", this.chartRect.width)
			.attr("height", this.chartRect.height);

		this.setBackgroundProperties(this.chartRect, duration);

		// draw the background components
		List<?> spokeDomain = null;
		// Spoke categories prefer the scale's original domain and fall back to its current domain;
		// with no category scale, spokeData receives null.
		if (this._categoryScale != null) {
			spokeDomain = this._categoryScale.originalDomain();
			if (spokeDomain == null) {
				spokeDomain = this._categoryScale.scale().domain();
			}

		}

		// Ticks and bounds come from the last full pass, so partial passes redraw the same rings.
		this._radarBackgroundComponent
			.ticks(this.ticks.toArray())
			.bounds(this.chartRect)
			.zoomScale(this.zoomScale)
			.spokeData(spokeDomain == null ? null : spokeDomain.toArray());
		this._chart.select("g.radarbackground").transition("transition").duration(duration).call(this._radarBackgroundComponent); //$NON-NLS-1$ //$NON-NLS-1$


		// Applies the axis properties to the spoke, gridline and tick-line elements of the chart.
		this.styleAxis();

		// The legend is placed in the rectangle from the last full layout.
		this._legends.rectangle(this.legendRect).draw();

		resetUpdate();

		// Tagging runs last, so shapes created by this pass's points, lines and legend also
		// receive the bundle-shape class.
		this._chart.selectAll(".element-shape").classed("bundle-shape", true); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
		this._chart.selectAll(".legendShape").classed("bundle-shape", true); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
	}

	/**
	 * "ROLE_X1" gives the angle scale and "ROLE_Y1" the radius scale; any other role gives null,
	 * as do both roles while no full pass has made the scales.
	 */
	public CoordinateScale getCoordinateScale(String role) {
		if ("ROLE_X1".equals(role)) { //$NON-NLS-1$
			return this._categoryScale;
		} else if ("ROLE_Y1".equals(role)) { //$NON-NLS-1$
			return this._valueScale;
		} else {
			return null;
		}
	}

	/**
	 * Styles the axes - line, tick, and label
	 */
	private void styleAxis() {
		//Radial Axis
		if (this.getBooleanProperty("axis.y.line.display")) { //$NON-NLS-1$
			// The radial axis uses the y properties: its line is the line inside the .spoke.axis
			// groups.
			this._chart.selectAll(".spoke.axis") //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.select("line") //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.y.line.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible"); //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			this._chart.selectAll(".spoke.axis") //$NON-NLS-1$ //$NON-NLS-1$
			.select("line")  //$NON-NLS-1$
			.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}

		// The font checker is used only when labels are styled from separate fill, family and size
		// properties.
		FontChecker fontChecker = (FontChecker)Rave.capabilities.extension("fontchecker"); //$NON-NLS-1$
		if (this.getBooleanProperty("axis.y.labels.display")) { //$NON-NLS-1$
			// A non-empty shorthand font takes precedence over the separate fill, font-family and
			// font-size properties; null or empty falls back to them.
			String labelString = ObjectConverter.asString(this.context.getPropertyValue("axis.y.labels.style.font")); //$NON-NLS-1$
			OMap<String,Object> _labelStyle = null;
			if ((labelString != null) && (labelString.length() > 0)) {
				_labelStyle = FontPropertyParser.parseCSSFont(labelString);
			}
			// Ring value labels are the text inside .gridline groups and carry the y label
			// properties.
			Selector yLabels     = this._chart.selectAll( ".gridline").select("text") //$NON-NLS-1$ //$NON-NLS-1$
			.style("visibility", "visible"); //$NON-NLS-1$ //$NON-NLS-1$
			if (_labelStyle != null) {
				yLabels.style(_labelStyle);				
			} else {
				yLabels.style("fill", (Object) this.context.getPropertyValue("axis.y.labels.style.fill")) //$NON-NLS-1$ //$NON-NLS-1$
					.style("font-family", (Object) this.context.getPropertyValue("axis.y.labels.style.font-family")) //$NON-NLS-1$ //$NON-NLS-1$
					.style("font-size", (Object) this.context.getPropertyValue("axis.y.labels.style.font-size")) //$NON-NLS-1$ //$NON-NLS-1$
					.call((RunFunction) fontChecker);
			}
				
		} else {
			this._chart.selectAll(".gridline").select("text") //$NON-NLS-1$ //$NON-NLS-1$
			.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}

		// Tick lines on the rings use the y tick properties.
		if (this.getBooleanProperty("axis.y.ticks.display")) { //$NON-NLS-1$
			this._chart.selectAll(".grid-tick-line") //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.y.ticks.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible"); //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			this._chart.selectAll(".grid-tick-line")  //$NON-NLS-1$
			.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}

		// Spoke grid lines carry the y gridline stroke and dash properties.
		if (this.getBooleanProperty("axis.y.gridlines.display")) { //$NON-NLS-1$
			this._chart.selectAll(".spoke.grid") //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.select("line")  //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.y.gridlines.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("stroke-dasharray", (Object) this.context.getPropertyValue("axis.y.gridlines.style.stroke-dasharray")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible");  //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			this._chart.selectAll(".spoke.grid") //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.select("line") //$NON-NLS-1$
				.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$

		}


		//Angular Axis
		if (this.getBooleanProperty("axis.x.line.display")) { //$NON-NLS-1$
			// The angular axis uses the x properties: its line is the path inside the
			// .gridline.axis groups.
			this._chart.selectAll(".gridline.axis")  //$NON-NLS-1$
				.select("path")  //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.x.line.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible"); //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			// When hidden, the stroke is still applied, so the stroke is already in place when
			// visibility is later switched on.
			this._chart.selectAll(".gridline.axis") //$NON-NLS-1$
			.select("path") //$NON-NLS-1$
			.style("stroke", (Object) this.context.getPropertyValue("axis.x.line.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
			.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}

		// Category labels are the text inside .spoke groups and follow the same shorthand-font
		// rule as the ring labels.
		if (this.getBooleanProperty("axis.x.labels.display")) { //$NON-NLS-1$
			String labelString = ObjectConverter.asString(this.context.getPropertyValue("axis.x.labels.style.font")); //$NON-NLS-1$
			OMap<String,Object> _labelStyle = null;
			if ((labelString != null) && (labelString.length() > 0)) {
				_labelStyle = FontPropertyParser.parseCSSFont(labelString);
			}
			Selector xLabels     = this._chart.selectAll(".spoke").select("text") //$NON-NLS-1$ //$NON-NLS-1$
			.style("visibility", "visible");  //$NON-NLS-1$ //$NON-NLS-1$
			if (_labelStyle != null) {
				xLabels.style(_labelStyle);				
			} else {
				xLabels.style("fill", (Object) this.context.getPropertyValue("axis.x.labels.style.fill")) //$NON-NLS-1$ //$NON-NLS-1$
					.style("font-family", (Object) this.context.getPropertyValue("axis.x.labels.style.font-family")) //$NON-NLS-1$ //$NON-NLS-1$
					.style("font-size", (Object) this.context.getPropertyValue("axis.x.labels.style.font-size")) //$NON-NLS-1$ //$NON-NLS-1$	
					.call((RunFunction) fontChecker);				
			}
		} else {
			this._chart.selectAll(".spoke").select("text").style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
		}

		// Tick lines on the spokes use the x tick properties.
		if (this.getBooleanProperty("axis.x.ticks.display")) { //$NON-NLS-1$
			this._chart.selectAll(".spoke-tick-line") //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.x.ticks.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible");  //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			this._chart.selectAll(".spoke-tick-line")  //$NON-NLS-1$
			.style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}

		// Ring grid paths carry the x gridline stroke and dash properties.
		if (this.getBooleanProperty("axis.x.gridlines.display")) { //$NON-NLS-1$
			this._chart.selectAll(".gridline.grid") //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.select("path")  //$NON-NLS-1$
				.style("stroke", (Object) this.context.getPropertyValue("axis.x.gridlines.style.stroke")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("stroke-dasharray", (Object) this.context.getPropertyValue("axis.x.gridlines.style.stroke-dasharray")) //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.style("visibility", "visible");  //$NON-NLS-1$ //$NON-NLS-1$
		} else {
			this._chart.selectAll(".gridline.grid") //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				.select("path").style("visibility", "hidden"); //$NON-NLS-1$ //$NON-NLS-1$
		}


		// The dataset is looked up again because styleAxis keeps no reference from draw.
		final DataSet dataSet = this.dataModel.dataset("data"); //$NON-NLS-1$

		DataSlotEntry yEntry = dataSet.slot(DATASLOT_Y).entry();
		// axes should be formatted based on the slot assigned to the associated value scale. In a radar, the Y slot is the value scale
		ArrayEx<DataSlotEntry> entries = new ArrayEx <DataSlotEntry>();
		// With no y column the entry list stays empty and is still passed to the formatter lookup.
		if (yEntry != null) {
			entries.add(yEntry);
		}

		//Hardcoded "ROLE_Y1" because we already know the value scale is Y1
		//no need to use xyOrientation (which might be "reversed")
		final ValueFunction<Object, String> fmt =  this.context.getCustomFormatterWithFlag(new String[]{"ROLE_Y1", "left", "axis", "all"}, //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
				BundleContext.makeCustomFormatInfo("axis-label", "ROLE_Y1", "none", entries), null, false); //$NON-NLS-1$ //$NON-NLS-1$
		// With no formatter the ring labels keep whatever text they already have; otherwise each
		// label is rewritten by delegating to the formatter with that element's node, data and
		// indices.
		if (fmt != null) {

			this._chart.selectAll(".gridline").select("text") //$NON-NLS-1$ //$NON-NLS-1$
			.text(
				new ValueFunction<SceneNode, Object>() {
					@Override
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						return fmt.getValue(context, data, index, groupIndex);
					}

				});
		}
	}

	/**
	 * The names listed here include each selector that draw and styleAxis use, such as defs,
	 * g.radarbackground, g.element-group, g.element-path, rect.background elements and g.legend,
	 * so renaming an entry needs matching changes there.
	 */
	@Override
	protected String[] getGroupStructure() {
		return new String[]{"defs",
				"g.vizlibrary vizlibrary-radar",
				"(",
				"rect.background chart",
				"g.chart",
				"(",
				"g.content",
				"(",
				"rect.background elements",
				"g.radarbackground",
				"g.elements",
				"(",
				"g.element-group",
				"g.element-path",
				")",
				")",
				")",
				"g.legends",
				"(",
				"g.legends-layout",
				"g.legend",
				")",
				")"
		    };
	}

}
