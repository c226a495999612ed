package com.ibm.rave.bundles.boxplotBundle;

import com.ibm.rave.bundles.components.BoxplotComponentImpl;
import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.data.BoxplotDataUtilities;
import com.ibm.rave.bundles.data.BoxplotDatum;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * The BoxplotView class contains all aspects of chart creation and updating that are
 * specific to box plots.
 */
public class BoxplotView extends BundleView {
	
	
	/**
	 * The data partitioned as "box plot" data and prepared for drawing by the BoxplotComponent
	 * class.
	 */
	private ArrayEx<BoxplotDatum> _boxplotData;
	
	/**
	 * The scale for X1 axis.
	 */
	private CoordinateScaleImpl _xScale;
		
	/**
	 * The initial domain (before any zoom/pan) attached to the X scale.
	 */
	private List<Object> _xDomain;
	
	/** 
	 * The scale for Y1 axis.
	 */
	private CoordinateScaleImpl _yScale;
	
	/**
	 * The initial domain (before any zoom/pan) attached to the Y scale.
	 */
	private List<Object> _yDomain;

	/**
	 * The box plot component.
	 */
	private BoxplotComponentImpl _boxplotComponent;
	
	
	/**
	 * Name of the chart data set
	 */
	@InlineStringConstant
	private final static String DATASET_DATA = "data";

	
	/** X-value for box */
	@InlineStringConstant
	private final static String DATASLOT_X = "x";
	
	
	/** Y-value for box */
	@InlineStringConstant
	private final static String DATASLOT_Y = "y";
	
	
	/** Color for box */
	@InlineStringConstant
	private final static String DATASLOT_COLOR = "color";
	
	/** Key for each datum */
	@InlineStringConstant
	private final static String DATASLOT_KEY = "key";

	/** Size of one box in the box plot */
	@InlineStringConstant
	private final static String BOXPLOT_SIZE_PROPERTY = "boxplot.size";

	/** If true, apply plot size even to discrete axes */
	@InlineStringConstant
	private final static String BOXPLOT_APPLYSIZE_PROPERTY = "boxplot.applysize";

	/** Style of box in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_STYLE_FILL = "boxplot.style.fill";
	
	@InlineStringConstant
	private final static String BOXPLOT_STYLE_STROKE = "boxplot.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_STYLE_STROKEWIDTH = "boxplot.style.stroke-width";
	
	/**  Style of the whiskers in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_WHISKER_STYLE_STROKE = "boxplot.whisker.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_WHISKER_STYLE_STROKEWIDTH = "boxplot.whisker.style.stroke-width";

	/** Style of the median in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_MEDIAN_STYLE_STROKE = "boxplot.median.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_MEDIAN_STYLE_STROKEWIDTH = "boxplot.median.style.stroke-width";
	
	/** Style of the mean in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_MEAN_STYLE_STROKE = "boxplot.mean.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_MEAN_STYLE_STROKEWIDTH = "boxplot.mean.style.stroke-width";

	/** Style of the outliers in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_OUTLIER_STYLE_FILL = "boxplot.outlier.style.fill";
	
	@InlineStringConstant
	private final static String BOXPLOT_OUTLIER_STYLE_STROKE = "boxplot.outlier.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_OUTLIER_STYLE_STROKEWIDTH = "boxplot.outlier.style.stroke-width";
	
	/**  Style of the extreme (maximum, minimum) points in the plot */
	@InlineStringConstant
	private final static String BOXPLOT_EXTREMUM_STYLE_FILL = "boxplot.extremum.style.fill";
	
	@InlineStringConstant
	private final static String BOXPLOT_EXTREMUM_STYLE_STROKE = "boxplot.extremum.style.stroke";
	
	@InlineStringConstant
	private final static String BOXPLOT_EXTREMUM_STYLE_STROKEWIDTH = "boxplot.extremum.style.stroke-width";
	
	
	
