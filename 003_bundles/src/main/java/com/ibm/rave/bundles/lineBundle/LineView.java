package com.ibm.rave.bundles.lineBundle;

import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.LineComponentImpl;
import com.ibm.rave.bundles.components.PointComponentImpl;
import com.ibm.rave.bundles.data.LineDataUtilities;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * Draws lines, points and data labels together with the x-axis, the y-axis
 * and the legend. Lines are drawn by a LineComponent and points and labels by
 * a PointComponent.
 */
public class LineView extends BundleView {

	/**
	 * Name of the data set read in {@link #draw()}.
	 */
	@InlineStringConstant
	private static final String DATASET_DATA = "data";

	/**
	 * X Data slot of the data set. Used to set the scale domain of the x axis.
	 */
	@InlineStringConstant
	private static final String DATASLOT_X = "x";
	/**
	 * Y Data slot of the data set. Used to set the scale domain of the y axis.
	 */
	@InlineStringConstant
	private static final String DATASLOT_Y = "y";

	/**
	 * Group Data slot of the data set. Used to decide the color palette and
	 * group the lines.
	 */
	@InlineStringConstant
	private static final String DATASLOT_GROUP = "color";

	/**
	 * Label Data slot of the data set. Used for the data labels of the points.
	 */
	@InlineStringConstant
	private static final String DATASLOT_LABEL = "label";

	/**
	 * Key Data slot of the data set. Used to identify a point element.
	 */
	@InlineStringConstant
	private static final String DATASLOT_KEY = "key";

	@InlineStringConstant
	private static final String LINE_WITH_POINTS_SYMBOL = "lineWithPoints.symbol";

	@InlineStringConstant
	private static final String LINE_WITH_POINTS_DISPLAY = "lineWithPoints.display";

	/**
	 * Line property giving the interpolation of the lines.
	 */
	@InlineStringConstant
	private static final String LINE_INTERPOLATE_PROPERTY = "lineWithPoints.interpolate";

	/**
	 * Line property telling whether missing values are shown as gaps.
	 */
	@InlineStringConstant
	private static final String LINE_MISSING_AS_GAP_PROPERTY = "lineWithPoints.showMissingAsGap";

	/**
	 * The line component to be initialized in {@link #setup()} method and then
	 * configured and drawn in {@link #draw()} method.
	 */
	private LineComponentImpl _lineComponent = null;

	/**
	 * The point component to be initialized in {@link #setup()} method and then
	 * configured and drawn in {@link #draw()} method.
	 */
	private PointComponentImpl _pointComponent;

	/**
	 * Scale of the dependent variable, built from the Y data slot.
	 */
	private CoordinateScaleImpl _dependentScale;

	/**
	 * Scale of the independent variable, built from the X data slot.
	 */
	private CoordinateScaleImpl _independentScale;

	/**
	 * Line data used in LineComponent, built from the x, y and "color" data
	 * slots when the data changes.
	 */
	private ArrayEx<LineDataUtilities.LineDatum> _lineData = null;

	/**
	 * Points of all lines, used in PointComponent for drawing points and data
	 * labels.
	 */
	private List<PointDataUtilities.PointDatum> _pointData = null;

	/**
	 * Points taken from the lines by LineDataUtilities.getNPNPoints, drawn
	 * when missing values are shown as gaps and neither points nor data
	 * labels are displayed.
	 */
	private List<PointDataUtilities.PointDatum> _pointNPNData = null;

	/**
	 * Scale for zoom
	 */
	private AbstractScale<?, ?> zoomXScale;
	private AbstractScale<?, ?> zoomYScale;
	private Object zoomendedTimer;

	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public LineView(BundleContext context) {
		super(context);
	}

	/**
	 * Specify that this bundle view requires axes manager to work.
	 *
	 * @return true
	 */
	@Override
	protected boolean isAxesManagerRequired() {
		return true;
	}

