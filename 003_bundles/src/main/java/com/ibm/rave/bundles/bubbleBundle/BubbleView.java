/*
 * Draws a bubble chart in one of three modes, chosen on each draw. A tabular data model with an x
 * or y accessor gives a scatter plot; a tabular model without one gives packed bubbles from flat
 * rows; any other model gives packed bubbles from nested children. draw() picks the mode, then
 * drawScatterplot or renderPackedBubble sets up legends, layout, scales and the point or
 * packed-bubble component, and setShadow runs last over the drawn shapes. setup() must run first:
 * it creates the components and binds the click, double-click and zoom actions that read the
 * shared fields scatter, clicked and handle. updateType gates how much is rebuilt, from a full
 * rebuild at 0 to a redraw only at 3.
 */
package com.ibm.rave.bundles.bubbleBundle;

import com.ibm.rave.bundles.components.ComponentConfiguration;
import com.ibm.rave.bundles.components.FilterComponentImpl;
import com.ibm.rave.bundles.components.PackedBubbleComponentImpl;
import com.ibm.rave.bundles.components.PointComponentImpl;
import com.ibm.rave.bundles.data.HierarchyBundleDatum;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.layout.AbstractPackLayout;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.core.layout.hierarchy.HierarchyNode;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.layout.bubble.BubbleLayout;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.HierarchyUtility;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * Implement Bubble chart rendering here
 */
public class BubbleView extends BundleView {
	/**
	 * Zero-valued packed nodes are given min(lowest nonzero value / 4, 2). For example, a lowest
	 * value of 12 gives min(3, 2) = 2, and a lowest value of 4 gives min(1, 2) = 1.
	 */
	private static final double ZERO_SUB_REDUCTION_FACTOR = 4;
	private static final double ZERO_SUB_MAX_VALUE = 2;
	/**
	 * Compared with the data model descriptor id: this id selects the scatter or tabular packed
	 * path in draw, and any other id selects the hierarchical packed path.
	 */
	@InlineStringConstant private static final String DATAMODEL_TABULAR = "tabular";
	//source dataset
	@InlineStringConstant private static final String DATASET_DATA = "data";
	//dataslots
	@InlineStringConstant private static final String DATASLOT_X = "x";
	@InlineStringConstant private static final String DATASLOT_Y = "y";
	@InlineStringConstant private static final String DATASLOT_SIZE = "size";	
	@InlineStringConstant private static final String DATASLOT_COLOR = "color";
	@InlineStringConstant private static final String DATASLOT_LABEL = "label";
	@InlineStringConstant private static final String DATASLOT_KEY = "key";	
	@InlineStringConstant private static final String DATASLOT_CHILDREN = "children";	
	/**
	 * Property key for the symbol shape, used by the scatter point component and the color legend;
	 * requireUpdate also lists it.
	 */
	@InlineStringConstant private static final String SYMBOL_SHAPE = "symbolShape";
	/**
	 * Property holding the depth whose ancestor supplies a packed leaf's color; it is read as an
	 * int in renderPackedBubble.
	 */
	@InlineStringConstant private static final String ITEM_COLOR_ID = "itemColor";
	@InlineStringConstant private static final String LABEL_DISPLAY = "itemLabel.display";
	@InlineStringConstant private static final String LABEL_FONTSTYLE = "labelstyle.font";
	/**
	 * When this property is false, negative sizes drop their whole packed branch and negative
	 * color values are left out of the color domain.
	 */
	@InlineStringConstant private static final String PACKED_BUBBLE_NEGATIVE_VALUE_DISPLAY = "packedBubbleNegativeValueDisplay"; 
	@InlineStringConstant private static final String LABEL_OVERLAP = "itemLabel.overlap";
	
	/**
	 * Values of the "pack" property. Only the bubble-layout name is tested: any other value, this
	 * one included, selects the standard pack layout.
	 */
	@InlineStringConstant private static final String LAYOUT_PACKLAYOUT = "PackLayout";
	@InlineStringConstant private static final String LAYOUT_BUBBLELAYOUT = "BubbleLayout";
	
	/**
	 * Click debounce state. The first click sets clicked and stores in handle a 200 ms timer; a
	 * second click inside that window cancels it, so a double-click does not also toggle
	 * selection.
	 */
	private boolean clicked = false;
	/**
	 * False after a scatter draw. renderPackedBubble uses it to remove the scatter shapes and
	 * labels only once, when switching modes.
	 */
	private boolean lastWasPacked = false;
	private Object handle;
	
	private PointComponentImpl _pointComponent = null;
	private PackedBubbleComponentImpl _packedBubbleComponent = null;
	private FilterComponentImpl _filter;

	/**
	 * Points rebuilt on every scatter draw from the x/y accessors and then handed to the point
	 * component.
	 */
	private List<PointDataUtilities.PointDatum> _scatterplotData;
	
	/**
	 * Coordinate scales for the x and y slots. Both are null in packed mode, and
	 * getCoordinateScale returns them by role.
	 */
	CoordinateScaleImpl independentScale;
	CoordinateScaleImpl dependentScale;

	// Where scales keep cumulative zoom info
	private AbstractScale<?,?> zoomXScale;
	private AbstractScale<?,?> zoomYScale;
	
	/**
	 * Set in draw. The zoom bind function attaches zoom to .chart only while this is true.
	 */
	private boolean scatter;
	
	/**
	 * Built only on a full update (updateType 0) and reused by later partial draws. packNodes
	 * reads _root and the color domain reads _nodes.
	 */
	private HierarchyUtility.HUResult _hierarchyData;

	/**
	 * Pending timer that redraws the axes after a zoom ends. Each new zoomend cancels the previous
	 * timer, so only the last one within 300 ms redraws.
	 */
	private Object zoomendedTimer;

	BubbleView(BundleContext context) {		
		super(context);
	}

	/**
	 * Both modes use _axes: the scatter draw shows them and the packed draw hides them.
	 */
	@Override
	protected boolean isAxesManagerRequired() {
		return true;
	}