	/**
	 * Constructor.
	 * @param context A BundleContext for this view.  A bundle context is always necessary for every view.
	 */
	protected BoxplotView (BundleContext context) {
		super(context);
		
	} // BoxplotView()
	
	
	/**
	 * Initial setup steps for the chart: creates the box plot component and
	 * sets up the zoom, highlight and selection actions.
	 */
	@Override
	public void setup() {
		super.setup();
		
		// Initialize the data structure holding box plot data.
		_boxplotData = new ArrayEx<BoxplotDatum>();
		
		// Initialize the scale for the X1 axis.
		_xScale = null;
		
		// Initialize the scale for the Y1 axis.
		_yScale = null;
		
		// Create the box plot component.
		_boxplotComponent = new BoxplotComponentImpl(context);
		// Final copy of the component for the action operations below. They keep the component
		// created in this call to setup().
		final BoxplotComponentImpl component = _boxplotComponent;

		// Set up zoom.
		BundleUtils.setupZoomAction(context);

		
		ActionImpl action;
		
		// set up highlight action:
		action = context.actions.action("highlight");
		action.setBindFn(BundleUtils.bindAction(context, ".chart .element-shape", action, new String[]{"mouseenter.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				// The first argument of each action operation is cast to a Selector.
				component.highlight((Selector)args[0]);
			}  // call()
		});

		// set up de-highlight (unhighlight action):
		action = context.actions.action("unhighlight");
		action.setBindFn(BundleUtils.bindAction(context, ".chart .element-shape", action, new String[]{"mouseout.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				component.unhighlight((Selector)args[0]);
			}  // call()
		});

		// set up Toggle (single) Select action:
		action = context.actions.action("toggleSelect");
		action.setBindFn(BundleUtils.bindAction(context, ".chart .element-shape", action, new String[]{"click.default", "touchstart.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				component.toggleSelect((Selector)args[0]);
			}  // call()
		});

		// set up deselect All action:
		action = context.actions.action("deselectAll");
		// Deselect-all is bound to the background, not to element shapes, so clicking empty space
		// clears the selection.
		action.setBindFn(BundleUtils.bindAction(context, ".background", action, new String[]{"click.default", "touchstart.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				component.deselectAll((Selector)args[0]);
			}  // call()
		});

	} // setup()
	
	
	/**
	 * Returns true if the ChartSection contains at least one SVGAxisManager.
	 * @return True if the ChartSection contains at least one SVGAxisManager.
	 */
	@Override
	protected boolean isAxesManagerRequired() {
		// Box plots always need axes.
		return true;
	} // isAxesManagerRequired()
	
	
	
