/*
 * Draws a map of regions and bubbles from the "data" data set and the view's properties, with up
 * to three legends and mouse pan and zoom. setup must run before draw: it creates the map
 * component, wraps the highlight action so a highlighted region is raised above its siblings, and
 * builds the drag and zoom behaviors. Each draw checks the update state and the data model and
 * reads the optional base scale. renderRegionsAndBubbles then builds the bubble size scale and the
 * color palettes, sets up the legends and lays out the chart, passes every setting to the
 * component and renders it. It finishes by rebinding pan and zoom with limits taken from the
 * component's projection scale.
 */
package com.ibm.rave.bundles.mapBundle;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.components.MapComponentImpl;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Drag;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class MapView extends BundleView
{
	private MapComponentImpl _mapComponent;
	
	/**
	 * Maps bubble-size values linearly onto the minimum to maximum bubble pixel sizes, and is null
	 * when no bubble-size slot is bound. It is static so SWATCH_SIZE_FUNC can read it, and every
	 * render of any MapView overwrites it.
	 */
	private static AbstractScale<?,?> bubbleScale = null;
	
	/**
	 * Treats the scaled value as a radius and returns the circle's area: a value that scales to 4
	 * gives π·16 ≈ 50.27. The legend only gets this function when bubbleScale is non-null.
	 */
	private static final ValueFunction<Object, Object> SWATCH_SIZE_FUNC = new ValueFunction<Object, Object>()
	{		
		@Override
		public Object getValue(Object element, Object _data, int index, int groupIndex)
		{
			//return the size of the swatch
			return Math.PI * Math.pow(ObjectConverter.toDouble(bubbleScale.getValue(null, _data, index, groupIndex)),2.0);
		}	
	};
	
	/**
	 * Holds the "scale" property as a number, or NaN when the property is missing or empty.
	 */
	private double scale;
	private final int transitionDur = 0;
	
	private Drag _drag;
	private Zoom _zoom;
	private RectStruct chartRect;
	/**
	 * Holds the last zoom factor sent to the component, so zoom events that leave the factor
	 * unchanged are ignored.
	 */
	private final double[] currentZoomScale = new double[] { 1.0 };
	
	
    MapView(BundleContext context)
    {
        super(context);
    }
    
	@Override
	public void setup()
	{
		super.setup();
		
		// The drag and zoom handlers reach this component through the view, so it has to exist
		// before any of them fire.
		_mapComponent =  new MapComponentImpl();
		
		setupHighlighting();
		
		setupPanZoom();
	}
	
	@Override
	protected int getLegendCount()
	{
		// Index 0 is the region color legend, 1 is the bubble color legend and 2 is the bubble
		// size legend, as configured in renderRegionsAndBubbles.
		return 3;
	}
	
	@Override
	protected boolean isZoomSupported()
	{
		// Pan and zoom come from this view's own drag and zoom behaviors (setupPanZoom,
		// bindPanZoom).
		return false;
	}

	public void draw()
	{
		if (isUpdateNothing())
		{
			return;
		}
		
		 preDraw("g.vizlibrary-map");
		
		// If the data model is invalid, draw returns here and nothing below it runs.
		if (!validateDataModel())
		{
			return;
		}
		
		// apply various styles
		setBorder("border.width", "border.color");
		
		// An update of type 0 first runs deselectAll on every element path, which clears old
		// selections before the redraw.
		if (updateType == 0)
		{
			context.actions.action("deselectAll").call(context.node.selectAll(".chart .element-shape-path"));
		}
		
		//  reset existing transforms
		context.node.selectAll(".mapzoom").attr("transform", null);
		
		//optional base scale passed to the map component
		if (context.getPropertyValue("scale") != null && !getStringProperty("scale").isEmpty())
		{
			// Only a non-empty property reaches the component. Otherwise scale becomes NaN and
			// baseScale is not called, so the component keeps any base scale it was given earlier.
			scale = ObjectConverter.toDouble(context.getPropertyValue("scale"));
			_mapComponent.baseScale(scale);
		}
		else
		{
			scale = Double.NaN;
		}	
		
		renderRegionsAndBubbles();
		
		// The pending update state is cleared only after a full render.
		resetUpdate();
	}

	private void renderRegionsAndBubbles()
	{
		JSONObject geoJsonObject = (JSONObject)context.getPropertyValue("geoJSONObject");
		
		DataSet ds = dataModel.dataset("data");
		// An empty array stands in for missing data, so the list casts and toArray below never see
		// null.
		if (ds.data() == null)
		{
			// this should already be handled by base class (validate data)
			ds.data(new ArrayEx());
		}
		
		// The sizes are CSS sizes converted to pixels. Taking absolute values keeps a negative
		// setting from flipping the size range.
		double bubbleMinSize = Math.abs(getCSSSizeToPixelNumber("minBubbleSize").doubleValue());
		double bubbleMaxSize = Math.abs(getCSSSizeToPixelNumber("maxBubbleSize").doubleValue());
		double defaultBubbleSize = Math.abs(getCSSSizeToPixelNumber("bubbleSize").doubleValue());

		// These flags start from the properties but are forced to false below when their data slot
		// is unbound, so no legend is shown without data behind it.
		boolean useMapColorLegend = getBooleanProperty("legend.map.display");
		boolean useBubbleColorLegend = getBooleanProperty("legend.bubble.display");
		boolean useBubbleSizeLegend = getBooleanProperty("legend.size.display");
		
		DataSlotEntry bubbleSizeAccessor = ds.slot("bubbleSize").entry();
		if (bubbleSizeAccessor != null)
		{
			// If the data gives no numeric domain, the size legend is hidden and the scale falls
			// back to the domain 0..1.
			List<Object> domain = ScaleManager.numericDomain((List<Object>) ds.data(), bubbleSizeAccessor);
			if (domain == null)
			{
				useBubbleSizeLegend = false;
				domain = new ArrayEx<Object>(0.0, 1.0);
			}
			
			// Linear mapping: with domain [10, 50] and sizes 5 to 25 px, a value of 30 gets a
			// radius of 15 px.
			bubbleScale = (AbstractScale<?, ?>)Rave.scale.linear().domain(domain).range(new ArrayEx<Object>(bubbleMinSize, bubbleMaxSize));
		}
		else
		{
			useBubbleSizeLegend = false;
			// A null scale also keeps SWATCH_SIZE_FUNC out of the size legend's setup below.
			bubbleScale = null;
		}
		
		Palette bubblePalette = null;
		DataSlotEntry bubbleColorAccessor = ds.slot("bubbleColor").entry();
		if (bubbleColorAccessor != null)
		{
			// The bubble palette comes from the point palette properties. It is bound to the
			// bubbleColor slot and its accessor, and uses color.null for missing values.
			bubblePalette = getDynamicPalette("color.pointPalette", "color.pointDynamicPalette.min",
					"color.pointDynamicPalette.mid", "color.pointDynamicPalette.max");
			bubblePalette.setData(ds, "bubbleColor");
			bubblePalette.setAccessor((SingleValueFunction<Object, Object>)bubbleColorAccessor);
			bubblePalette.setNullColor(getStringProperty("color.null"));
		}
		else
		{
			useBubbleColorLegend = false;
		}
		
		Palette regionPalette = null;
		DataSlotEntry regionColorAccessor = ds.slot("featureColor").entry();
		if (regionColorAccessor != null)
		{
			// The region palette is built the same way from the feature palette properties and the
			// featureColor slot.
			regionPalette = getDynamicPalette("color.featurePalette", "color.featureDynamicPalette.min",
					"color.featureDynamicPalette.mid", "color.featureDynamicPalette.max");
			regionPalette.setData(ds, "featureColor");
			regionPalette.setAccessor((SingleValueFunction<Object, Object>)regionColorAccessor);
			regionPalette.setNullColor(getStringProperty("color.null"));
		}
		else
		{
			useMapColorLegend = false;
		}
		
		// This one duration drives the legend transition, the clip transition and the background.
		int duration = ObjectConverter.toInt(context.getPropertyValue("legendAnimationDuration"));
		
		String legendPosition = getLegendPosition();
		// The legend block is visible if any of the three legends is. Each index gets a selector
		// for its own "g.legend feature/point/size" group from getGroupStructure.
		_legends.visible(useMapColorLegend || useBubbleColorLegend || useBubbleSizeLegend)
			.position(legendPosition)
			.transition(!"none".equals(context.getPropertyValue(LEGEND_ANIMATION)), duration)
			.setPreExecute(context.getPreExecute())

			.visible(0, useMapColorLegend)
			.selector(0, context.node.selectAll("g.legend.feature"))
			.palette(0, regionPalette)
			.shape(0, "circle")
			.title(0, context.getDataSlotLabel(LEGEND_MAPCOLOR_TITLE, regionColorAccessor))
			.titleFill(0, ObjectConverter.asString(context.getPropertyValue(LEGEND_MAPCOLOR_TITLESTYLE_FILL)))
			.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue(LEGEND_MAPCOLOR_TITLESTYLE_FONTSIZE)))
			.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue(LEGEND_MAPCOLOR_TITLESTYLE_FONTFAMILY)))
			.setDataSlot(0, regionColorAccessor)
			
			.visible(1, useBubbleColorLegend)
			.selector(1, context.node.selectAll("g.legend.point"))
			.palette(1, bubblePalette)
			.shape(1, "circle")
			.title(1, context.getDataSlotLabel(LEGEND_BUBBLECOLOR_TITLE, bubbleColorAccessor))
			.titleFill(1, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLECOLOR_TITLESTYLE_FILL)))
			.titleFontSize(1, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLECOLOR_TITLESTYLE_FONTSIZE)))
			.titleFontFamily(1, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLECOLOR_TITLESTYLE_FONTFAMILY)))
			.setDataSlot(1, bubbleColorAccessor)
			
			.visible(2, useBubbleSizeLegend)
			.selector(2, context.node.selectAll("g.legend.size"))
			.scale(2, bubbleScale)
			.swatchSize(2, bubbleScale == null ? null : SWATCH_SIZE_FUNC)
			.shape(2, "circle")
			.title(2, context.getDataSlotLabel(LEGEND_BUBBLESIZE_TITLE, bubbleSizeAccessor))
			.titleFill(2, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLESIZE_TITLESTYLE_FILL)))
			.titleFontSize(2, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLESIZE_TITLESTYLE_FONTSIZE)))
			.titleFontFamily(2, ObjectConverter.asString(context.getPropertyValue(LEGEND_BUBBLESIZE_TITLESTYLE_FONTFAMILY)))
			.setDataSlot(2, bubbleSizeAccessor);

		// Only update types 0 and 1 redo the layout. Higher types keep chartRect and the legend
		// rectangle from the last layout, because chartRect is a field.
		if (updateType <= 1)
		{
			prepareLayoutComponent();
			// The legends take space in the layout only when at least one of them is visible.
			prepareLayoutSizables(_layoutComponent, false, false, false, false, _legends.anyVisible());
			_legends.preLayout(_layoutComponent);
			_layoutComponent.layout();
	
			// The layout can change the legend position, so the resolved position replaces the
			// requested one.
			legendPosition = _layoutComponent.legendPosition();
			chartRect = _layoutComponent.elementRect();
	
			RectStruct legendRect = _layoutComponent.legendRect();
			_legends.position(legendPosition).rectangle(legendRect);
	
			// The chart rectangle clips the content group, and the change animates through a
			// transition on defs.
			_clip.clipRect(chartRect).applyTo(context.node.select(".content")).run((Selection)context.node.select("defs").transition().duration(duration));
	
			_legends.rectangle(legendRect);
		}
		
		// Every setting reaches the component on each draw. minZoom and maxZoom are given as
		// percentages, so 50 and 800 become 0.5 and 8.
		_mapComponent.geoJSONObject(geoJsonObject)
		.borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("border.width")))
		.borderColor(ObjectConverter.asString(context.getPropertyValue("border.color")))
		.bubbleBorderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("bubbleBorder.width")))
		.bubbleBorderColor(ObjectConverter.asString(context.getPropertyValue("bubbleBorder.color")))
		.geoJSONfeatureIdLookup(getStringProperty("idLookup"))
		.regionsAndBubblesData(((List<Object>)ds.data()).toArray())
		.featureId((SingleValueFunction<Object, Object>)ds.slot("featureId").entry())
		.bubbleColor((SingleValueFunction<Object, Object>)bubbleColorAccessor)
		.bubbleSize((SingleValueFunction<Object, Object>)bubbleSizeAccessor)
		.featureLbl((SingleValueFunction<Object, Object>)ds.slot("featureLabel").entry())
		.labelFormatter(context.getCustomFormatterForElementLabels(ds.slot("featureLabel").entry()))
		.bubblePalette(bubblePalette)
		.regionPalette(regionPalette)
		.nullColor(getStringProperty("color.null"))
		.bubbleScale(bubbleScale)
		.defaultBubbleSize(defaultBubbleSize)
		.bounds(chartRect)
		.setZoomExtent(ObjectConverter.toDouble(context.getPropertyValue("minZoom")) / 100.0, ObjectConverter.toDouble(context.getPropertyValue("maxZoom")) / 100.0)
		.featureLabel(getBooleanProperty("showLabels"))
		.dropLabels(getBooleanProperty("dropLabels"))
		.projectionType(getStringProperty("mapProjection"))
		.rotation(getDoubleProperty("mapRotationLongitude"), getDoubleProperty("mapRotationLatitude"))
		.regionAnimationDuration(ObjectConverter.toDouble(context.getPropertyValue("regionAnimationDuration")))
		.regionAnimation(!"none".equals(context.getPropertyValue(REGION_ANIMATION)))
		.bubbleAnimationDuration(ObjectConverter.toDouble(context.getPropertyValue("bubbleAnimationDuration")))
		.bubbleAnimation(!"none".equals(context.getPropertyValue(BUBBLE_ANIMATION)))
		.flashDuration(ObjectConverter.toDouble(context.getPropertyValue("flashDuration")))
		.flash(getBooleanProperty("flash"));
		
		setBackgroundProperties(chartRect, duration);
		
		_legends.draw();

		// The component is called on the element group through a zero-duration transition.
		context.node.selectAll("g.element-group").transition().duration(0).call(_mapComponent);
		
		// Pan and zoom are bound only after the component has run, and bindPanZoom reads its
		// projection scale to set the zoom limits.
		bindPanZoom();
		
	}
	
	@Override
	protected int requireUpdate(String property)
	{
		// While labels or the graticule are hidden, changes to their style return update type 4
		// instead of asking the base class. Point and feature labels both follow the showLabels
		// property.
		if ((property.equals("pointLabelFont") || property.equals("pointLabelColor") || property.equals("pointLabelSize"))
				&& !getBooleanProperty("showLabels"))
		{
			return 4;
		}
		if ((property.equals("featureLabelFont") || property.equals("featureLabelColor") || property.equals("featureLabelSize"))
				&& !getBooleanProperty("showLabels"))
		{
			return 4;
		}
		if ((property.equals("graticuleColor") || property.equals("graticuleStrokeThickness"))
				&& !getBooleanProperty("displayGraticule"))
		{
			return 4;
		}

		return super.requireUpdate(property);
	}
	
	//highlight operation that first moves the highlighted region above the other regions,
    //then runs the default highlight operation
    private static class MapHighlightOperation extends ActionOperation
    {
        /**
         * This is the wrapped operation. call runs it after the z-order change, so the default
         * highlight still happens.
         */
        @SwiftWeak(false)
        private ActionOperation _defOp;

        public MapHighlightOperation(ActionOperation defOp)
        {
            this._defOp = defOp;
        }

        /**
         * Starting from the first selected node, takes its parent group and walks the
         * grandparent's children. Each sibling after the parent, up to the first "g.region"
         * descendant, is moved in front of the parent. Example: [P, B, C, R] becomes [B, C, P, R],
         * so P is drawn after B and C, on top of them.
         */
        private void adjustNodesZOrder(Selector selected)
        {
            SceneNode node = selected.node();
            SceneNode parentG = node.getParentNode();
            SceneNode grandParentG = parentG.getParentNode();

            List<SceneNode> childList = grandParentG.getChildNodes();
            // The loop below removes and inserts children, so it walks a copy that keeps the
            // original order.
            SceneNode[] children = new SceneNode[childList.size()];
            for (int i = 0; i < childList.size(); i++)
            {
                children[i] = childList.get(i);
            }            
            Selector regions = (Selector)Rave.select(grandParentG).selectAll("g.region");            
            // This is null when the grandparent has no "g.region" descendant, and then every
            // sibling after the parent is moved.
            SceneNode firstBubbleNode = regions.size() > 0 ? (SceneNode)((SelectorGroup)regions.get(0)).get(0) : null;
 
            boolean move = false;
            for (SceneNode child : children)
			{
			    if (child == parentG)
			    {
			        move = true;
			    }
			    else if (child == firstBubbleNode)
			    {
			        move = false;
			    }
			    else if (move)
			    {
	                grandParentG.removeChild(child);
	                grandParentG.insertBefore(child, parentG);
			    }
			}
        }

        @Override
        public void call(Object... args)
        {
            // args[0] must be a Selector whose first node sits two levels below the group to
            // reorder.
            adjustNodesZOrder((Selector)args[0]);            
            _defOp.call(args);
        }
    }
    
    private void setupHighlighting()
    {
        // The default actions work on the element paths, with only stroke width and stroke color
        // listed in their original-style map.
        OMap<String, Object> originalStyle = new OMap<String, Object>();
        originalStyle.put("stroke-width", null);
        originalStyle.put("stroke", null);
        BundleUtils.setupDefaultActions(context, ".chart .element-shape-path", originalStyle);

        // Then we override the "highlight" ActionOperation:
        ActionImpl action = context.actions.action("highlight");
        // Wraps whatever operation the highlight action holds after the default setup, so both the
        // reordering and the original highlight run.
        action.setOperation(new MapHighlightOperation(action.getOperation()));
    }
    
	private void setupPanZoom()
	{
		final MapView self = this;
		
		_drag = Rave.behavior.drag()
			.on("drag.mapview", new RunFunction<SceneNode>()
		{
			@Override
			public Object run(SceneNode node, Object ... args)
			{
				// Pans the map by the drag event's dx and dy, then renders the element group again
				// so the move shows at once.
				Drag.EventObject d = (Drag.EventObject)(Object)Rave.event.get();
				
				self._mapComponent.panMap(d.dx, d.dy);

				self.context.node.selectAll("g.element-group").call(self._mapComponent);

				return null;
			}	
		});
		
		_zoom = Rave.behavior.zoom().on("zoom.mapview", new RunFunction<SceneNode>()
		{
			@Override
			public Object run(SceneNode node, Object... args)
			{
				Zoom.EventObject d = (Zoom.EventObject)(Object)Rave.event.get();
				
				// only react when the zoom scale actually changed
				if (self.currentZoomScale[0] != d.scale)
				{
					// The input event that caused the zoom is stopped here, so no other listener
					// acts on it.
					if (d.sourceEvent != null)
					{
						((Event)(Object)d.sourceEvent).stopImmediatePropagation();
					}
					self.currentZoomScale[0] =  d.scale;
					
					// The zoom factor is the absolute projection scale, because bindPanZoom starts
					// the behavior at the component's projection scale.
					self._mapComponent.zoomMap(d.scale);

					self.context.node.selectAll("g.element-group").call(self._mapComponent);
				}
				return null;
			}
		});
	}
	
	private void bindPanZoom()
	{	
		// Zooming starts at the current projection scale and is limited to 1–15 times it: a
		// projection scale of 150 allows 150 to 2250.
		double minScale = _mapComponent.scaleProjection();
		_zoom.scale(_mapComponent.scaleProjection()); 
		_zoom.scaleExtent(new Dim(minScale, minScale * 15));
		
		//pan and zoom events on the background
		context.node.selectAll("rect.background").call((RunFunction)_drag).call((RunFunction)_zoom);
		//pan and zoom events on the map position area
		context.node.selectAll("g.mapzoom").call((RunFunction)_drag).call((RunFunction)_zoom);
	}
	
	@Override
	protected String[] getGroupStructure()
	{
		// Every selector this class uses for its groups (".content", "defs", "g.mapzoom",
		// "g.element-group", "rect.background" and the three legend groups) matches an entry here.
		// Each "(" … ")" pair holds the entries nested under the entry before it.
		return new String[] {
				"defs",
				"g.vizlibrary vizlibrary-map",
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
				"g.mapzoom",
				"(",	
				"g.elements",
				"(",
				"g.element-group",
				")",
				")",	
				")",
				")",
				"g.legends",
				"(",
				"g.legends-layout",
				"g.legend feature",
				"g.legend point",
				"g.legend size",
				")",
				")"
		};
	}
	

	/**
	 * These are the property keys for the three legends: the display flag, the title and the title
	 * style for the region color, bubble color and bubble size legends.
	 */
	@InlineStringConstant
	private static final String LEGEND_MAPCOLOR_DISPLAY = "legend.map.display";
	@InlineStringConstant
	private static final String LEGEND_MAPCOLOR_TITLE = "legend.map.title";
	@InlineStringConstant
	private static final String LEGEND_MAPCOLOR_TITLESTYLE_FILL = "legend.map.titlestyle.fill";
	@InlineStringConstant
	private static final String LEGEND_MAPCOLOR_TITLESTYLE_FONTSIZE = "legend.map.titlestyle.fontsize";
	@InlineStringConstant
	private static final String LEGEND_MAPCOLOR_TITLESTYLE_FONTFAMILY = "legend.map.titlestyle.fontfamily";
	
	@InlineStringConstant
	private static final String LEGEND_BUBBLECOLOR_DISPLAY = "legend.bubble.display";
	@InlineStringConstant
	private static final String LEGEND_BUBBLECOLOR_TITLE = "legend.bubble.title";
	@InlineStringConstant
	private static final String LEGEND_BUBBLECOLOR_TITLESTYLE_FILL = "legend.bubble.titlestyle.fill";
	@InlineStringConstant
	private static final String LEGEND_BUBBLECOLOR_TITLESTYLE_FONTSIZE = "legend.bubble.titlestyle.fontsize";
	@InlineStringConstant
	private static final String LEGEND_BUBBLECOLOR_TITLESTYLE_FONTFAMILY = "legend.bubble.titlestyle.fontfamily";
	
	@InlineStringConstant
	private static final String LEGEND_BUBBLESIZE_DISPLAY = "legend.size.display";
	@InlineStringConstant
	private static final String LEGEND_BUBBLESIZE_TITLE = "legend.size.title";
	@InlineStringConstant
	private static final String LEGEND_BUBBLESIZE_TITLESTYLE_FILL = "legend.size.titlestyle.fill";
	@InlineStringConstant
	private static final String LEGEND_BUBBLESIZE_TITLESTYLE_FONTSIZE = "legend.size.titlestyle.fontsize";
	@InlineStringConstant
	private static final String LEGEND_BUBBLESIZE_TITLESTYLE_FONTFAMILY = "legend.size.titlestyle.fontfamily";
	
	/**
	 * For each animation property, any value other than "none" turns that animation on.
	 */
	@InlineStringConstant
	private static final String REGION_ANIMATION = "regionAnimation";
	@InlineStringConstant
	private static final String BUBBLE_ANIMATION = "bubbleAnimation";
	
	@InlineStringConstant
	private static final String LEGEND_ANIMATION = "legendAnimation";
}