	/**
	 * Builds the components and binds the default, zoom, packed-zoom and selection actions. The
	 * bound listeners close over self and read its fields when events fire.
	 */
	@Override
	public void setup() {
		super.setup();
		
		// The point component reads x and y through the same PointDataUtilities accessors whose
		// datums buildPoints produces.
		_pointComponent = new PointComponentImpl();
		_pointComponent.independentAccessor(PointDataUtilities.X_ACCESSOR).dependentAccessor(PointDataUtilities.Y_ACCESSOR);
		
		_packedBubbleComponent = new PackedBubbleComponentImpl();
		// The filter id is prefixed with the instance id; setShadow refers to it through url(#id).
		_filter = new FilterComponentImpl(context.instanceId() + "drop_shadow");
		
		// Captured for the anonymous listeners and operations below, which run later against this
		// view's fields.
		final BubbleView self = this;
		
		// Select element shapes and make width 0
		OMap<String, Object> style = new OMap<String, Object>();
		// The default actions get a zero stroke width for element shapes in the chart.
		style.put("stroke-width", "0px");
		BundleUtils.setupDefaultActions(context, ".chart .element-shape", style);
		
		// The zoom action is only bound to .chart for the scatter plot
		final ActionImpl zoomScatter = context.actions.action("zoom");
		// When the actions are bound, zoom is attached only in scatter mode. renderPackedBubble
		// also unbinds it explicitly.
		zoomScatter.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				if ( self.scatter )
					self.context.node.selectAll(".chart").call((Zoom)self.context.actions.action("zoom").get("zoom")); 
			}
		});
		
		// The packed-bubble zoom operation passes its first argument, the clicked datum, to the
		// component's clickAction. Its bind function below triggers it on double-click of parent
		// and child bubbles.
		final ActionImpl zoomAction =
				(ActionImpl)((ActionImpl) self.context.actions.action("zoomPackedBubble"))
				.setOperation(new ActionOperation() {
					@Override
					public void call(Object... args) {
						self._packedBubbleComponent.clickAction(args[0]);
						return;
					}
				});
		zoomAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				self.context.node.selectAll(".element-shape.packed-bubble-parent, .element-shape.packed-bubble-child").on("dblclick.default", new SelectorEventListener<Event>() {
					@Override
					public void onEvent(SceneNode context, Object data, int index, int groupIndex, Event event) {
						zoomAction.call(data);
					}					
				});
			}
		});
			
		final ActionImpl toggleSelectionAction = context.actions.action("toggleSelect");
		final ActionImpl deselectAllAction = context.actions.action("deselectAll");
		
		// Single clicks are delayed so they can be told apart from double-clicks. After 200 ms
		// without a second click, a parent bubble deselects every element shape; any other shape
		// is toggled against all non-parent shapes. A second click inside the window cancels the
		// pending toggle.
		final SelectorEventListener<Event> toggleSelectionListener = new SelectorEventListener<Event>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onEvent(SceneNode sceneNode, Object data, int index, int groupIndex, Event event) {
				// Kept final so the delayed runnable can still reach the node that was clicked.
				final SceneNode selected = sceneNode;
				if ( self.clicked ) {
					self.clicked = false;
					EventQueue.clearTimeout(self.handle);					
				}
				else {
					self.clicked = true;
					self.handle = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable(){
						public void run() {
							self.clicked = false;
							// Clicking a parent bubble deselects everything
							if ( selected.containsClass("packed-bubble-parent") )
								deselectAllAction.call(self.context.node.selectAll(".chart .element-shape"));
							else
								toggleSelectionAction.call(Rave.select(selected), self.context.node.selectAll(".chart .element-shape").filter("*:not(.packed-bubble-parent)"));
						}}, 200);
				}
				return;
			}
		};
		
		toggleSelectionAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				// Click and touchstart share one listener, so touch input follows the same 200 ms
				// debounce.
				self.context.node.selectAll(".chart .element-shape").on("click.default", toggleSelectionListener).on("touchstart.default", toggleSelectionListener);
			}
		});
	}

	/**
	 * Draws the chart for the current updateType, then resets it with resetUpdate at the end.
	 */
	public void draw() {
		if ( isUpdateNothing() ) return;
		preDraw("g.vizlibrary-bubble");			
		// If the data model does not validate, drawing stops here and resetUpdate is not reached.
		if ( ! validateDataModel("g.element-group", "g.axis") )
			return;
		
		// On a full update, every drawn element is deselected before redrawing.
		if ( this.updateType == 0 ) {
			// Remove all the selections
			context.actions.action("deselectAll").call(context.node.selectAll(".element-group .element-shape"));
		}
		
		// Set border width/style
		setBorder("symbol.borderWidth", "symbol.borderColor");
		
		// The base effect duration; each draw path sets it to 0 when the effect is missing or
		// "none".
		int duration = getEffectDuration("");
		setBackgroundProperties(_layoutComponent.chartRect(), duration);
		
		
		DataSet dataSet = dataModel.dataset(DATASET_DATA);
		// The data model id decides between the tabular and hierarchical paths.
		if ( DATAMODEL_TABULAR.equals(dataModel.getDescriptor().id()) ) {
			DataSlotEntry xDataSlotEntry = dataSet.slot(DATASLOT_X).entry();
			DataSlotEntry yDataSlotEntry = dataSet.slot(DATASLOT_Y).entry();

			// A single x or y accessor is enough for scatter mode; with neither, tabular rows are
			// drawn as packed bubbles.
			scatter = accessorOf(xDataSlotEntry) != null || accessorOf(yDataSlotEntry) != null;
			if ( scatter )
				drawScatterplot(_chart, dataModel, duration);
			else {
				drawTabularPackedBubble(_chart, dataSet, duration);
			}
		}
		else {
			// Cleared so that the zoom bind function does not attach scatter zoom to a
			// hierarchical chart.
			scatter = false;
			drawHierarchicalPackedBubble(_chart, dataSet, duration);
		}
		
		// Add shadows if needed. Has to be after all the elements are drawn.
		setShadow();
		
		// Runs last, so the update level has been used by every step above.
		resetUpdate();
	}

	/**
	 * Maps "ROLE_X1" to the independent scale and "ROLE_Y1" to the dependent one, whatever
	 * transpose is. Other roles return null, and in packed mode both scales are null as well.
	 */
	public CoordinateScale getCoordinateScale(String role) {
		if ( "ROLE_X1".equals(role) )
			return independentScale;
		else if ( "ROLE_Y1".equals(role) )
			return dependentScale;
		
		return null;
	}
	
	/**
	 * Parses "shadow.style" into three CSS sizes (converted to pixels) and an RGB color, then
	 * writes the filter into defs. The shadow is applied only when parsing succeeds and
	 * "shadow.display" is true. Parent bubbles always have their filter removed.
	 */
	private void setShadow() {
		String drop_shadow = ObjectConverter.asString(context.getPropertyValue("shadow.style"));
		Object style[] = CSSUtil.parseShadowStyle(drop_shadow);
		
		if ( style != null ) {
			_filter.setDropshadow(context.convertCSSSizeToPixels(style[0]), context.convertCSSSizeToPixels(style[1]), context.convertCSSSizeToPixels(style[2]), (RGB) style[3]);		
			context.node.select("defs").call(_filter);
		}
		
		boolean enabled = style != null && getBooleanProperty("shadow.display");
				
		applyShadow(context.node.select("g.element-group").selectAll("path.element-shape"), enabled, drop_shadow);
		applyShadow(context.node.selectAll("path.packed-bubble-parent"), false, null);
		applyShadow(context.node.select("g.legendGroup").selectAll("path.legendShape"), enabled, drop_shadow);		
	}
	
	private void applyShadow(Selector s, boolean enabled, String drop_shadow) {
		// A null attribute or property value removes it. The raw shadow string is stored on each
		// node alongside the filter reference.
		s.attr("filter", enabled ? "url(#" + _filter.getId() + ")" : null).property("_rave_drop_shadow", enabled ? drop_shadow : null);
	}
	
	@SuppressWarnings("unchecked")
	private void drawScatterplot(final Selector chart, DataModel dataModel, int inDuration) {
		lastWasPacked = false;
		
		// A local copy is used so that the caller's duration stays unchanged when effects are off.
		int duration = inDuration;
		String effect = getStringProperty("effect.name");
		if (effect == null || "none".equals(effect)) {
			duration = 0;
		}
		
		DataSet dataSet = dataModel.dataset("data");
		
		DataSlotEntry xDataSlotEntry = dataSet.slot(DATASLOT_X).entry();
		DataSlotEntry yDataSlotEntry = dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry colorDataSlotEntry = dataSet.slot(DATASLOT_COLOR).entry();
		DataSlotEntry sizeDataSlotEntry = dataSet.slot(DATASLOT_SIZE).entry();
		// With no color slot, the color legend title is the x, y and size labels joined by ", ",
		// for example "Sales, Profit, Units". If none of them has a label, null is passed as the
		// override.
		if ( colorDataSlotEntry == null ) {
			// Take the label of x/y/size axes, append that and use that
			// as label for our color axis
			String label = null;
			if ( xDataSlotEntry != null && xDataSlotEntry.label() != null )
				label = xDataSlotEntry.label();
			
			if ( yDataSlotEntry != null && yDataSlotEntry.label() != null ) {
				if ( label == null )
					label = yDataSlotEntry.label();
				else
					label = label + ", " + yDataSlotEntry.label();
			}

			if ( sizeDataSlotEntry != null && sizeDataSlotEntry.label() != null ) {
				if ( label == null )
					label = sizeDataSlotEntry.label();
				else
					label = label + ", " + sizeDataSlotEntry.label();
			}
			
			dataSet.slot(DATASLOT_COLOR).overrideLabel(label);			
		}
		
		SingleValueFunction<Object, Object> xAccessor = accessorOf(xDataSlotEntry);
		SingleValueFunction<Object, Object> yAccessor = accessorOf(yDataSlotEntry);

		// Points are built from the raw rows; the domain checkers come from each slot entry
		// together with the same rows.
		ArrayEx<Object> originalData = ObjectConverter.listToArray((List<Object>) dataSet.data());
		
		_scatterplotData = PointDataUtilities.buildPoints(originalData, xAccessor, domainCheckerOf(originalData, xDataSlotEntry), yAccessor, domainCheckerOf(originalData, yDataSlotEntry));
		
		// Absolute values are used so that both size bounds are non-negative.
		double glyphSize1 = Math.abs(ObjectConverter.toDouble(context.getPropertyValue("sizeScale.first")));
		double glyphSize2 = Math.abs(ObjectConverter.toDouble(context.getPropertyValue("sizeScale.second")));
		
		// The size scale maps the size slot's numeric domain linearly onto [first, second]. It
		// stays null when there is no numeric domain, which also hides the size legend.
		List<Object> domain = ScaleManager.numericDomain(originalData, sizeDataSlotEntry);
		AbstractScale<?,?> sizeScale = ( domain != null ) ? Rave.scale.linear().domain(domain).range(new ArrayEx<Object>(glyphSize1, glyphSize2)) : null;  
		
		// For the color scale we need a color palette.		
		Palette colorPalette = getPalette();
		// Colors come from the color slot, read from each point's original row through
		// originalDatumAccessor.
		colorPalette.setData(dataSet, DATASLOT_COLOR);		
		colorPalette.setAccessor(originalDatumAccessor((SingleValueFunction<Object, Object>) dataSet.slot(DATASLOT_COLOR).entry()));
		colorPalette.setNullColor(ObjectConverter.asString(context.getPropertyValue("color.null")));
		
		// Legend data and options
		boolean showLegend = isShowLegend();
		
		// Update the regions settings if needed.
		boolean legendVisibilityChanged = _legends.anyVisible() != showLegend;
		if (legendVisibilityChanged )
			updateType = 1;		
		
		// For size, make a color scale with 1 color which is the null color.
		OrdinalScale swatchSizeColors = null;
		// The size legend gets a two-entry ordinal scale over the size domain's min and max with
		// the null color as its only range value, so both swatches share one color. Their sizes
		// come from the swatchSize function.
		if ( sizeScale != null ) {
			double minValue = ObjectConverter.toDouble(domain.get(0));
			double maxValue = ObjectConverter.toDouble(domain.get(1));
			String nullColor = ObjectConverter.asString(context.getPropertyValue("color.null"));
			swatchSizeColors = Rave.scale.ordinal().domain(new ArrayEx<Object>(minValue, maxValue)).range(new ArrayEx<Object>(nullColor)); 
		}		
		
		String legendPosition = getLegendPosition();
		final String symbol = getStringProperty(SYMBOL_SHAPE);
		_legends
			.position(legendPosition)				
			.transition(!"none".equals(effect), duration)
			.setPreExecute(context.getPreExecute())				
		
			// color legend
			.visible(0, showLegend)
			.selector(0, context.node.selectAll("g.legendColor"))
			.palette(0, colorPalette)
			.shape(0, symbol)
			.title(0, context.getDataSlotLabel("legend.title", colorDataSlotEntry))
			.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
			.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
			.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
			.setDataSlot(0, colorDataSlotEntry)

			// size legend
			.visible(1, showLegend && sizeScale != null)
			.selector(1, context.node.selectAll("g.legendSize"))
			.scale(1, (AbstractScale<?, ?>) swatchSizeColors)
			.swatchSize(1, new ValueFunction<Object, Object>() {
				// The swatch is the size, use the actual size.
				@Override
				public Object getValue(Object context, Object _data, int index, int groupIndex) {
					// Each swatch is as large as the size scale makes a bubble for that domain
					// value.
					return ObjectConverter.toDouble(sizeScale.getValue(null, _data, index, groupIndex));
				}
			})
			.shape(1, "circle")
			.setDataSlot(1, sizeDataSlotEntry);
				
		// Prepare the layout components, and prepare axes for layout (part of align before layout).
		// For non-hierarchical, we will use a cartesian.
		boolean transpose = getBooleanProperty("transpose");
		
		// At updateType 0 or 1, the scales, axes and layout are recreated; otherwise the existing
		// scales and layout are reused.
		if ( updateType <= 1 ) { // We need to re-create scales.			
			independentScale = ScaleManager.makeCoordinateScale(originalData, xDataSlotEntry);
			dependentScale = ScaleManager.makeCoordinateScale(originalData, yDataSlotEntry);
							
			// The slot's sub-domain division, if any, is used as the axis tick magnitude and as
			// the argument to nice().
			Number subDomainDivisionY = yDataSlotEntry == null ? null : yDataSlotEntry.subDomainDivision();
			Double scaleDivisionY =  subDomainDivisionY == null ? null : ObjectConverter.toDouble(subDomainDivisionY); 
			
			Number subDomainDivisionX = xDataSlotEntry == null ? null : xDataSlotEntry.subDomainDivision();
			Double scaleDivisionX = subDomainDivisionX == null ? null : ObjectConverter.toDouble(subDomainDivisionX); 
			
			// Axis index 0 holds the x slot scale and index 2 holds the y slot scale.
			this._axes
				.visible(true)
				.duration(duration)
				.transpose(transpose)
		
				.scale(0, independentScale)
				.scale(2, dependentScale)
			
				.setDataSlot(0, xDataSlotEntry)
				.setDataSlot(2, yDataSlotEntry);							
			_axes.useDefaultSelectors()
				.useDefaultX1Properties(true)
				.useDefaultY1Properties(true)
				.scaleTickMagnitude(2, scaleDivisionY)
				.scaleTickMagnitude(0, scaleDivisionX)
				.setTickFormatter(0, xDataSlotEntry)
				.setTickFormatter(2, yDataSlotEntry);				
			
			// First we prepare layout components.
			// Prepare for Legend+Axis layout			
			prepareLayoutComponent();
			// Layout sizables are prepared before preLayout so that the legends and axes can
			// reserve their space.
			prepareLayoutSizables(_layoutComponent, false, true, true, false, _legends.anyVisible());	
		
			// The order of preLayout depends on legend position: left/right legends reserve space
			// before the axes, and top/bottom legends after them.
			boolean isLegendLeftOrRight = "left".equals(legendPosition) || "right".equals(legendPosition);			
			if ( isLegendLeftOrRight ) {
				// For top/bottom, use labels height, for left/right use property width.
				_legends.preLayout(_layoutComponent, false);									
				
				_axes.preLayout(_layoutComponent, false, 0.1, 0.05, 0, 0.1, 0, 0);			
			}
			else {			
				// For top/bottom, use labels height, for left/right use property width.
				_axes.preLayout(_layoutComponent, true, 0.1, 0.05, 0, 0.1, 0, 0);
				_legends.preLayout(_layoutComponent, true);					
			}
		
			// The layout can move the legend, so the final position is read back.
			_layoutComponent.layout();
			legendPosition = _layoutComponent.legendPosition();
		
			// Use this for determining which axes are possible to select.
			_axes.useBoundsFromLayout(_layoutComponent).setScaleRanges(0.1, 0.05, 0);
	
			// Padding added to both scales so that bubbles at the edges are not cut off. For
			// example, sizes 10 and 100 give 2 + sqrt(100) = 12 pixels.
			double pixels = 2 + Math.sqrt(Math.max(glyphSize1, glyphSize2));
			if (independentScale != null) {
				independentScale.expandZeroExtent(false);
				independentScale.expandPixels(pixels, false);
				
				if (getBooleanProperty("axis.x.scale.nice"))
					independentScale.nice(scaleDivisionX);
				
				if (getBooleanProperty("axis.x.scale.includeZero"))
					independentScale.includeZero();
				
				// Under transpose, the independent scale runs vertically, so its copy tracks Y
				// zoom.
				if ( transpose )
					zoomYScale = independentScale.scale().copy(); // Keeps track of cumulative zoom
				else
					zoomXScale = independentScale.scale().copy(); // Keeps track of cumulative zoom
			}
			if (dependentScale != null) {
				dependentScale.expandZeroExtent(false);
				dependentScale.expandPixels(pixels, false);
				
				if (getBooleanProperty("axis.y.scale.nice"))
					dependentScale.nice(scaleDivisionY);
				
				if (getBooleanProperty("axis.y.scale.includeZero"))
					dependentScale.includeZero();
				
				if ( transpose )
					zoomXScale = dependentScale.scale().copy(); // Keeps track of cumulative zoom									
				else
					zoomYScale = dependentScale.scale().copy(); // Keeps track of cumulative zoom
			}
			
			// Called after the zoom copies are refreshed, in this order.
			resetZoom();
			
			_legends.rectangle(_layoutComponent.legendRect());			
		}
		
		// Now we have a final layout. The rect contains exactly the actual available space for the elements.
		RectStruct elementRect = _layoutComponent.elementRect();

		// Clip the .content group of the chart to the element area.
		_clip.clipRect(elementRect).applyTo(chart.select(".content")).run((Selection) context.node.select("defs"));
		
		// Size the elements background to the element area.
		chart.select("rect.background.elements")
			.attr("x", elementRect.x)
			.attr("y", elementRect.y)
			.attr("width", elementRect.width)
			.attr("height", elementRect.height);		
		
		// xScale and yScale are the screen-horizontal and screen-vertical scales; transpose swaps
		// them.
		CoordinateScaleImpl xScale = independentScale;
		CoordinateScaleImpl yScale = dependentScale;
		
		// Figure out which way scales are, because of transpose		
		if ( transpose ) {
			xScale = dependentScale;
			yScale = independentScale;
		}		
		
		// Now we know the layout and the scales. 
		
		DataSlotEntry keyDataSlotEntry = dataSet.slot(DATASLOT_KEY).entry();
		// The key, size and label accessors read the original row wrapped in each point datum.
		DataSlotEntry labelDataSlotEntry = dataSet.slot(DATASLOT_LABEL).entry();
		((PointComponentImpl) _pointComponent
			.data(_scatterplotData.toArray())
			.key(originalDatumAccessor(accessorOf(keyDataSlotEntry))))
			.sizeAccessor(originalDatumAccessor(accessorOf(sizeDataSlotEntry)))
			.labelAccessor(originalDatumAccessor(accessorOf(labelDataSlotEntry)));
		
		((PointComponentImpl) _pointComponent.bounds(elementRect)			
			.independentScale(independentScale)
			.dependentScale(dependentScale)
			.transpose(transpose)
			.colorPalette(colorPalette)					
			.sizeScale(sizeScale)
			.effect(effect)				
			.labelFont(getBackgroundConstrastLabelStyle())
			.labelFormatter(context.getCustomFormatterForElementLabels(labelDataSlotEntry))
			.labelContrast(getBooleanProperty("contrast.label.color"))
			.labelShadow(getBooleanProperty("label.shadow"))
			.setPreExecute(context.getPreExecute()))
			.defaultSize(glyphSize2)
			.symbol(symbol)
			.itemOverlap(getBooleanProperty("itemLabel.overlap"))
			.itemLabel(getBooleanProperty("itemLabel.display"))
			.itemLabelPosition(new ValueFunction<Object, Integer>() {
				@Override
				public Integer getValue(Object context, Object data, int index, int groupIndex) {
					return 5; // always center
				}
			})
			.borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("symbol.borderWidth")))
			.borderColor(ObjectConverter.asString(context.getPropertyValue("symbol.borderColor")));
		
		// At updateType 2 or lower, the cumulative zoom domains are applied and zoom is configured
		// again.
		if (updateType <= 2) {
			
			// Zoom scales.			
			String ops = getStringProperty("zoom");
			// The "zoom" property chooses which directions zoom: "all", "x" or "y".
			if (xScale != null && (ops.equals("all") || ops.equals("x")))
				xScale.scale().domain((List) zoomXScale.domain());
			if (yScale != null && (ops.equals("all") || ops.equals("y")))
				yScale.scale().domain((List) zoomYScale.domain());
			
			final BubbleView self = this;
			// The zoom callback redraws the points and axes while zooming. It also registers a
			// zoomend listener that, when hideAnyPanZoom is true, redraws the axes with false 300
			// ms after the last zoom end.
			final Zoom zoom = (Zoom) context.actions.action("zoom").get("zoom");
			// Rebind zoom so that the axes are redrawn once zooming has ended
			ComponentConfiguration.configureZoom((Selection) chart, zoom, xScale, yScale, null, null, null,
					elementRect, _zoomP, _zoomS, ops, new RunFunction<SceneNode>() {
				@Override
				public Object run(SceneNode context, Object... args) {					
					chart.selectAll("g.elements").call(self._pointComponent);
					
					self._axes.redraw(true);
					
					zoom.on("zoomend.hideLabels", new RunFunction<SceneNode>() {
						@Override
						public Object run(SceneNode context, Object... args) {
							if ( self._axes.hideAnyPanZoom() ) {							
								
								if ( self.zoomendedTimer != null )
									EventQueue.clearTimeout(self.zoomendedTimer);
								
								self.zoomendedTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable(){
									public void run() {
										self.zoomendedTimer = null;
										self._axes.redraw(false);
									}}, 300);
							}
							return null;
						}
					});
					return chart;
				}				
			});			
		}
		
		// At updateType 3 or lower, the elements, axes and legends are redrawn using the current
		// scales.
		if ( updateType <= 3 ) {						
			chart.selectAll("g.elements").transition().duration(duration).call(_pointComponent);			
			
			// just redraw clnt side
			this._axes
				.visible(true)
				.duration(duration);
			this._axes.useDefaultSelectors()
				.useDefaultX1Properties(true)
				.useDefaultY1Properties(true)
				.setTickFormatter(0, xDataSlotEntry)
				.setTickFormatter(2, yDataSlotEntry);				
			_axes.draw();		
			
			_legends.draw();
		}

		// Both element shapes and legend shapes are tagged with the bundle-shape class.
		chart.selectAll(".element-shape").classed("bundle-shape", true);
		chart.selectAll(".legendShape").classed("bundle-shape", true);		

	}

	/**
	 * Index 0 is the color legend and index 1 is the size legend; packed mode hides index 1.
	 */
	@Override
	protected int getLegendCount() {
		// Color and size legends
		return 2;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void drawHierarchicalPackedBubble(Selector chart, DataSet dataSet, int duration) {		
		// The nested hierarchy from the children and size slots is rebuilt only on a full update;
		// partial updates reuse _hierarchyData.
		if ( updateType == 0 ) {
			HierarchyUtility<PackNode> builder = new HierarchyUtility<PackNode>(new HierarchyUtility.HUFactory<PackNode>() {
				public PackNode make() {
					return new PackNode();
				}
			});
			
			// Build the nested data structure now. We have the hierarchy.
			// For hierarchical we have
			// 		children
			//		size
			_hierarchyData = ((HierarchyUtility) builder).buildHierarchy(dataSet.data(), 
					accessorOf(dataSet.slot(DATASLOT_CHILDREN).entry()),
					accessorOf(dataSet.slot(DATASLOT_SIZE).entry()),
					1);
		}
		// Passing false keeps the root bubble visible for nested data.
		renderPackedBubble(chart, dataSet, duration, false);
	}

	@SuppressWarnings("unchecked")
	private void drawTabularPackedBubble(Selector chart, DataSet dataSet, int duration) {				
		// Flat rows are grouped into a hierarchy only on a full update.
		if ( updateType == 0 ) {			
			HierarchyUtility<PackNode> builder = new HierarchyUtility<PackNode>(new HierarchyUtility.HUFactory<PackNode>() {
				public PackNode make() {
					return new PackNode();
				}
			});

			_hierarchyData = builder.buildTabular(ObjectConverter.<Object>listToArray((List<Object>) dataSet.data()), 
					accessorOf(dataSet.slot(DATASLOT_SIZE).entry()),
					1);
		}
		// Passing true hides the root, which only groups the flat rows.
		renderPackedBubble(chart, dataSet, duration, true);
	}
	
	@SuppressWarnings("unchecked")
	private void renderPackedBubble(final Selector chart, DataSet dataSet, int duration, boolean tabular) {
		// Packed bubble has no axes, so be sure that old scales are off.
		independentScale = null;
		dependentScale = null;
		context.actions.action("zoom").getUnBind().call();
		int _duration = duration;
		String effect = getStringProperty("effect.name");
		if (effect == null || "none".equals(effect)) {
			_duration = 0;
		}
				
		// Remove other objects from the view
		if ( ! lastWasPacked ) {
			chart.selectAll("path.element-shape").remove();
			chart.selectAll("text.element-label").remove();
			lastWasPacked = true;
		}
		
		// Don't show the axes
		_axes.visible(false).draw();					

		// Cut off for computing color if itemColor is enabled.
		final int colorLevel = getIntProperty(ITEM_COLOR_ID);

		// Compute the color value with this customized accessor(s)
		DataSlotEntry colorAccessor = dataSet.slot(DATASLOT_COLOR).entry();
		SingleValueFunction<Object, Object> colorDataAccessor = colorAccessor(colorLevel, (SingleValueFunction<Object, Object>) colorAccessor); 
		boolean legendDisplay = isShowLegend();
		String legendPosition = getLegendPosition();
		
		// Color palette for this
		Palette colorPalette = getPalette();

		_legends
			.position(legendPosition)				
			.transition(!"none".equals(effect), _duration)
			.setPreExecute(context.getPreExecute())				
			.visible(0, legendDisplay)
			.selector(0, context.node.selectAll("g.legendColor"))
			.palette(0, colorPalette)
			.shape(0, "circle")
			.title(0, context.getDataSlotLabel("legend.title", colorAccessor))
			.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
			.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
			.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
			.setDataSlot(0, colorAccessor)
			.visible(1, false);
		
		boolean showNegatives = getBooleanProperty(PACKED_BUBBLE_NEGATIVE_VALUE_DISPLAY);

	/*	Prepare for Legend */		
		
		List<Object> domain = null;

		if ( colorAccessor != null ) {
			// Used only to compute the color domain, over the raw nodes in _hierarchyData._nodes.
			// Parents give null, and negative values give null unless negatives are shown.
			SingleValueFunction<Object, Object> domainColorDataAccessor = new SingleValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object data) {
					PackNode d = (PackNode) data;
					if ( d.children != null )
						return null;
					
					// Walk up to the ancestor at depth colorLevel
					for ( int i = 0; i < d.depth - colorLevel; i++, d = (PackNode) d.parent );
					Object value = d.data == null ? null : colorAccessor.getValue(d.data);
					if ( showNegatives == false && value != null ) {
						double dValue = ObjectConverter.toDouble(value);
						if ( dValue < 0 )
							value = null;
					}
					
					return value;
				}
			};
			
			// An explicit slot domain takes priority. Otherwise an ordinal domain is collected
			// from the nodes and sorted only when the slot is numeric.
			domain = colorAccessor.domain();			
			if ( domain == null ) {
				boolean isNumeric = "numeric".equals(colorAccessor.type());
				String type = isNumeric ? "numeric" : "string";
				boolean sort = isNumeric;
				
				domain = ScaleManager.ordinalDomainWithValueFunction(_hierarchyData._nodes, type, domainColorDataAccessor, sort);								
			}			
		}
		
		// The palette is given the domain computed above; for each bubble, colorDataAccessor
		// yields the value the palette colors.
		colorPalette.setData(domain, dataSet, "color");
		colorPalette.setAccessor(colorDataAccessor);
		colorPalette.setNullColor(ObjectConverter.asString(context.getPropertyValue("color.null")));
	
		// Layout has no axes here, only the legend.
		prepareLayoutComponent();
		prepareLayoutSizables(this._layoutComponent, false, false, false, false, legendDisplay);				

		_legends.preLayout(_layoutComponent);

		this._layoutComponent.layout();
		legendPosition = this._layoutComponent.legendPosition();
		_legends.position(legendPosition);

	/* Prepare for layout */
		
		AbstractPackLayout<?> packLayout;
		// The bubble extension is used only when "pack" names it; any other value uses the
		// standard pack.
		if ( LAYOUT_BUBBLELAYOUT.equals(getStringProperty("pack")) )
			packLayout = (BubbleLayout) Rave.layout.extension("bubble");
		else
			packLayout = Rave.layout.pack();
		RectStruct chartRect = _layoutComponent.chartRect();
		// Sorting is cleared, and the layout size is 2 pixels smaller than the chart rect in each
		// direction.
		packLayout.sort(null);
		packLayout.size(new double [] { chartRect.width - 2, chartRect.height - 2 });
		
		ArrayEx<PackNode> nodes;
		// With no root, for example when the data is empty, no bubbles are drawn.
		if ( this._hierarchyData._root != null )
			nodes = packNodes(packLayout, dataSet);
		else
			nodes = new ArrayEx<PackNode>();
		
		// Each packed node is wrapped in a HierarchyBundleDatum; the packNodeAccessor below
		// unwraps it.
		ArrayEx<HierarchyBundleDatum<PackNode>> mappedNodes = nodes.map(new ArrayEx.ArrayValueFunction<PackNode, HierarchyBundleDatum<PackNode>>() {
			@Override
			public HierarchyBundleDatum<PackNode> getValue(PackNode currentValue, int index, ArrayEx<PackNode> array) {
				HierarchyBundleDatum<PackNode> d = new HierarchyBundleDatum<PackNode>();
				d._hierarchyNode = currentValue;
				return d;
			}			
		});
		
		DataSlotEntry labelEntry = dataSet.slot(DATASLOT_LABEL).entry();
		
		_clip.clipRect(chartRect).run((Selection) context.node.select("defs"));
		
		_legends.rectangle(_layoutComponent.legendRect());			

		((PackedBubbleComponentImpl) ((PackedBubbleComponentImpl) _packedBubbleComponent.data(mappedNodes)
			.colorPalette(colorPalette)
			.duration(_duration)
			.bounds(chartRect)
			.hideRoot(tabular)
			// Uses the original data and makes size accessor based on that
			.sizeAccessor(originalDatumAccessor(accessorOf(dataSet.slot(DATASLOT_SIZE).entry())))
			.labelAccessor(labelAccessor((SingleValueFunction<Object, Object>) labelEntry))
			.labelFont(ObjectConverter.asString(context.getPropertyValue(LABEL_FONTSTYLE)))
			.labelFormatter(context.getCustomFormatterForElementLabels(labelEntry))
			.labelContrast(getBooleanProperty("contrast.label.color"))
			.labelShadow(getBooleanProperty("label.shadow"))
			.key(originalDatumAccessor(accessorOf(dataSet.slot(DATASLOT_KEY).entry()))))
			// The data used by the component is an HierarchyBundleDatum. Instead of coding
			// a custom package node access we just change it here.
			.packNodeAccessor(new SingleValueFunction<PackNode, Object>(){
				@Override
				public PackNode getValue(Object data) {
					// The component gets its pack geometry from the node inside the wrapper.
					final PackNode datum = (PackNode) ((HierarchyBundleDatum<PackNode>) data)._hierarchyNode;
					return datum;
				}
			})
			.setPreExecute(context.getPreExecute()))
			.itemLabel(getBooleanProperty("itemLabel.display"))			
			.clipItemLabels(true)
			.borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("symbol.borderWidth")))
			.borderColor(ObjectConverter.asString(context.getPropertyValue("symbol.borderColor")));
		
		// Background component
		_backgroundComponent
			.setPreExecute(context.getPreExecute())
			.rect(chartRect)
			.backgroundColor((String) context.getPropertyValue("background.elements.color"));
		
		// The elements background is resized to the chart rect.
		context.node.selectAll("rect.background.elements").transition().duration(duration).call(_backgroundComponent);		
		
	    chart.selectAll("g.elements").transition().duration(_duration).call(_packedBubbleComponent);
	    
	    _legends.draw();
	    
	    // Zoom is configured with no zoom object and ops "none"; the callback only returns the
	    // chart.
	    ComponentConfiguration.configureZoom(
	    		(Selection) chart, null, null, null, null, null, null, 
	    		chartRect, _zoomP, _zoomS, "none", new RunFunction<SceneNode>() {
					@Override
					public Object run(SceneNode context, Object... args) {
						return chart;
					}
				});	    
	}

	/**
	 * Clones the hierarchy so that the stored data stays unchanged. Values are clamped into the
	 * size domain and made absolute, and zero values get a small substitute. The packed node list
	 * comes from pack.create.
	 */
	@SuppressWarnings("unchecked")
	private ArrayEx<PackNode> packNodes(AbstractPackLayout<?> pack, DataSet dataSet) {						
		
		boolean showNegatives = getBooleanProperty(PACKED_BUBBLE_NEGATIVE_VALUE_DISPLAY);

		// First we have to adjust *a copy of* the data.
		// We take abs of the size		 
		double domainMin = Double.NaN;
		double domainMax = Double.NaN;					
		List<Object> domain = null;
		DataSlotEntry sizeEntry = dataSet.slot(DATASLOT_SIZE).entry();
		if ( sizeEntry != null )
			domain = sizeEntry.domain();
		// Clamping applies only when the size slot gives a two-element domain; otherwise both
		// bounds stay NaN and are skipped.
		if ( domain != null && domain.size() == 2 ) {
			domainMin = ObjectConverter.toDouble(domain.get(0));
			domainMax = ObjectConverter.toDouble(domain.get(1));
		}
		
		// Clone all the nodes in the hierarchy, dropping negative branches
		// unless they are shown, and using the absolute value as size.
		ArrayEx<PackNode> zeroValuedNodes = new ArrayEx<PackNode>();
		
		// The root is cloned with no lowestValue, so its value never becomes the minimum used for
		// zero substitutes.
		PackNode clonedRoot = cloneNode(null, (PackNode) _hierarchyData._root, showNegatives, zeroValuedNodes, null, domainMin, domainMax);
		
		// A one-element array lets cloneNode lower the shared minimum during the walk.
		double [] lowestValue = new double [] { Double.MAX_VALUE };
		processTree((PackNode) _hierarchyData._root, clonedRoot, showNegatives, zeroValuedNodes, lowestValue, domainMin, domainMax);
		
		// If no nonzero value was seen, the minimum stays Double.MAX_VALUE and the substitute is
		// capped at 2.
		if ( zeroValuedNodes.size() > 0 ) {			
			// Set a reasonable value for the zero valued nodes
			double low = Math.min(lowestValue[0] / ZERO_SUB_REDUCTION_FACTOR, ZERO_SUB_MAX_VALUE);
			for ( PackNode zeroNode : zeroValuedNodes )
				zeroNode.value = low;
		}		
		
		// Now we can pack the nodes
		ArrayEx<PackNode> nodes = (ArrayEx<PackNode>) pack.create(clonedRoot);
		
		return nodes;
	}
	
	/**
	 * Depth-first walk that clones children under their cloned parent. A dropped child's subtree
	 * is never visited, and a clone gets a children list only when it has a kept child, so leaves
	 * keep null children.
	 */
	private void processTree(PackNode node, PackNode clonedNode, boolean showNegatives, ArrayEx<PackNode> zeroValuedNodes, double [] lowestValue, double domainMin, double domainMax) {		
		if ( node.children != null ) {
			for ( PackNode child : node.children ) {
				PackNode clonedChild = cloneNode(clonedNode, child, showNegatives, zeroValuedNodes, lowestValue, domainMin, domainMax);
				if ( clonedChild != null ) {
					if ( clonedNode.children == null )
						clonedNode.children = new ArrayEx<PackNode>();
					clonedNode.children.add(clonedChild);
					processTree(child, clonedChild, showNegatives, zeroValuedNodes, lowestValue, domainMin, domainMax);
				}
			}
		}
	}
	
	/**
	 * Returns null for a negative node when negatives are hidden; otherwise it returns a clone
	 * with data, depth and parent set but no children. For example, with domain [0, 50], 80
	 * becomes 50 and -10 (shown) becomes |0| = 0, so it is queued as zero-valued.
	 */
	private PackNode cloneNode(PackNode clonedParentNode, PackNode node, boolean showNegatives, ArrayEx<PackNode> zeroValuedNodes, double [] lowestValue, double domainMin, double domainMax) {
		// If we have negative value and we don't want to show them
		// it's easy. Just drop this whole branch.
		if ( showNegatives == false && node.value < 0 ) {
			return null;
		}
		
		PackNode clone = new PackNode();
		clone.data = node.data;
		clone.depth = node.depth;
		clone.parent = (HierarchyNode) clonedParentNode;
	
		clone.value = Math.abs(node.value);

		if ( ! Double.isNaN(domainMin) && node.value < domainMin )
			clone.value = Math.abs(domainMin);
		
		if ( ! Double.isNaN(domainMax) && node.value > domainMax )
			clone.value = Math.abs(domainMax);
		
		if ( clone.value == 0 )
			zeroValuedNodes.add(clone);
		else {
			if ( lowestValue != null ) {
				if ( clone.value < lowestValue[0] )
					lowestValue[0] = clone.value;
			}
		}
		
		return clone;
	}
	
	/**
	 * Returns 4 for the properties listed for the current data model id and defers all others to
	 * the base view. The tabular model lists only itemColor; other ids list the size, symbol,
	 * transpose, axis and zoom properties.
	 */
	@Override
	protected int requireUpdate(String property) {
		
		DataModel dataModel = context.dataModel();
		if ( DATAMODEL_TABULAR.equals(dataModel.getDescriptor().id())) {			
			if ( property.equals(ITEM_COLOR_ID) ) return 4;
		}
		else {
			if (property.equals("sizeScale.first") || property.equals("sizeScale.second") ) return 4;
			if ( property.equals("transpose") || property.equals(SYMBOL_SHAPE) ) return 4;
			if ( property.equals("axis.x.title.text") || property.equals("axis.x.title.display" )) return 4;
			if ( property.equals("axis.y.title.text") || property.equals("axis.y.title.display" )) return 4;
			if ( property.equals("axis.x.title.style.fill") || property.equals("axis.x.line.style.stroke") || property.equals("axis.x.labels.style.fill")) return 4;			
			if ( property.equals("axis.y.title.style.fill") || property.equals("axis.y.line.style.stroke") || property.equals("axis.y.labels.style.fill")) return 4;			
			if ( property.equals("axis.y.gridlines.style.stroke") || property.equals("axis.x.gridlines.style.stroke") || property.equals("axis.y.gridlines.display") || property.equals("axis.x.gridlines.display") || property.equals("axis.y.gridlines.style.stroke-dasharray") || property.equals("axis.x.gridlines.style.stroke-dasharray")) return 4;
			if ( property.equals("zoom") ) return 4;
		}
		return super.requireUpdate(property);		
	}
	
	/**
	 * Returns null for any input.
	 */
	private static final SingleValueFunction<Object, Object> NOACCESSOR = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data) {
			return null;
		}		
	};
	
	/**
	 * Wraps a slot accessor for packed datums. Only leaves with data get a label, converted to a
	 * string; parents and nodes without data get null, and a null slot gives no accessor.
	 */
	private ValueFunction<Object, Object> labelAccessor(final SingleValueFunction<Object, Object> labelAccessor) {
		if ( labelAccessor == null )
			return null;
		else
			return new ValueFunction<Object, Object>() {
				@SuppressWarnings("unchecked")
				@Override
				public Object getValue(Object context, Object data, int index,
						int gindex) {
					final PackNode d = (PackNode) ((HierarchyBundleDatum<PackNode>) data)._hierarchyNode;
					return d.data == null || d.children != null ? null : ObjectConverter.asString(labelAccessor.getValue(d.data));
				}				
			};
	}
	
	// For a leaf node deeper than colorLevel we go back to its
	// ancestor at depth colorLevel and return that ancestor's data.
	private SingleValueFunction<Object, Object> colorAccessor(final int colorLevel, final SingleValueFunction<Object, Object> colorAccessor) {
		if ( colorAccessor == null )
			return null;
		else
			return new SingleValueFunction<Object, Object>() {
				@SuppressWarnings("unchecked")
				@Override
				public Object getValue(Object data) {
					PackNode d = (PackNode) ((HierarchyBundleDatum<PackNode>) data)._hierarchyNode;
					if ( d.children != null )
						return null;
					
					// Walk up to the ancestor at depth colorLevel
					for ( int i = 0; i < d.depth - colorLevel; i++, d = (PackNode) d.parent );					
					
					return d.data == null ? null : colorAccessor.getValue(d.data);
				}				
			};
	}


	@Override
	protected String[] getGroupStructure() {
		// Each entry is an element tag followed by its classes; parentheses enclose the children
		// of the entry before them, as the indentation shows. The selectors used above, such as
		// g.element-group, g.legendColor and rect.background.elements, refer to these groups.
		String [] groups = new String [] {			
				"defs",
				"g.vizlibrary vizlibrary-bubble",
				"(",
					"rect.background chart",
					"g.chart",
					"(",
						"g.content",
						"(",
							"rect.background elements",
							"g.gridlines",
							"(",
								"g.grid left",
								"g.grid bottom",
							")",
							"g.elements",
							"(",
								"g.element-group",							
								"g.element-label-group",
							")",
						")",
						"g.axes",
						"(",
							"g.axes-layout",
							"g.axisTransform left",
							"g.axisTransform bottom",
						")",					
					")",									
					"g.legends", 
					"(",
						"g.legends-layout",												
						"g.legendColor",							
						"g.legendSize",
				")",
			")"
						
		};
		return groups;
	}
}
