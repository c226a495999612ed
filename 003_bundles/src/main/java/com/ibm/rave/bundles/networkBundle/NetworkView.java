/*
 * Draws a force-directed node-link chart from a node data set and a link data set, with a colour
 * legend for node groups and with hover, click and background-click selection. setup wires the
 * selection manager's restyling and four actions. draw then reads slots and properties, lays out
 * the legend and chart area, turns rows into node and link datums, and hands them to the force
 * component inside a timed transition. Node datums are kept in _nodeMap by id across draws, so a
 * node that survives a redraw keeps its force position. Two SVG path symbols for links are
 * registered each time a view is constructed.
 */
package com.ibm.rave.bundles.networkBundle;

import com.ibm.rave.bundles.components.network.NodeLinkForceComponent;
import com.ibm.rave.bundles.data.NetworkLinkDatum;
import com.ibm.rave.bundles.data.NetworkNodeDatum;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.layout.force.ForceLink;
import com.ibm.rave.core.layout.force.ForceNode;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.SymbolCreator;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.SelectionManager;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class NetworkView extends BundleView {

	private static final String DATASLOT_COLOR_GROUP = "color";
	
	private static final String DATASET_LINKS= "link";
	private static final String DATASET_NODES = "node";
	
	private static final String LINK_LINE_SYMBOL = "linkLine";
	private static final String LINK_DASHLINE_SYMBOL = "linkDashLine";
	
	private static final String ELEMENT_SHAPE_NODE_SELECTOR= ".element-shape.node";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_DISPLAY = "legend.links.display";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_TITLE = "legend.links.title";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_TITLESTYLE_FONT = "legend.links.titlestyle.font";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_TITLESTYLE_FILL = "legend.links.titlestyle.fill";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_TITLESTYLE_FONTSIZE = "legend.links.titlestyle.fontsize";
	
	@InlineStringConstant
	private static final String LEGEND_LINKS_TITLESTYLE_FONTFAMILY = "legend.links.titlestyle.fontfamily";
	
	
	
	@InlineStringConstant
	private static final String LEGEND_NODES_DISPLAY = "legend.nodes.display";
	
	@InlineStringConstant
	private static final String LEGEND_NODES_TITLE = "legend.nodes.title";
	
	@InlineStringConstant
	private static final String LEGEND_NODES_TITLESTYLE_FONT = "legend.nodes.titlestyle.font";
	
	@InlineStringConstant
	private static final String LEGEND_NODES_TITLESTYLE_FILL = "legend.nodes.titlestyle.fill";
	
	@InlineStringConstant
	private static final String LEGEND_NODES_TITLESTYLE_FONTSIZE = "legend.nodes.titlestyle.fontsize";
	
	@InlineStringConstant
	private static final String LEGEND_NODES_TITLESTYLE_FONTFAMILY = "legend.nodes.titlestyle.fontfamily";

	@InlineStringConstant
	private static final String LEGEND_NODES_ENTRYSTYLE_FONT = "legend.nodes.entrystyle.font";
	


	/**
	 * Keys are the string form of the id slot; each draw replaces this map with one that holds
	 * only that draw's ids, reusing the datum and ForceNode of any id already present.
	 */
	private ES6Map<String, NetworkNodeDatum> _nodeMap = ES6Map.create();
	/**
	 * Assigned in draw and read by the restyling callback set in setup, so node strokes can only
	 * be coloured once a draw has set it.
	 */
	private Palette colorPalette;
	
	private final NodeLinkForceComponent _nodeLinkForce = new NodeLinkForceComponent();
	/**
	 * Tracks highlight, selection and de-emphasis on node shapes; the callback registered in setup
	 * applies the matching styles.
	 */
	private final SelectionManager _selectionManager= new SelectionManager();
	
	public NetworkView(BundleContext context) {
		super(context);
		registerNetowkrBundleSymbols();
	}
	
	@Override
	protected int getLegendCount() {
		// Two legend slots are reserved, though draw configures only index 0, the nodes legend.
		return 2;
	}
	
	@Override
	protected boolean isZoomSupported() {
		return false;
	}
	
	@Override
	public void setup() {
		final NetworkView self= this; 
		
		// Runs on each state change: it first resets every node to full opacity and a 2px
		// palette-coloured stroke, then gives highlighted and selected nodes a darker 4px stroke
		// and fades de-emphasised ones to 0.3, so the later rules override the reset.
		_selectionManager.onStateChange(new RunFunction<Selection<?>>() {
			@Override
			public Object run(Selection<?> context, Object... args) {
				
				context.style("opacity", "1.0")
				.filter(BundleUtils.notExit)
				.selectAll(".symbolShape.symbol_0")
				.style("stroke", new ValueFunction<SceneNode, Object>() {
					@Override
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						// The shape's parent node carries the NetworkNodeDatum, which the palette
						// maps to a colour through the group accessor set in draw.
						return Rave.rgb(self.colorPalette.getValue(context, context.getParentNode().getData(),
                    			index, groupIndex));
					}
				}).style("stroke-width", "2.0px");
				
				context.filter(".highlighted")
				.selectAll(".symbolShape.symbol_0")
				.style("stroke", new ValueFunction<SceneNode, Object>() {
					@Override
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						return Rave.rgb(self.colorPalette.getValue(context, context.getParentNode().getData(), index,
                            groupIndex)).darker(0.3);
					}
				}).style("stroke-width", "4.0px");

				context.filter(".selected")
				.selectAll(".symbolShape.symbol_0")
				.style("stroke", new ValueFunction<SceneNode, Object>() {
					@Override
					public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
						return Rave.rgb(self.colorPalette.getValue(context, context.getParentNode().getData(), index,
                            groupIndex)).darker(0.3);
					}
				}).style("stroke-width", "4.0px");
				
				context.filter(".deemphasized")
				.style("opacity", "0.3");
				
				return null;
			}
		});
		
		ActionImpl action = context.actions.action("highlight");
		// Mouse entry on a node shape highlights it; the operation takes the event's selection
		// from its first argument.
		action.setBindFn(BundleUtils.bindAction(context, ELEMENT_SHAPE_NODE_SELECTOR, action, new String[] {"mouseenter.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				self._selectionManager.highlight((Selection) args[0]);
			}
		});
		
		action = context.actions.action("unhighlight");
		action.setBindFn(BundleUtils.bindAction(context, ELEMENT_SHAPE_NODE_SELECTOR, action, new String[] {"mouseout.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				self._selectionManager.unHighlight((Selection) args[0]);
			}
		});
		
		action = context.actions.action("toggleSelect");
		// Click and touchstart both toggle selection of the node shape under the event.
		action.setBindFn(BundleUtils.bindAction(context, ELEMENT_SHAPE_NODE_SELECTOR, action, new String[] {"click.default", "touchstart.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				self._selectionManager.toggleSelect((Selection) args[0]);
			}
		});
		
		action = context.actions.action("deselectAll");
		// A click or touch on the background deselects every node shape in the view, not just the
		// event target.
		action.setBindFn(BundleUtils.bindAction(context, ".background", action, new String[] {"click.default", "touchstart.default"}));
		action.setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				self._selectionManager.deSelect((Selection) self.context.node.selectAll(ELEMENT_SHAPE_NODE_SELECTOR));
			}
		});
		super.setup();
	}
	
	public void draw() {
		if(isUpdateNothing()){
			return;
		}
		
		preDraw("g.vizlibrary-network");
					
		if (!validateDataModel()) {
			return;
		}
		
	    DataSet nodesDataSet = dataModel.dataset(DATASET_NODES);  
	    DataSet linksDataSet = dataModel.dataset(DATASET_LINKS);  
	    
	    // The size, weight and key entries are optional: the accessors below test them for null
	    // and either fall back or are passed on as null.
	    final DataSlotEntry nodeSlotID = nodesDataSet.slot("id").entry();
	    final DataSlotEntry nodeSlotSize = nodesDataSet.slot("size").entry();
	    final DataSlotEntry nodeSlotGroup = nodesDataSet.slot(DATASLOT_COLOR_GROUP).entry();
	    final DataSlotEntry nodeSlotKey = nodesDataSet.slot("key").entry();
	    
	    final DataSlotEntry linkSlotSource = linksDataSet.slot("source").entry();
	    final DataSlotEntry linkSlotTarget = linksDataSet.slot("target").entry();
	    final DataSlotEntry linkSlotWeight = linksDataSet.slot("weight").entry();
	    final DataSlotEntry linkSlotKey = linksDataSet.slot("key").entry();
	    
	    //define accessor functions for node and link elements
	    SingleValueFunction<ForceNode, Object> forceNodeAccessor = new SingleValueFunction<ForceNode, Object>() {
	    	@Override
	    	public ForceNode getValue(Object data) { 
                return ((NetworkNodeDatum)data)._forceNode; 

	    	} 
	    };
	    
        //define accessor functions for node and link elements
        SingleValueFunction<ForceLink, Object> forceLinkAccessor = new SingleValueFunction<ForceLink, Object>() {
        	@Override
        	public ForceLink getValue(Object data) { 
                return ((NetworkLinkDatum)data)._forceLink; 
        	} 
        };

        // Passed to the force component as null when the node data set has no size slot.
        SingleValueFunction<Object, Object> nodeSizeAccessor = (Object)nodeSlotSize != null ? new SingleValueFunction<Object, Object>() { 
        	@Override
        	public Object getValue(Object data) { 
                return nodeSlotSize.getValue(((NetworkNodeDatum)data).originalData()); 
        	}
        } : null;

        SingleValueFunction<Object, Object> nodeLabelAccessor = new SingleValueFunction<Object, Object>() { 
        	@Override
        	public Object getValue(Object data) { 
             return nodeSlotID.getValue(((NetworkNodeDatum)data).originalData()); 
        	}
        };

        SingleValueFunction<Object, Object> linkWeightAccessor = (Object)linkSlotWeight != null ? new SingleValueFunction<Object, Object>() { 
        	@Override
        	public Object getValue(Object data) { 
                return linkSlotWeight.getValue(((NetworkLinkDatum)data).originalData()); 
        	}
		} : null;

        // Node identity for data joins comes from the key slot when present, else from the id
        // slot, the same value used as the _nodeMap key.
        ValueFunction<Object, Object> nodeKeyAccessor =  (Object)nodeSlotKey != null ? 
        		new ValueFunction<Object, Object>() {
        	@Override
        	@SwiftMethodOverload(skipParameters=1)
        	public Object getValue(Object context, Object data, int index, int groupIndex) {
                return nodeSlotKey.getValue(((NetworkNodeDatum)data).originalData()); 
        	}
        } : new ValueFunction<Object, Object>() {
        	@Override
        	@SwiftMethodOverload(skipParameters=1)
        	public Object getValue(Object context, Object data, int index, int groupIndex) {
                return nodeSlotID.getValue(((NetworkNodeDatum)data).originalData()); 
        	}
        };

        // Link identity comes from the key slot when present; otherwise it is built from the two
        // endpoint ids.
        ValueFunction<Object, Object> linkKeyAccessor = (Object)linkSlotKey != null ? new ValueFunction<Object, Object>() {
        	@Override
        	@SwiftMethodOverload(skipParameters=1)
        	public Object getValue(Object context, Object data, int index, int groupIndex) {
                return linkSlotKey.getValue(((NetworkLinkDatum)data).originalData()); 
        	}
        } : new ValueFunction<Object, Object>() { 
        	@Override
        	@SwiftMethodOverload(skipParameters=1)
        	public Object getValue(Object context, Object data, int index, int groupIndex) {
        		if(data == null) {
        			return null;
        		}
                // With no key slot, the link key is the length-prefixed source id followed by the
                // target id, so A→B and B→A get different keys.
                String sourceId = "" + ObjectConverter.toString(nodeSlotID.getValue(((NetworkLinkDatum)data).source.originalData()));
                // For example, source "ab" with target "c" gives "2:abc", while source "a" with
                // target "bc" gives "1:abc", so the prefix keeps such pairs apart.
                return sourceId.length() + ":" + sourceId + 
                		ObjectConverter.toString(nodeSlotID.getValue(((NetworkLinkDatum)data).target.originalData())); 
        	}
        };

        // get color dynamic palette and configure it:
        colorPalette = getDynamicPalette();
        // The palette reads its groups from the node data set's color slot; its accessor unwraps a
        // NetworkNodeDatum first, so values passed to it must be such datums.
        colorPalette.setData(nodesDataSet, DATASLOT_COLOR_GROUP);
        colorPalette.setAccessor(new SingleValueFunction<Object, Object>() {
        	@Override
        	public Object getValue(Object data) {
        		return nodeSlotGroup.getValue( ((NetworkNodeDatum)data).originalData());
        	}
        });
		
        // configure properties
		String effect = getStringProperty("effect.name");
		// An effect named "none" turns off the legend transition below; the same duration also
		// times the chart transition.
		int duration = getEffectDuration(effect);
		
		boolean useLinksLegend = getBooleanProperty(LEGEND_LINKS_DISPLAY);
		boolean useNodesLegend = getBooleanProperty(LEGEND_NODES_DISPLAY);
		String legendPosition = getLegendPosition();
		// Title and entry fonts are applied to legend 0, the nodes legend, only when the property
		// has a value.
		String nodeTitleString = ObjectConverter.asString(context.getPropertyValue(LEGEND_NODES_TITLESTYLE_FONT));
		if (nodeTitleString != null) {
			_legends.titleFont(0, nodeTitleString);
		}
		String nodeEntryString = ObjectConverter.asString(context.getPropertyValue(LEGEND_NODES_ENTRYSTYLE_FONT));
		if (nodeEntryString != null) {
			_legends.entryFont(0, nodeEntryString);
		}
		// The legend is shown if either display flag is on; every per-legend setting here targets
		// index 0 and is tied to the color slot.
		_legends.visible(useLinksLegend || useNodesLegend)
				.position(legendPosition)
				.transition(!"none".equals(effect), duration)
				.setPreExecute(context.getPreExecute())
				.selector(0, context.node.selectAll("g.legend.nodes"))
				.palette(0, colorPalette)
				.shape(0, "square")
				.title(0, context.getDataSlotLabel(LEGEND_NODES_TITLE, nodesDataSet.slot(DATASLOT_COLOR_GROUP).entry()))
				.titleFill(0, ObjectConverter.asString(context.getPropertyValue(LEGEND_NODES_TITLESTYLE_FILL)))
				.titleFontSize(0, (ObjectConverter.asString(context.getPropertyValue(LEGEND_NODES_TITLESTYLE_FONTSIZE))))
				.titleFontFamily(0, (ObjectConverter.asString(context.getPropertyValue(LEGEND_NODES_TITLESTYLE_FONTFAMILY))))
				.setDataSlot(0, nodesDataSet.slot(DATASLOT_COLOR_GROUP).entry());
		
		// Read after visible is set, because it decides whether the layout reserves legend space.
		boolean useLegend = _legends.anyVisible();
		
        // layout components
		prepareLayoutComponent();
		prepareLayoutSizables(_layoutComponent, false, false, false, false, useLegend);
        
		// Legends are handed to the layout before it runs, and the position the layout settles on
		// replaces the requested one before the legends are drawn into legendRect.
		_legends.preLayout(_layoutComponent);
		_layoutComponent.layout();
		
		legendPosition = _layoutComponent.legendPosition();
		
		RectStruct chartRect = _layoutComponent.elementRect();
		RectStruct legendRect = _layoutComponent.legendRect();

		_legends
			.position(legendPosition)
			.rectangle(legendRect);
		
        // Chart content is clipped to the chart rectangle, with the clip definition placed in
        // defs.
        _clip
        	.clipRect(chartRect)
        	.applyTo(_chart.select(".content"))
        	.run((Selection) context.node.select("defs"));

		setBackgroundProperties(chartRect, duration);
		_legends.draw();
		
        final NetworkView self = this;
        
        // The force layout works within the chart rectangle, not the full view, so legend space is
        // excluded.
        final Dim layoutSize = new Dim(chartRect.width, chartRect.height);
        
        // Data may arrive as a List or as an array; both are turned into an ArrayEx.
        ArrayEx<Object> nodeArray = ObjectConverter.listToArray((nodesDataSet.data() instanceof List ? (List)nodesDataSet.data() : Lang.toList((Object[])(Object[])nodesDataSet.data())));
        ArrayEx<Object> linkArray = ObjectConverter.listToArray(linksDataSet.data() instanceof List ? (List)linksDataSet.data() : Lang.toList((Object[])(Object[])linksDataSet.data()));
        
        // Built fresh so that ids absent from this draw drop out once it replaces _nodeMap.
        final ES6Map<String, NetworkNodeDatum> incomingNodeMap = ES6Map.create();

        nodeArray.forEach(new ArrayEx.ArrayValueFunction<Object,Object>() {
			@Override
			public Object getValue(Object currentValue, int index, ArrayEx<Object> array) {
				String id = ObjectConverter.toString(nodeSlotID.getValue(currentValue));
                // The lookup uses the previous draw's map, so a known id keeps its datum and
                // position; an id repeated in this draw resolves to the same datum if known,
                // otherwise each row makes a new datum and the last one stays in incomingNodeMap.
                NetworkNodeDatum n = self._nodeMap.get(id);
                
                if (n == null) {
                	n = new NetworkNodeDatum();
                    n._forceNode = new ForceNode();
                    
                    // new nodes start on a spiral around the centre of the layout
                    double theta = (double)(index * 0.7853981633974483D); 

                    n._forceNode.x = (double)(layoutSize.getWidth() / 2.0D + (double)(5 * index) * Math.cos(theta)); 
                    n._forceNode.y = (double)(layoutSize.getHeight() / 2.0D + (double)(5 * index) * Math.sin(theta));
                }

                // The row is set even on reused datums, so accessors read this draw's values.
                n._forceNode.data = currentValue;
                incomingNodeMap.set(id, n);
				return null;
			}
		});

        // Replaced before links are built, since link endpoints are resolved against the new map.
        this._nodeMap = incomingNodeMap;
        
     	ArrayEx<NetworkNodeDatum> mappedNodes = ObjectConverter.listToArray(this._nodeMap.values());
     	ArrayEx<NetworkLinkDatum> mappedLinks = linkArray.map(new ArrayEx.ArrayValueFunction<Object,NetworkLinkDatum>() {
 			@Override
 			public NetworkLinkDatum getValue(Object currentValue, int index, ArrayEx<Object> array) {
 				// A link whose source or target id is not among this draw's nodes maps to null
 				// instead of a datum, so mappedLinks keeps one entry per input row.
 				NetworkNodeDatum source = self._nodeMap.get(ObjectConverter.toString(linkSlotSource.getValue(currentValue)));

                if (source == null) {
                    return null;
                }
                
                NetworkNodeDatum target = self._nodeMap.get(ObjectConverter.toString(linkSlotTarget.getValue(currentValue)));

                if (target == null) {
                    return null;
                }
                // The ForceLink joins the two ForceNode objects the layout positions, while the
                // datum keeps the NetworkNodeDatum endpoints that the fallback link key reads.
                ForceLink l = new ForceLink();
                l.source = source._forceNode;
                l.target = target._forceNode;
                l.data = currentValue;

                NetworkLinkDatum d = new NetworkLinkDatum();
                d._forceLink = l;
                d.source = source;
                d.target = target;

                return d;
 			}
 		});
     	
     	// Node shapes from the previous draw are deselected before new data is bound, so earlier
     	// selection state is cleared from the nodes.
     	Selector existingNodes = context.node.selectAll(ELEMENT_SHAPE_NODE_SELECTOR);
     	if (existingNodes.size() > 0) {
     		_selectionManager.deSelect((Selection) existingNodes);
     	}
     	
  	    // When a custom formatter exists, the raw id label is run through it with a null context
  	    // and zero indices.
  	    final ValueFunction<Object, String> labelFormatter = context.getCustomFormatterForElementLabels(nodeSlotID);
  	    final SingleValueFunction<Object, Object> finalNodeLabelAccessor = nodeLabelAccessor;

     	// The palette itself serves as the node colour function, and node sizes are bounded by the
     	// integer values of nodeSize.min and nodeSize.max.
     	this._nodeLinkForce
     			.nodes(mappedNodes)
     			.links(mappedLinks)
     			.forceNodeAccessor(forceNodeAccessor)
     			.forceLinkAccessor(forceLinkAccessor)
     			.nodeSizeAccessor(nodeSizeAccessor)
     			.nodeLabelAccessor((Object)nodeLabelAccessor != null && (Object)labelFormatter != null ? new SingleValueFunction<Object, Object>(){ 
     				@Override
     				public Object getValue(Object data) {
     					return labelFormatter.getValue(null, finalNodeLabelAccessor.getValue(data), 0, 0);     			
     				} 
     			} : nodeLabelAccessor)        
     			.nodeLabelFont(ObjectConverter.toString(context.getPropertyValue("nodeLabel.font")))        
     			.linkWeightAccessor(linkWeightAccessor)        	      
                .keyNodes(nodeKeyAccessor)        
                .keyLinks(linkKeyAccessor)        
                .nodeColorAccessor((ValueFunction) self.colorPalette)        
                .layoutSize(layoutSize)        
                .nodeSymbolType(ObjectConverter.toString(context.getPropertyValue("nodeSymbol")))        
                .linkType(ObjectConverter.toString(context.getPropertyValue("linkType")))        
                .nodeSizeExtent(new ArrayEx<Object>(new Object[] {Integer.valueOf(ObjectConverter.toInt(context.getPropertyValue("nodeSize.min"))), Integer.valueOf(ObjectConverter.toInt(context.getPropertyValue("nodeSize.max")))}))
     			.linkStyleStroke(getStringProperty("color.networkLinkColor"));
     	
    	Selector elementGroup = _chart.select("g.element-group");
		
		// The component is called on a transition of the element group, so changes to nodes and
		// links play out over the effect duration.
		elementGroup.transition().duration(Integer.valueOf(duration)).call(this._nodeLinkForce);
		
		// Points the selection manager at the node shapes as they stand after this draw, for the
		// actions set in setup.
		_selectionManager.updateContext((Selection) elementGroup.selectAll(ELEMENT_SHAPE_NODE_SELECTOR));
		
		boolean showLabel = ObjectConverter.toBoolean(context.getPropertyValue("nodeLabel.show"));
		
		// A null visibility clears the style so labels show; otherwise they are hidden.
		elementGroup.selectAll(".element-label").style("visibility", showLabel ? null : "hidden");
		
		_chart.selectAll(".element-shape")
				.classed("bundle-shape", true);
		_chart.selectAll(".legendShape")
				.classed("bundle-shape", true);
		
	}
	
	/**
	 * Registers two path generators by name; size acts as an area, so the half-length is its
	 * square root halved.
	 */
	protected static void registerNetowkrBundleSymbols() {

		// link line
        Rave.svg.symbolCreator(LINK_LINE_SYMBOL, new SymbolCreator() {
			public String create(double size) {
				double len = Math.sqrt(size) / 2.0d;
				// For size 16, len is 2.0 and the path is M-2.0,-1.5L2.0,-1.5 2.0,1.5 -2.0,1.5Z, a
				// 4 by 3 rectangle centred on the origin.
				return "M" + (-len) + "," + (-1.5d) + "L" + len + "," + (-1.5d) + " " + len + "," + 1.5d + " " + (-len) + "," + 1.5d + "Z";
			}
		});

        // link dashline
        Rave.svg.symbolCreator(LINK_DASHLINE_SYMBOL, new SymbolCreator() {
			public String create(double size) {
				double len = Math.sqrt(size) / 2.0d;
				// For size 16 this yields M-2.0,0L2.0,0Z, a line of zero height and length 4.
				return "M" + (-len) + "," + 0 + "L" + len + "," + 0 + "Z";
			}
		});
        
	}
	
	@Override
	protected String[] getGroupStructure() {
					
		// Selectors in draw rely on these entries: defs holds the clip, g.content is clipped,
		// g.element-group receives the force component and g.legend nodes hosts the nodes legend.
		return new String[] {
				"defs",
				"g.vizlibrary vizlibrary-network",
				"(",
					"rect.background chart",
					"g.chart",
					"(",
						"g.content",
						"(",
							"rect.background elements",
							"g.elements",
							"(",
								"g.element-group",
							")",
						")",
						"g.legends",
						"(",
							"g.legends-layout",
							"g.legend nodes",
							"g.legend links",
						")",
					")",
				")"
			};
	}
	

}