	/**
	 * Creates children of the chart section as required. Creates any necessary group structure required by this chart.
	 */
	@SuppressWarnings("unchecked")
	public void draw() {
		
		// Nothing to update: return without drawing.
		if (isUpdateNothing() == true) {
			return;
		} // if
		
		// perform any updates common to all views
		preDraw("g.vizlibrary-boxplot");

		// Ensure that a dataset is defined.
		if (validateDataModel("g.element-group", "g.grid", "g.axis") == false) {
			return;
		} // if
		
		// Captured by the zoom callback below, which needs the view's component, axes and chart.
		final BoxplotView self = this;
		String effect = getStringProperty("effect.name");
		int duration = getEffectDuration(effect);
		
		// Retrieve the dataset.
		DataSet dataSet = dataModel.dataset(DATASET_DATA);
		
		// Convert the dataset.
		ArrayEx<Object> data = ObjectConverter.listToArray((List<Object>)dataSet.data());
		
		// Retrieve the data slots required by the view.
		DataSlotEntry dataSlotEntryX = dataSet.slot(DATASLOT_X).entry();
		DataSlotEntry dataSlotEntryY = dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry dataSlotEntryColor = dataSet.slot(DATASLOT_COLOR).entry();
		DataSlotEntry dataSlotEntryKey = dataSet.slot(DATASLOT_KEY).entry();
	
		
		// If no data slot is defined for plot color, label the color slot with the Y label.
		if (dataSlotEntryColor == null && dataSlotEntryY != null) {
			// Without a color slot, the legend title falls back to the Y slot's label.
			dataSet.slot(DATASLOT_COLOR).overrideLabel(dataSlotEntryY.label());
		}
		
		// Create a new data structure for drawing the box plot components,
		// if this is a data update.
		if (updateType == 0) {
			
			// Create the scale from which box plots will be computed.
			CoordinateScaleImpl dataScale = dataSlotEntryColor != null
										  ? ScaleManager.makeClusteredScale(data, 
												  							new ArrayEx<DataSlotEntry>(dataSlotEntryX, 
												  									                   dataSlotEntryColor))
				                              : ScaleManager.makeCoordinateScale(data,
				                            		                             dataSlotEntryX);
			// The data scale above is clustered whenever a color slot exists. Boxes are grouped by
			// color only when "data.handling" is also "Clustered".
			boolean isClustered = dataSlotEntryColor != null && "Clustered".equals(getStringProperty("data.handling"));
			if (dataScale != null) {
				// Maps the data scale onto 0..1 before any pixel layout exists. The axis scales
				// get their pixel ranges later.
				dataScale.range(0.0, 1.0, null, null);
			}
			
			// Make the data.
			_boxplotData = BoxplotDataUtilities.makeData((List<Object>)dataSet.data(), 
					                                     dataScale, 
					                                     isClustered,
					                                     accessorOf(dataSlotEntryX),
					                                     accessorOf(dataSlotEntryY),
					                                     accessorOf(dataSlotEntryColor));
			
			// Insert the box plot data into the component.
			_boxplotComponent.data(_boxplotData);
			
		} // if
		
		// Set up the colormap for box plot color.
		Palette colorPalette = (Palette)getPalette();
		// The palette takes its colors from the color slot, even when that slot has no entry.
		colorPalette.setData(dataSet, DATASLOT_COLOR);
		colorPalette.setNullColor(getStringProperty("color.null"));

		// Get the legend position and visibility properties.
		boolean optShowLegend = isShowLegend();
		String optLegendPosition = getLegendPosition();
		
		// Update the legend.
		_legends.visible(optShowLegend)
				.position(optLegendPosition)
				.transition(!("none".equals(effect)), duration)
				.setPreExecute(context.getPreExecute())
				.selector(0, context.node.selectAll("g.legend"))
				.palette(0, colorPalette)
				.title(0, context.getDataSlotLabel("legend.title", dataSlotEntryColor))
                .titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
                .titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
                .titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
				.setDataSlot(0, dataSlotEntryColor);
		
		// Do actions that must be done if this isn't just a style update.
		if (updateType <= 1) {
									
			// Create the scales for the x and y axes.
			boolean isClustered = dataSlotEntryColor != null && "Clustered".equals(getStringProperty("data.handling"));
			// Same clustering rule as the data scale built for a data update. Both scales must
			// agree or boxes will not line up with the ticks.
			if (isClustered) {
				_xScale = ScaleManager.makeClusteredScale(data, 
						                                  new ArrayEx<DataSlotEntry>(dataSlotEntryX, 
						                                		                     dataSlotEntryColor));
			} else {
				_xScale = ScaleManager.makeCoordinateScale(data,
						                                   dataSlotEntryX);
			}	
			// The Y scale is always a plain coordinate scale over the Y slot.
			_yScale = ScaleManager.makeCoordinateScale(data, 
					                                   dataSlotEntryY);

			// Update the axes.
			_axes.visible(true)
			     .duration(duration)
			     .transpose(false)
			     .scale(0, _xScale)
			     .scale(2, _yScale)
			     .setDataSlot(0, dataSlotEntryX)
				 .setDataSlot(2, dataSlotEntryY)
			     .useDefaultSelectors()
			     .useDefaultX1Properties(true)
			     .useDefaultY1Properties(true)
			     .setTickFormatter(0, dataSlotEntryX)
			     .setTickFormatter(2, dataSlotEntryY);

			// Prepare preliminary layout.
			prepareLayoutComponent();
			prepareLayoutSizables(_layoutComponent, false, true, true, false, optShowLegend);
			boolean isLegendLeftOrRight = "right".equals(optLegendPosition) || "left".equals(optLegendPosition);
			// With a side legend, the legend is pre-laid out before the axes. Otherwise the axes
			// go first and the legend second.
			if (isLegendLeftOrRight) {
				_legends.preLayout(_layoutComponent, false);
				_axes.preLayout(_layoutComponent, false, 0.1, 0.0, 0, 0.1, 0.05, 0);
			} else {
				_axes.preLayout(_layoutComponent, true, 0.1, 0.0, 0, 0.1, 0.05, 0);
				_legends.preLayout(_layoutComponent, true);
			} // if
			// Must run before the axes take their bounds from the layout and before the legend
			// rectangle is read.
			_layoutComponent.layout();
			
			// Update the axes with computed bounds.
			_axes.useBoundsFromLayout(_layoutComponent)
				 .setScaleRanges(0.1, 0.0, 0);
			
			// Update the legends.
			_legends.rectangle(_layoutComponent.legendRect());
			
			// Expand the x scale in pixel length by half the size of one of the boxes.
			if (_xScale != null) {
				// Order matters: pixel padding, then includeZero, then nice. The domain saved
				// below reflects all three.
				_xScale.expandZeroExtent(false);
				// Pads each end by half a box so the outermost boxes are not cut at the axis
				// edges. For example, a 10 px box adds 5 px. getBoxplotSize() reads _xScale and
				// the laid-out element width, so both must already be set.
				_xScale.expandPixels(getBoxplotSize() / 2, false);
				if (getBooleanProperty("axis.x.scale.includeZero")) {
					_xScale.includeZero();
				}
				if (getBooleanProperty("axis.x.scale.nice")) {
					_xScale.nice();
				}
				// Domain is taken from a copy right after setup, before any zoom. It is restored
				// when zoom is configured.
				_xDomain = (List) _xScale.scale().copy().domain();
			}
			
			
			// Expand the y scale in pixel length by a little bit 
			// so that box plots will completely fit within the drawing area.
			if (_yScale != null) {
				_yScale.expandZeroExtent(false);
				// Pads the Y axis so whiskers and outliers at the extremes stay inside the drawing
				// area.
				_yScale.expandPixels(7, true);
				if (getBooleanProperty("axis.y.scale.includeZero")) {
					_yScale.includeZero();
				}
				if (getBooleanProperty("axis.y.scale.nice")) {
					_yScale.nice();
				}
				_yDomain = (List) _yScale.scale().copy().domain();
			}

			// Reset zoom.
			resetZoom();
			
		} // if
		
		// Set up the chart background.
		setBackgroundProperties(_layoutComponent.elementRect(), duration);
		
		// Clip the content group.
		_clip.clipRect(_layoutComponent.elementRect())
		     .applyTo(context.node.select(".content"))
		     .run(context.node.select("defs"));
		
		// Update the axes.
		_axes.visible(true)
	 	     .duration(duration)
	 	     .useDefaultSelectors()
	 	     .useDefaultX1Properties(true)
	 	     .useDefaultY1Properties(true)
		     .setTickFormatter(0, dataSlotEntryX)
		     .setTickFormatter(2, dataSlotEntryY);
		// Runs on every update, including style-only ones, using the scales from the last layout
		// pass.
		_axes.draw();

		// Draw the legends.
		_legends.draw();

		// Draw the box plot components.
		_boxplotComponent.xScale(_xScale)
		 				 .yScale(_yScale)
		 				 .key(originalDatumAccessor(accessorOf(dataSlotEntryKey)))
		                 .yAccessor(originalDatumAccessor(accessorOf(dataSlotEntryY)))
		 	             .colorPalette(colorPalette)
		 				 .colorAccessor(accessorOf(dataSlotEntryColor))
		 				 .effect(effect)
		 				 .duration(duration)
		 				 .boxplotSize(getBoxplotSize())
		 	             .boxStyle(getStringPropertyEmptyAsNull(BOXPLOT_STYLE_FILL), 
			 	                   getStringPropertyEmptyAsNull(BOXPLOT_STYLE_STROKE),
			 	                   context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_STYLE_STROKEWIDTH)))
		 	             .whiskerStyle(getStringPropertyEmptyAsNull(BOXPLOT_WHISKER_STYLE_STROKE),
				 	                   context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_WHISKER_STYLE_STROKEWIDTH)))
				     .meanStyle(getStringPropertyEmptyAsNull(BOXPLOT_MEAN_STYLE_STROKE),
					 	            context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_MEAN_STYLE_STROKEWIDTH)))
				     .medianStyle(getStringPropertyEmptyAsNull(BOXPLOT_MEDIAN_STYLE_STROKE),
									 context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_MEDIAN_STYLE_STROKEWIDTH)))
		 	         .outlierStyle(getStringPropertyEmptyAsNull(BOXPLOT_OUTLIER_STYLE_FILL),
							 	   getStringPropertyEmptyAsNull(BOXPLOT_OUTLIER_STYLE_STROKE),
						 	       context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_OUTLIER_STYLE_STROKEWIDTH)))
				     .extremeStyle(getStringPropertyEmptyAsNull(BOXPLOT_EXTREMUM_STYLE_FILL),
									 getStringPropertyEmptyAsNull(BOXPLOT_EXTREMUM_STYLE_STROKE),
							       context.convertCSSSizeToPixels(getStringProperty(BOXPLOT_EXTREMUM_STYLE_STROKEWIDTH)));
		 	// On style-only updates the component reuses scales and layout from the previous full
		 	// pass. Box size is recomputed each time.
		 	context.node.selectAll("g.elements")
	 			  	    .call(_boxplotComponent);

		// Do actions that must be done if this isn't just a style update or layout update.
		if (updateType <= 2) {
	
			// Configure zoom.
			String zoomOp = getStringProperty("zoom");
			// Puts back the pre-zoom domain only on the axes the "zoom" property covers: "all" or
			// "x" here, "all" or "y" below.
			if (_xScale != null && ("all".equals(zoomOp) || "x".equals(zoomOp))) {
				_xScale.scale().domain((List) _xDomain);
			}
			if (_yScale != null && ("all".equals(zoomOp) || "y".equals(zoomOp))) {
				_yScale.scale().domain((List) _yDomain);
			}
			// The zoom behavior comes from the zoom action created by setupZoomAction() in
			// setup().
			Zoom zoom = (Zoom)context.actions.action("zoom").get("zoom");
			ComponentConfiguration.configureZoom((Selection)_chart, 
			                    		         zoom, 
			                    		         _xScale, 
								 			     _yScale, 
								 			     null, 
								 			     null, 
								 			     null, 
								 		         _layoutComponent.elementRect(), 
								 		         _zoomP, 
								 		         _zoomS, 
								 		         zoomOp, 
							 			         new RunFunction<SceneNode>() {										
													@Override
													public Object run(SceneNode node, Object... args) {
														// Box size is recomputed on every zoom step, because
														// on a discrete x axis it follows the band width,
														// and that changes with zoom.
														self._boxplotComponent.boxplotSize(self.getBoxplotSize());
														self.context.node.selectAll("g.elements")
														 	        .call(self._boxplotComponent);
														self._axes.redraw(false);
														return self._chart;
													}
									        });
			
		} // if
		// Reached only when drawing has run to the end. The early returns above skip it.
		resetUpdate();
		
	} // draw()
	
	
	/**
	 * Only ROLE_X1 and ROLE_Y1 are known. Any other role gives null, and so does a role whose
	 * scale has not been built yet.
	 */
	public CoordinateScale getCoordinateScale(String role) {
		if ("ROLE_X1".equals(role)) {
			return _xScale;
		} else if ("ROLE_Y1".equals(role)) {
			return _yScale;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the pixel size of one box. On a discrete x axis the box fills the band
	 * unless the size is to be applied; otherwise the size property is used.
	 * @return The box size in pixels.
	 */
	private double getBoxplotSize() {
		// On a discrete x axis, unless "boxplot.applysize" is set, a box fills its band less 8 px.
		// For example, a 48 px band gives a 40 px box.
		if (_xScale != null && !_xScale.isContinuous() && !getBooleanProperty(BOXPLOT_APPLYSIZE_PROPERTY)) {
			return _xScale.width() - 8.0;
		}
		// Otherwise the size property is converted to pixels against the element width, with 10
		// passed in as a default. A null result also falls back to 10 px. This needs the layout to
		// have run.
		Double size = CSSConverter.convertCSSSizeToPixelNumber(getStringProperty(BOXPLOT_SIZE_PROPERTY),
				                                               _layoutComponent.elementRect().width, 10.0);
		return size != null ? size.doubleValue() : 10.0;
	} // getBoxplotSize()
	
	/**
	 * Returns the group structure for this view. Nesting of groups is
	 * specified with parentheses.
	 * @return The group structure for this view.
	 */	
	@Override
	protected String[] getGroupStructure() {
		// Entries after "(" up to the matching ")" are children of the entry before it. draw()
		// selects "defs", ".content", "g.elements", "g.legend" and ".background" from this tree,
		// so renaming any of them breaks drawing or action binding.
		return new String[] { 
									"defs", 
									"g.vizlibrary vizlibrary-boxplot", "(",
										"rect.background chart", "g.chart", "(",
										 		"g.content", "(",
										 			"rect.background elements", "g.gridlines", "(",
										 				"g.grid left", "g.grid bottom",
										 			")", 
										 			 "g.elements",
										 		")",
										 		"g.axes", "(",
										 			"g.axes-layout", "g.axisTransform left", "g.axisTransform bottom",
										 		")",
										")", // chart group
										"g.legends", "(",
											"g.legends-layout", "g.legend",
										")",
									")",
								}; // return

	} // getGroupStructure()
	
	
} // BoxplotView