	/**
	 * Initial setup of the view.
	 * <ol>
	 * <li>Set the bind functions of the highlight and unhighlight actions.</li>
	 * <li>Set "deselectAll"</li>
	 * <li>Initialize line component and point component for drawing</li>
	 * </ol>
	 */
	@Override
	public void setup() {
		super.setup();

		/*
		 * Provide the basic interactive selection behavior on the element
		 * shapes of the chart.
		 */
		BundleUtils.setupDefaultActions(this.context, ".chart .element-shape", null);

		final LineView self = this;

		/*
		 * The bind function defines what an action does when it takes effect
		 * and the unbind function removes it again. Highlight and unhighlight
		 * are triggered by "mouseenter" and "mouseout" events on the line and
		 * point elements.
		 */
		final ActionImpl highlightAction = this.context.actions.action("highlight");
		final ActionImpl unhighlightAction = this.context.actions.action("unhighlight");
		highlightAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				// line and point element have different mouse over behavior.
				self.context.node.selectAll(".element-line .element-shape").on("mouseenter.default",
						new SelectorEventListener<Event>() {
							public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex,
									Event event) {
								OMap<String, Object> attributes = new OMap<String, Object>();
								attributes.put("stroke-width", "4px");
								highlightAction.call(new Object[] { Rave.select(sceneNode), attributes });
							}
						});
				self.context.node.selectAll(".element-point .element-shape").on("mouseenter.default",
						new SelectorEventListener<Event>() {
							public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex,
									Event event) {
								highlightAction.call(new Object[] { Rave.select(sceneNode) });
							}
						});
			}
		});
		highlightAction.setUnbindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				// Removes only the "default" namespaced mouseenter listener from every shape,
				// lines and points alike.
				self.context.node.selectAll(".element-shape").on("mouseenter.default", null);
			}
		});

		unhighlightAction.setBindFn(new BundleUtils.BindingOperation() {
			public void call() {
				self.context.node.selectAll(".element-line .element-shape").on("mouseout.default",
						new SelectorEventListener<Event>() {
							public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex,
									Event event) {
								OMap<String, Object> attributes = new OMap<String, Object>();
								// Leaving restores lines to 2px and points to 0px, matching the
								// widths set by deselectAll.
								attributes.put("stroke-width", "2px");
								unhighlightAction.call(new Object[] { Rave.select(sceneNode), attributes });
							}
						});
				self.context.node.selectAll(".element-point .element-shape").on("mouseout.default",
						new SelectorEventListener<Event>() {
							public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex,
									Event event) {
								OMap<String, Object> attributes = new OMap<String, Object>();
								attributes.put("stroke-width", "0px");
								unhighlightAction.call(new Object[] { Rave.select(sceneNode), attributes });
							}
						});
			}
		});
		unhighlightAction.setUnbindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				self.context.node.selectAll(".element-shape").on("mouseout.default", null);
			}
		});

		/*
		 * A click or touch on a ".background" element triggers deselectAll,
		 * which resets the style and the "selected" property of all element
		 * shapes.
		 */
		ActionImpl deselectAllAction = this.context.actions.action("deselectAll");
		SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
			public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex, Event event) {
				// Every shape is reset to width 0 first, and then lines are set back to 2.
				// Reversing these two calls would leave lines at 0.
				self.context.node.selectAll(".element-shape").style("stroke-width", 0).style("opacity", 1)
						.property("selected", null);
				self.context.node.selectAll(".element-line .element-shape").style("stroke-width", 2);
			}
		};
		deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".background",
				new String[] { "click.default", "touchstart.default" }, deselectAllEventListener));

		/*
		 * Init the known data accessors of the components i.e. LineComponent
		 * and PointComponent.
		 */
		_lineComponent = new LineComponentImpl();
		// Lines read their points and group through LineDataUtilities accessors. Points read x and
		// y through PointDataUtilities accessors. The data built in draw() must match these
		// accessors.
		_lineComponent.pointsAccessor(LineDataUtilities.POINTS_ACCESSOR).groupAccessor(
				LineDataUtilities.GROUP_ACCESSOR);
		_pointComponent = new PointComponentImpl();
		_pointComponent.independentAccessor(PointDataUtilities.X_ACCESSOR).dependentAccessor(
				PointDataUtilities.Y_ACCESSOR);

	}

	/**
	 * Draws the view. Sets up the legends, axes, LineComponent and
	 * PointComponent with data, transition effect, independent/dependent
	 * coordinate scale and draws them. Data and scales are only rebuilt when
	 * the update type requires it.
	 */
	public void draw() {
		// These early returns skip resetUpdate(), so the pending update type survives until a draw
		// gets through validation.
		if (isUpdateNothing()) {
			return;
		}
		preDraw("g.vizlibrary-line");
		if (!validateDataModel("g.element-group", "g.grid", "g.axis"))
			return;

		String effect = getStringProperty("effect.name");
		int duration = getEffectDuration(effect);
		DataSet dataSet = dataModel.dataset(DATASET_DATA);

		DataSlotEntry yDataSlotEntry = dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry colorDataSlotEntry = dataSet.slot(DATASLOT_GROUP).entry();
		// With no color slot entry, all lines form one group. The group slot then borrows the y
		// label, so the legend shows the y label as its title.
		if (colorDataSlotEntry == null && yDataSlotEntry != null) {
			dataSet.slot(DATASLOT_GROUP).overrideLabel(yDataSlotEntry.label());
		}

		ArrayEx<Object> data = ObjectConverter
				.listToArray((List) dataSet.data());
		boolean transpose = getBooleanProperty("transpose");

		Palette colorPalette = getPalette();
		colorPalette.setData(dataSet, "color");
		colorPalette.setAccessor(LineDataUtilities.GROUP_ACCESSOR);

		String legendPosition = getLegendPosition();

		String drawOptions = getStringProperty(LINE_WITH_POINTS_DISPLAY);
		this._legends.visible(isShowLegend()).position(legendPosition)
				.transition(!"none".equals(effect), duration)
				.setPreExecute(this.context.getPreExecute())
				.selector(0, this.context.node.selectAll("g.legend"))
				.palette(0, colorPalette)
				.shape(0, !drawOptions.equals("line") ? getStringProperty(LINE_WITH_POINTS_SYMBOL) : "compositeViewLegendLineSymbol")
				.title(0, context.getDataSlotLabel("legend.title", dataSet.slot("color").entry()))
				.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
				.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
				.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
				.setDataSlot(0, dataSet.slot("color").entry());

		DataSlotEntry xEntry;

		// updateType selects how much is rebuilt. At 0 the line data is rebuilt, and the scales,
		// layout and zoom are rebuilt too. At 1 or below the scales and layout are rebuilt, and
		// the zoom is reconfigured. At 2 or below only the zoom is reconfigured. Anything higher
		// just redraws with the cached data and scales.
		if (this.updateType == 0) {
			xEntry = dataSet.slot("x").entry();
			_lineData = LineDataUtilities.buildLines(data, accessorOf(xEntry),
					this.domainCheckerOf(data, xEntry),
					this.accessorOf(dataSet.slot("y").entry()),
					this.accessorOf(dataSet.slot("color").entry()));
			/*
			 * Data is changing, remove the cached "selected" data of the point
			 * element
			 */
			context.actions.action("deselectAll").call(
					this.context.node.selectAll(".element-point .element-shape"));
		}

		if (this.updateType <= 1) {
			// create scales
			_independentScale = ScaleManager.makeCoordinateScale(data,
					dataSet.slot(DATASLOT_X).entry());
			_dependentScale = ScaleManager.makeCoordinateScale(data,
					dataSet.slot(DATASLOT_Y).entry());

			Number subDomainDivisionY = yDataSlotEntry.subDomainDivision();
			Double scaleDivisionY = (subDomainDivisionY == null) ? null
					: ObjectConverter.toDouble(subDomainDivisionY);

			this._axes.visible(true).duration(duration).transpose(transpose)
					.scale(0, this._independentScale)
					.scale(2, this._dependentScale)
					.setDataSlot(0, dataSet.slot("x").entry())
					.setDataSlot(2, dataSet.slot("y").entry())
					.scaleTickMagnitude(2, scaleDivisionY)
					.useDefaultSelectors().useDefaultX1Properties(true).useDefaultY1Properties(true)
					.setTickFormatter(0, dataSet.slot("x").entry())
					.setTickFormatter(2, dataSet.slot("y").entry());
            
			this.prepareLayoutComponent();
			this.prepareLayoutSizables(this._layoutComponent, false, true, true, false, this._legends.anyVisible());
            
			// preLayout for legends and axes
            legendPosition = this._layoutComponent.legendPosition();
            boolean isLegendLeftOrRight =  "left".equals(legendPosition) || "right".equals(legendPosition);
			// The preLayout order depends on the legend side. A left or right legend is laid out
			// before the axes. Otherwise the axes go first.
			if (isLegendLeftOrRight) {
                this._legends.preLayout(this._layoutComponent, false);
                this._axes.preLayout(this._layoutComponent, false, 0.1, 0.05, 0,0.1, 0.05, 0);
			} else {
				this._axes.preLayout(this._layoutComponent, true, 0.1, 0.05, 0,0.1, 0.05, 0);
				this._legends.preLayout(this._layoutComponent, true);
			}

			this._layoutComponent.layout();
			this._legends.position(legendPosition); // set the position again after the layout
			
			this._axes.useBoundsFromLayout(this._layoutComponent).setScaleRanges(0.1, 0.0, 0);


			if (_dependentScale != null) {
				// On the y scale, includeZero runs before nice, so the rounded domain also covers
				// zero. The x scale below is niced first, so zero is added after rounding.
				if (getBooleanProperty("axis.y.scale.includeZero")) {
					_dependentScale.includeZero();
				}
				_dependentScale.expandZeroExtent(false);

				if (getBooleanProperty("axis.y.scale.nice")) {
					_dependentScale.nice(scaleDivisionY);
				}

				// The domain is padded by 2 plus the square root of the symbol size. For example,
				// a size of 16 gives 2 + 4 = 6 pixels.
				double pixels = 2 + Math.sqrt(getCSSSizeToPixelNumber("lineWithPoints.size"));
				_dependentScale.expandPixels(pixels, true);
				// The zoom copies are taken after includeZero, nice and padding, so the zoom
				// returns to this final domain. When transposed, the dependent scale belongs to
				// the x zoom.
				if (transpose) {
					zoomXScale = _dependentScale.scale().copy();
				} else {
					zoomYScale = _dependentScale.scale().copy();
				}
			}

			if (_independentScale != null) {
				_independentScale.expandZeroExtent(false);

				if (getBooleanProperty("axis.x.scale.nice")) {
					_independentScale.nice();
				}

				if (getBooleanProperty("axis.x.scale.includeZero")) {
					_independentScale.includeZero();
				}

				if (transpose) {
					zoomYScale = _independentScale.scale().copy();
				} else {
					zoomXScale = _independentScale.scale().copy();
				}
			}
			resetZoom();

		}

		/*
		 * The lines built from the data source are sorted by the order of the
		 * independent variable values when "sortX" is set.
		 */
		if (this.updateType == 0 && _independentScale != null
				&& getBooleanProperty("sortX")) {
			LineDataUtilities.sortLines(_lineData, _independentScale);
		}

		// The point lists are taken after any sortX sorting, so they follow the sorted line order.
		// The label positions read neighbours from _pointData by index.
		if (this.updateType == 0) {
			/*
			 * The point data for the point component is taken from the lines.
			 */
			_pointData = LineDataUtilities.getLineWithPoints(_lineData);
			_pointNPNData = LineDataUtilities.getNPNPoints(_lineData);
		}

		/* clip the elements */
		RectStruct chartRect = this._layoutComponent.elementRect();
		_clip.clipRect(chartRect).applyTo(_chart.select(".content"))
		.run((Selection) context.node.select("defs").transition().duration(duration));

		/*
		 * update the position and size of the background rectangle of the
		 * element content and the rectangle of the legends
		 */
		_chart.select("rect.background.elements").attr("x", chartRect.x).attr("y", chartRect.y)
		.attr("width", chartRect.width).attr("height", chartRect.height);
		this._legends.rectangle(this._layoutComponent.legendRect());

		/*
		 * The independent scale holds the x-axis data and the dependent scale
		 * the y-axis data; when transposed, they are swapped.
		 */
		CoordinateScaleImpl xScale = transpose ? _dependentScale : _independentScale;
		CoordinateScaleImpl yScale = transpose ? _independentScale : _dependentScale;

		setBackgroundProperties(chartRect, duration);

		boolean showMissingAsGap = getBooleanProperty(LINE_MISSING_AS_GAP_PROPERTY);
		/* Set up the LineComponent and draw the Line */
		((LineComponentImpl) _lineComponent.data(!drawOptions.equals("points") ? _lineData.toArray() : null)
				.independentScale(_independentScale).dependentScale(_dependentScale)
				.transpose(transpose).colorPalette(colorPalette).effect(effect)
				.showMissingAsGap(showMissingAsGap).setPreExecute(this.context.getPreExecute()))
				.interpolate(getStringProperty(LINE_INTERPOLATE_PROPERTY));
		_chart.selectAll("g.element-line").transition().duration(duration)
				.call(_lineComponent);

		/* Set up the pointComponent */
		//decide which points would consume the drawing resource
		if (drawOptions.equals("line_points")  || drawOptions.equals("points")
				|| isShowDataLabels()) {
			/*
			 * All points are needed when points or data labels are shown;
			 * otherwise only the NPN points are drawn, and only when missing
			 * values are shown as gaps.
			 */
			_pointComponent.data(_pointData.toArray());
		} else {
			// When missing values are not shown as gaps, the point component gets null and draws
			// no points.
			_pointComponent.data(showMissingAsGap ? _pointNPNData.toArray() : null);
		}

		// This is a second palette for the points. It reads the color slot through the original
		// datum, while the line palette reads GROUP_ACCESSOR from the line data.
		Palette pointsColorPalette = getPalette();
		pointsColorPalette.setData(dataSet, "color");
		pointsColorPalette.setAccessor(
				originalDatumAccessor(this.accessorOf(dataSet.slot("color").entry())));

		// data labels of the points
		configureDataLabels(dataSet);

		((PointComponentImpl) ((PointComponentImpl) _pointComponent.bounds(chartRect)
				.independentScale(_independentScale).dependentScale(_dependentScale)
				.transpose(transpose).colorPalette(pointsColorPalette)
				.labelFont(getBackgroundConstrastLabelStyle())
				.labelContrast(getBooleanProperty("contrast.label.color"))
				.labelShadow(getBooleanProperty("label.shadow")).effect(effect)
				.key(originalDatumAccessor(accessorOf(dataSet.slot("key").entry()))))
				.setPreExecute(this.context.getPreExecute()))
				.defaultSize(getCSSSizeToPixelNumber("lineWithPoints.size"))
				.symbol(!drawOptions.equals("line_points") && !drawOptions.equals("points") ? null :
					getStringProperty(LINE_WITH_POINTS_SYMBOL));
		_chart.selectAll("g.element-point").transition().duration(duration)
				.call(_pointComponent);


		/*
		 * draw the axes, update domain, range and tick label by setting its
		 * component and using its draw method
		 */
		this._axes.visible(true).duration(duration)
				.useDefaultSelectors()
				.useDefaultX1Properties(true)
				.useDefaultY1Properties(true)
				.setTickFormatter(0, dataSet.slot("x").entry())
				.setTickFormatter(2, dataSet.slot("y").entry());

		this._axes.draw();
		this._legends.draw();

		if (this.updateType <= 2) {
			/*
			 * Zoom is initialized here to the domain known up to this point -
			 * the actual scale.
			 */
			String ops = getStringProperty("zoom");
			// The x and y scales are reset to the domains saved at the last scale rebuild. This
			// undoes any previous zoom before the zoom is configured again.
			if (xScale != null && (ops.equals("all") || ops.equals("x"))) {
				xScale.scale().domain((List) zoomXScale.domain());
			}
			if (yScale != null && (ops.equals("all") || ops.equals("y"))) {
				yScale.scale().domain((List) zoomYScale.domain());
			}

			final LineView self = this;
			Zoom zoom = (Zoom) this.context.actions.action("zoom").get("zoom");
			ComponentConfiguration.configureZoom((Selection) this._chart, zoom, xScale, yScale, null, null,
					null, chartRect, this._zoomP, this._zoomS, getStringProperty("zoom"),
					new RunFunction<SceneNode>() {

						// On every zoom step, lines, points and axes are redrawn with the scales
						// the zoom has changed.
						@Override
						public Object run(SceneNode context, Object... args) {
							self._chart.selectAll("g.element-line").call(self._lineComponent);
							if (self._pointComponent != null) {
								self._chart.selectAll("g.element-point").call(self._pointComponent);
							}
							self._axes.redraw(true);
							return self._chart;
						}

					});

			// Debounce: each zoom end cancels the pending redraw, so the axes redraw once, 300 ms
			// after the last zoom ends. The timer field is cleared when the redraw runs.
			zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>() {
				public Object run(SceneNode context, Object... args) {
					if (self._axes.hideAnyPanZoom()) {
						if(self.zoomendedTimer!=null){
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

		}



		// Marked as done only after a full draw. Shapes created by this draw get the bundle-shape
		// class afterward.
		this.resetUpdate();
		_chart.selectAll(".element-shape").classed("bundle-shape", true);
		_chart.selectAll(".legendShape").classed("bundle-shape", true);

	}

	public CoordinateScale getCoordinateScale(String role) {
		// The roles map to the independent and dependent scales, whatever the transpose setting.
		if ("ROLE_X1".equals(role)) {
			return _independentScale;
		} else if ("ROLE_Y1".equals(role)) {
			return _dependentScale;
		} else {
			return null;
		}
	}

	@Override
	protected int requireUpdate(String property) {
		// This property needs update level 4 only while lines and points are both displayed.
		// Otherwise the parent decides.
		if (property.equals("lineWithPoints.nullpointnull")) {
			if (this.getStringProperty(LINE_WITH_POINTS_DISPLAY).equals("line_points")) {
				return 4;
			}
		}
		return super.requireUpdate(property);
	}

	protected void configureDataLabels(DataSet dataSet) {
		// With labels off, every label setting is cleared, so labels from an earlier draw are not
		// reused.
		if (!this.isShowDataLabels()){
			_pointComponent.itemLabel(false);
			_pointComponent.itemLabelPosition(null);
			_pointComponent.labelFont(null);
			_pointComponent.labelAccessor(null);
			_pointComponent.labelFormatter(null);
			return;
		}
		final LineView self = this;
		// picks the label position of a point from the angles to its neighbouring points
		ValueFunction<Object, Integer> dataLabelPosition = new ValueFunction<Object, Integer>() {
			@Override
			public Integer getValue(Object context, Object data, int index, int groupIndex) {
				PointDataUtilities.PointDatum currentData = (PointDataUtilities.PointDatum) data;
				// The first and last entries of _pointData have no neighbour on one side and
				// always get position 0.
				PointDataUtilities.PointDatum prevData = index == 0 ? null : self._pointData.get(index - 1);
				PointDataUtilities.PointDatum nextData = index == self._pointData.size() - 1 ? null : self._pointData
						.get(index + 1);
				if (prevData == null || nextData == null) {
					return 0; // no points before or after for possible
								// overlapping
				}
				// The angles come from atan2 of the pixel offsets from the current point to each
				// neighbour, in radians, within -π to π.
				double angleWithPreviousPoint = Math.atan2(
						self._dependentScale.center(prevData._y).doubleValue()
								- self._dependentScale.center(currentData._y).doubleValue(),
						self._independentScale.center(prevData._x).doubleValue()
								- self._independentScale.center(currentData._x).doubleValue());

				double angleWithNextPoint = Math.atan2(
						self._dependentScale.center(nextData._y).doubleValue()
								- self._dependentScale.center(currentData._y).doubleValue(),
						self._independentScale.center(nextData._x).doubleValue()
								- self._independentScale.center(currentData._x).doubleValue());


				if (angleWithNextPoint <= 0 && angleWithPreviousPoint <= 0) {
					return 2;
				}

				// Position 0 is also used on near-flat runs. For example, a previous point 10px
				// left at the same height gives 180°, which is 0 from horizontal. A next point
				// 10px right gives 0°, so both are under 30.
				if ((angleWithNextPoint >= 0 && angleWithPreviousPoint >= 0)
						|| (180 - Math.abs(angleWithPreviousPoint * (180 / Math.PI)) < 30 && Math
								.abs(angleWithNextPoint * (180 / Math.PI)) < 30)) {
					return 0;
				}

				// When neither side is near flat, the previous point's angle to horizontal chooses
				// 3 if it is over 30° and 4 otherwise.
				if (180 - Math.abs(angleWithPreviousPoint * (180 / Math.PI)) > 30) {
					return 3;
				} else {
					return 4;
				}

			}
		};

		SingleValueFunction<Object, Object> labelAccessor = super.getlDataLabelAccessor(dataSet, DATASLOT_LABEL, false);
		DataSlotEntry labelEntry = getEntryForDataLabelFormatter(dataSet, DATASLOT_LABEL, DATASLOT_Y);

		_pointComponent.itemLabel(true);
		_pointComponent.labelFont(FontPropertyParser.parseCSSFont(getStringProperty("labelstyle.font")));
		_pointComponent.labelFormatter(context.getCustomFormatterForElementLabels(labelEntry));
		_pointComponent.labelAccessor(labelAccessor);
		_pointComponent.itemLabelPosition(dataLabelPosition);
	}

	@Override
	protected String[] getGroupStructure() {
		// "(" and ")" open and close the children of the entry before them. draw() and the
		// components select these classes, such as g.element-line, g.element-point and
		// rect.background elements.
		String[] groupStructure = {
				"defs",
				"g.vizlibrary vizlibrary-line",
					"(", // START
					"rect.background chart",
					"g.chart", "(",
						"rect.background elements",
						"g.gridlines", "(",
							"g.grid left",
							"g.grid bottom",
						")",
						"g.axes", "(",
							"g.axes-layout",
							"g.axisTransform left",
							"g.axisTransform bottom",
						")",
						"g.content", "(",
							"g.elements",
							"(",
								"g.element-group element-line",
								"g.element-point",
								"(",
									"g.element-group",
									"g.element-label-group",
								")",
							")",
						")" ,
						"g.axis-callout",
					")",
					"g.legends", "(",
						"g.legends-layout",
						"g.legend",
					")",
				")" // END
			};

		return groupStructure;
	}

}
