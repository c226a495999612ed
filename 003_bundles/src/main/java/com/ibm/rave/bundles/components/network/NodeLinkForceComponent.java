/*
 * Draws a force-directed node-link diagram in which links, nodes and labels are joined to plain
 * data lists and then moved by a force layout. The nodes and links setters and the two force
 * accessor setters map the data at once into ForceNode and ForceLink arrays, which are the objects
 * the layout moves. Other setters only store values that the next execute reads. execute creates
 * the three groups, joins the data by key and fades elements in and out. It then sizes nodes with
 * a linear scale over absolute sizes and starts the layout, whose tick handler rewrites link paths
 * and the node and label transforms from the derived force objects.
 */
package com.ibm.rave.bundles.components.network;

import com.ibm.rave.bundles.components.BundleComponentImpl;
import com.ibm.rave.bundles.utilities.BundleSymbolComponent;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.force.Force;
import com.ibm.rave.core.layout.force.ForceLink;
import com.ibm.rave.core.layout.force.ForceNode;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;

import java.util.List;

public class NodeLinkForceComponent extends BundleComponentImpl<NodeLinkForceComponent> {
	private final static double DEFAULT_SIZE = 64.0;
	public static final double DEFAULT_STROKE_WIDTH = 2;
	
	private static final String LINK_TYPE_LINE = "line";
	private static final String LINK_TYPE_ARC = "arc";
	
	/**
	 * Created once per component and restarted by every execute with the current derived nodes and
	 * links.
	 */
	private final Force _force;
	/**
	 * Maps a link type name to its path function; getLinkPath reads it and falls back to the
	 * straight-line entry.
	 */
	private final OMap<String,ValueFunction<SceneNode,Object>> _linkPathGenerators;
	
	private ArrayEx<Object> _nodes;
	private ArrayEx<Object> _links;
	/**
	 * Kept parallel to _nodes: entry i is the ForceNode built from _nodes entry i, and
	 * _nodeTransform relies on that index match.
	 */
	private ArrayEx<ForceNode> _derivedForceNodes;
	private ArrayEx<ForceLink> _derivedForceLinks;
	private SingleValueFunction<ForceNode, Object> _forceNodeAccessor;
	private SingleValueFunction<ForceLink, Object> _forceLinkAccessor;
	private SingleValueFunction<Object, Object> _nodeSizeAccessor;
	private SingleValueFunction<Object, Object> _nodeLabelAccessor;
	private SingleValueFunction<Object, Object> _linkWeightAccessor;
	private ValueFunction<Object, Object> _nodeKey;
	private ValueFunction<Object, Object> _linkKey;
	private ValueFunction<SceneNode, Object> _nodeColorPalette;
	private ArrayEx<Object> _nodeSizeExtent;
	private String _nodeSymbolType;
	private String _linkType;
	private Object _linkStrokeStyle;
	private double _strokeWidth;
	private Dim _layoutSize;
	private BundleSymbolComponent _symbolComponent;
	private ValueFunction<SceneNode, Object> _nodeTransform;
	private ValueFunction<SceneNode, Object> _linkStrokeDash;
	private OMap<String, Object> _nodeLabelFontStyle;
	
	/**
	 * Default mapping that wraps each node datum in a new ForceNode, so each rebuild drops earlier
	 * ForceNode objects.
	 */
	private static final SingleValueFunction<ForceNode, Object> DEFAULT_FORCE_NODE_ACCESSOR = new SingleValueFunction<ForceNode, Object>() {
		@Override
		public ForceNode getValue(Object data){
			ForceNode n = new ForceNode();
			n.data = data;
			return n;
		}
	};
	
	private static final SingleValueFunction<ForceLink, Object> DEFAULT_FORCE_LINK_ACCESSOR = new SingleValueFunction<ForceLink, Object>() {
		@Override
		public ForceLink getValue(Object data){
			ForceLink l = new ForceLink();
			l.data = data;
			return l;
		}
	};
	
	/**
	 * Returns null for every datum; it is the initial label and link weight accessor.
	 */
	private static final SingleValueFunction<Object, Object> NOOP_ACCESSOR = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data){
			return null;
		}
	};
	
	private static final SingleValueFunction<Object, Object> DEFAULT_SIZE_ACCESSOR = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data){
			return DEFAULT_SIZE;
		}
	};
	
	/**
	 * Used only when linkWeightAccessor is given null, so weights then read as 0 and links are
	 * drawn solid.
	 */
	private static final SingleValueFunction<Object, Object> DEFAULT_LINK_WEIGHT_ACCESSOR = new SingleValueFunction<Object, Object>() {
		@Override
		public Object getValue(Object data){
			return 0;
		}
	};
	
	/**
	 * Keys elements by their position in the data, so without a custom key a reordered list
	 * rebinds existing elements by index.
	 */
	private static final ValueFunction<Object, Object> DEFAULT_KEY = new ValueFunction<Object, Object>(){
		@Override
		@SwiftMethodOverload(skipParameters=1)
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			return index;
		}
	};
	
	public NodeLinkForceComponent(){
		// Captured so the anonymous functions below read the current field values at call time
		// rather than values fixed now.
		final NodeLinkForceComponent self = this;
		_force = Rave.layout.force();
		_linkPathGenerators = buildLinkPathGenerators();
		_nodes = new ArrayEx<Object>();
		_links = new ArrayEx<Object>();
		_derivedForceNodes = new ArrayEx<ForceNode>();
		_derivedForceLinks = new ArrayEx<ForceLink>();
		_forceNodeAccessor = DEFAULT_FORCE_NODE_ACCESSOR;
		_forceLinkAccessor = DEFAULT_FORCE_LINK_ACCESSOR;
		_nodeSizeAccessor = DEFAULT_SIZE_ACCESSOR;
		_nodeLabelAccessor = NOOP_ACCESSOR;
		_linkWeightAccessor = NOOP_ACCESSOR;
		_nodeKey = DEFAULT_KEY;
		_linkKey = DEFAULT_KEY;
		// Range of the node size scale in execute; absolute data sizes are mapped linearly onto
		// 100 to 500.
		_nodeSizeExtent = new ArrayEx<Object>(new Object[]{100.0, 500.0});
		_nodeSymbolType = "circle";
		_linkType = LINK_TYPE_LINE;
		_strokeWidth = DEFAULT_STROKE_WIDTH;
		_layoutSize = new Dim(400, 400);
		_symbolComponent = new BundleSymbolComponent();
		_nodeLabelFontStyle = new OMap<String, Object>();
		_nodeTransform = new ValueFunction<SceneNode, Object>(){
			@Override
			@SwiftMethodOverload(skipParameters=1)
			public Object getValue(SceneNode context, Object data, int index, int groupIndex)
			{
				// Positions are read from the ForceNode that updateForceNodes handed to the layout
				// for this index.
				return "translate(" + self._derivedForceNodes.get(index).x + "," + self._derivedForceNodes.get(index).y + ")";
			}
		};
		// Gives the stroke-dasharray of a link from its weight, which execute applies to new and
		// existing paths.
		_linkStrokeDash = new ValueFunction<SceneNode, Object>(){
			@Override
			public Object getValue(SceneNode context, Object data, int index, int groupIndex)
			{
				if (data == null)
				{
					return null;
				}
				// Negative weights are drawn dashed
				double weight = ObjectConverter.toDouble(self._linkWeightAccessor.getValue(data));
				if (weight < 0)
					return "3, 5";
				else
					return null;
			}
		};
	}
	
	@Override
	public String type() {
		return "NodeLinkComponent";
	}

	@Override
	protected void execute(Selector container)
	{
		// Shared by the scale, symbol and tick callbacks so that they see the component's
		// accessors.
		final NodeLinkForceComponent self = this;

		// Domain is the min and max of absolute sizes over all nodes, for example sizes 10 and -30
		// give domain [10,30], so with the default range a size of 20 maps to 300 and -30 maps to
		// 500.
		final LinearScale nodeSize = Rave.scale.linear()
			.domain(Rave.extent(_nodes.toArray(), new ValueFunction<Object[], Object>(){
				@Override
				@SwiftMethodOverload(skipParameters=1)
				public Object getValue(Object[] context, Object data, int index, int groupIndex)
				{
					double rawSize = ((Number)self._nodeSizeAccessor.getValue(data)).doubleValue();
					return Math.abs(rawSize);//Do not depend on the sign of size for sizing
				}
			}))
			.range(_nodeSizeExtent);

		// A one-element data array makes enter append the group only on the first execute; later
		// calls reuse the existing group.
		Selector linksGroup = container.selectAll(".links").data(new Object[]{0});
		linksGroup.enter().append("g").classed("links", true);

		Selector nodesGroup = container.selectAll(".nodes").data(new Object[]{0});
		nodesGroup.enter().append("g").classed("nodes", true);

		Selector labelsGroup = container.selectAll(".labels").data(new Object[]{0});
		labelsGroup.enter().append("g").classed("labels", true);

		// Joins link data by _linkKey; new paths start at opacity 0 and get their first path from
		// the current positions.
		final Selector links = linksGroup.selectAll(".element-shape.link").data(_links, _linkKey);
		links.enter().append("path")
			.classed("element-shape", true)
			.classed("link", true)
			.attr("d", getLinkPath(_linkType))
			.style("opacity", 0)
			.style("fill", "transparent")
			.style("stroke", _linkStrokeStyle)
			.style("stroke-dasharray", _linkStrokeDash);

		// Removed links fade out before removal instead of disappearing at once.
		Rave.transition((Selection)links.exit())
			.style("opacity", 0)
			.remove();

		// Re-applies dashing and stroke on existing and entered links so changed weights and
		// stroke styles take effect, fading new ones to full opacity.
		Rave.transition((Selection)links.style("stroke-dasharray", _linkStrokeDash))
			.style("opacity", 1)
			.style("stroke", _linkStrokeStyle);

		// Each node is a group whose transform positions it; the symbol is drawn inside it by the
		// symbol component.
		final Selector nodes = nodesGroup.selectAll(".element-shape.node").data(_nodes, _nodeKey);
		nodes.enter().append("g")
			.classed("element-shape", true)
			.classed("node", true)
			.attr("transform", _nodeTransform)
			.style("opacity", 0);

		Rave.transition((Selection)nodes.exit())
			.style("opacity", 0)
			.remove();

		// The symbol component is reconfigured on every execute, so its symbol type, stroke width,
		// fill test, colour and size follow the current settings.
		nodes.call(
			_symbolComponent
				.symbolType(_nodeSymbolType)
				.strokeWidth(_strokeWidth)
				.useFill(new ValueFunction<Object, Object>(){
					@Override
					@SwiftMethodOverload(skipParameters=1)
					public Object getValue(Object context, Object data, int index, int groupIndex){
						// A positive size draws a filled symbol, while zero or a negative size
						// draws an outline only.
						return ((Number)self._nodeSizeAccessor.getValue(data)).doubleValue() > 0;//Stroke only used if size is negative
					}
				})
				.color(_nodeColorPalette)
				.size(new ValueFunction<Object, Object>(){
					@Override
					@SwiftMethodOverload(skipParameters=1)
					public Object getValue(Object context, Object data, int index, int groupIndex){
						// Uses the absolute size so that a negative size gives the same area as
						// its positive value.
						return nodeSize.getValue(context, Math.abs(((Number)self._nodeSizeAccessor.getValue(data)).doubleValue()), index, groupIndex);
					}
				}));

		Rave.transition((Selection)nodes).style("opacity", 1);

		// Applied to the label selection after the text is set, so it sees the final label
		// strings.
		FontChecker fontChecker = (FontChecker)Rave.capabilities.extension("fontchecker");

		// Labels are joined to the same node data and key as the nodes, so label i follows node i
		// in the tick handler.
		final Selector labels = labelsGroup.selectAll(".element-label").data(_nodes, _nodeKey);

		labels.enter().append("text")
			.classed("element-label", true)
			.attr("dy", ".3em")
			.style("opacity", 0);

		Rave.transition((Selection)labels.exit())
			.style("opacity", 0)
			.remove();

		labels.text(new ValueFunction<SceneNode,Object>(){
				@Override
				@SwiftMethodOverload(skipParameters=1)
				public Object getValue(SceneNode context, Object data, int index, int groupIndex)
				{
					return self._nodeLabelAccessor.getValue(data);
				}
			})
			.call(fontChecker);

		Rave.transition((Selection)labels).style("opacity", 1);

		// Skipped when parsing left no style map, so labels keep their inherited font.
		if (this._nodeLabelFontStyle != null)
		{
			labels.style(this._nodeLabelFontStyle);
		}

		// Charge -300 pushes nodes apart, linkDistance 40 sets the preferred link length and
		// friction 0.8 damps motion; links are passed as an array built from the derived list.
		_force.nodes(_derivedForceNodes)
			.links(_derivedForceLinks.<ForceLink>toArray(new ForceLink[_derivedForceLinks.size()]))
			.size(_layoutSize)
			.charge(-300)
			.linkDistance(40)
			.friction(0.8)
			.on("tick", new RunFunction<Force.EventObject>() {
				@Override
				public Object run(Force.EventObject context, Object... args) {
					// Runs on every layout step, recomputing each path from the moved endpoints
					// with the current link type.
					links.attr("d", self.getLinkPath(self._linkType)
							);

					nodes.attr("transform", self._nodeTransform);
					labels.attr("transform", self._nodeTransform);
					return null;
				}
			}).start();
	}
	
	/**
	 * Rebuilds the derived force nodes at once, so a later forceNodeAccessor call is needed only
	 * to change how they are built.
	 */
	public NodeLinkForceComponent nodes(List<? extends Object> nodes) {
		_nodes = ObjectConverter.listToArray((List<Object>) nodes);
		updateForceNodes();
		return this;
	}
	
	public ArrayEx<Object> nodes() {
		return _nodes;
	}
	
	/**
	 * Rebuilds the derived force links from the new data with the current link accessor.
	 */
	public NodeLinkForceComponent links(List<? extends Object> links) {
		_links = ObjectConverter.listToArray((List<Object>) links);
		updateForceLinks();
		return this;
	}
	
	public ArrayEx<Object> links() {
		return _links;
	}
	
	
	/**
	 * Stored without a null fallback, unlike the size and label accessors, and applied at once to
	 * the current nodes.
	 */
	public NodeLinkForceComponent forceNodeAccessor(SingleValueFunction<ForceNode, Object> accessor){
		_forceNodeAccessor = accessor;
		updateForceNodes();
		return this;
	}
	
	/**
	 * Also used by the path functions, which call it for each datum to find the link's source and
	 * target positions.
	 */
	public NodeLinkForceComponent forceLinkAccessor(SingleValueFunction<ForceLink, Object> accessor){
		_forceLinkAccessor = accessor;
		updateForceLinks();
		return this;
	}
	
	public NodeLinkForceComponent nodeSizeAccessor(SingleValueFunction<Object, Object> accessor) {
		// null restores the constant default size of 64 for every node.
		_nodeSizeAccessor = accessor != null ? accessor : DEFAULT_SIZE_ACCESSOR;
		return this;
	}
	
	public NodeLinkForceComponent nodeLabelAccessor(SingleValueFunction<Object, Object> accessor) {
		_nodeLabelAccessor = accessor != null ? accessor : NOOP_ACCESSOR;
		return this;
	}
	
	public NodeLinkForceComponent nodeLabelFont(String labelFont)
	{
		// Parses a CSS font shorthand into a style map that execute applies to every label.
		this._nodeLabelFontStyle = FontPropertyParser.parseCSSFont(labelFont);
		return this;
	}

	public NodeLinkForceComponent linkWeightAccessor(SingleValueFunction<Object, Object> accessor){
		_linkWeightAccessor = accessor != null ? accessor : DEFAULT_LINK_WEIGHT_ACCESSOR;
		return this;
	}
	
	/**
	 * Passed to the layout as its size on the next execute.
	 */
	public NodeLinkForceComponent layoutSize(Dim size) {
		_layoutSize = size;
		return this;
	}

	/**
	 * Passed unchanged to the symbol component as its colour function.
	 */
	public NodeLinkForceComponent nodeColorAccessor(ValueFunction<SceneNode, Object> palette) {
		_nodeColorPalette = palette;
		return this;
	}
	
	public NodeLinkForceComponent keyNodes(ValueFunction<Object, Object> key) {
		_nodeKey = key;
		return this;
	}

	public NodeLinkForceComponent keyLinks(ValueFunction<Object, Object> key) {
		_linkKey = key;
		return this;
	}
	
	/**
	 * @param extent [minSize, maxSize]
	 */
	public NodeLinkForceComponent nodeSizeExtent(ArrayEx<Object> extent) {
		_nodeSizeExtent = extent;
		return this;
	}

	public NodeLinkForceComponent nodeSymbolType(String type) {
		_nodeSymbolType = type;
		return this;
	}
	
	public NodeLinkForceComponent linkStyleStroke(Object strokeStyle) {
		_linkStrokeStyle = strokeStyle;
		return this;
	}

	public NodeLinkForceComponent strokeWidth(double strokeWidth) {
		_strokeWidth = strokeWidth;
		return this;
	}
	
	
	/**
	 * Names an entry of _linkPathGenerators; an unknown name draws straight lines.
	 */
	public NodeLinkForceComponent linkType(String type) {
		_linkType = type;
		return this;
	}
	
	
	
	private void updateForceNodes(){
		final NodeLinkForceComponent self = this;
		// One ForceNode per datum, in the same order, which is the index match _nodeTransform
		// depends on.
		_derivedForceNodes = _nodes.map(new ArrayEx.ArrayValueFunction<Object, ForceNode>(){
			@Override
			public ForceNode getValue(Object currentValue, int index, ArrayEx<Object> array) {
				return self._forceNodeAccessor.getValue(currentValue);
			}
		});
	}
	
	private void updateForceLinks(){
		final NodeLinkForceComponent self = this;
		_derivedForceLinks = _links.map(new ArrayEx.ArrayValueFunction<Object, ForceLink>(){
			@Override
			public ForceLink getValue(Object currentValue, int index, ArrayEx<Object> array) {
				return self._forceLinkAccessor.getValue(currentValue);
			}
		});
	}
	
	/**
	 * Called on link entry and on each tick, so a changed link type shows on the next tick of a
	 * running layout.
	 */
	private ValueFunction<SceneNode,Object> getLinkPath(String linkStyleName){
		ValueFunction<SceneNode,Object> f = _linkPathGenerators.get(linkStyleName);
		if (f == null){
			f = _linkPathGenerators.get(LINK_TYPE_LINE);
		}
		return f;
	}
	
	private OMap<String,ValueFunction<SceneNode,Object>> buildLinkPathGenerators(){
		final NodeLinkForceComponent self = this;
		OMap<String,ValueFunction<SceneNode,Object>> generators = new OMap<String,ValueFunction<SceneNode,Object>>();
		generators.put(LINK_TYPE_LINE, new ValueFunction<SceneNode,Object>(){
			@Override
			@SwiftMethodOverload(skipParameters=1)
			public Object getValue(SceneNode context, Object data, int index, int groupIndex)
			{
				if (data == null)
				{
					return null;
				}
				
				// Each coordinate makes its own accessor call, so positions come from the source
				// and target of whatever ForceLink the accessor returns for this datum.
				double x1 = self._forceLinkAccessor.getValue(data).source.x,
						y1 = self._forceLinkAccessor.getValue(data).source.y,
						x2 = self._forceLinkAccessor.getValue(data).target.x,
						y2 = self._forceLinkAccessor.getValue(data).target.y;
				// For example source (0,0) and target (30,40) give "M0.0,0.0L30.0,40.0", because
				// doubles concatenate with a decimal part.
				return "M" + x1 + "," + y1 + "L" + x2 + "," + y2;
			}
		});
		
		generators.put(LINK_TYPE_ARC, new ValueFunction<SceneNode,Object>(){
			@Override
			@SwiftMethodOverload(skipParameters=1)
			public Object getValue(SceneNode context, Object data, int index, int groupIndex)
			{
				if (data == null)
				{
					return null;
				}
				
				double x1 = self._forceLinkAccessor.getValue(data).source.x,
						y1 = self._forceLinkAccessor.getValue(data).source.y,
						x2 = self._forceLinkAccessor.getValue(data).target.x,
						y2 = self._forceLinkAccessor.getValue(data).target.y,
						dx = x2 - x1,
						dy = y2 - y1,
						dr = Math.sqrt(dx * dx + dy * dy);
				// The arc radius equals the distance between the endpoints with sweep flag 1, for
				// example (0,0) to (30,40) gives dr 50 and "M0.0,0.0A50.0,50.0 0 0,1 30.0,40.0",
				// so links A to B and B to A curve to opposite sides.
				return "M" + x1 + "," + y1 + "A" + dr + "," + dr + " 0 0,1 " + x2 + "," + y2;
			}
		});
		
		return generators;
	}
}
