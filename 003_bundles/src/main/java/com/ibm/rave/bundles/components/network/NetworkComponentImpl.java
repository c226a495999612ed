/*
 * Draws a force-directed network chart: circles for nodes sized by the "weight" in each node's
 * JSON data, lines for links styled by each link's data, and text labels showing each node's "id".
 * Callers set nodes, links, chart rectangle, palette and styling through the chained setters, then
 * execute builds the radius scale, configures the force layout, binds data to line, circle and
 * text shapes, runs exit, enter and update, and starts the layout. The radius function created in
 * execute is shared state read by the layout callbacks, label widths and the position clamps, so
 * execute must run before any of them is used. Listeners returned by the getters toggle the
 * selected, dim and highlight classes and draw a translucent outline circle behind the selected
 * node.
 */
package com.ibm.rave.bundles.components.network;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.components.BundleComponentImpl;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.layout.force.Force;
import com.ibm.rave.core.layout.force.ForceLink;
import com.ibm.rave.core.layout.force.ForceNode;
import com.ibm.rave.core.math.Random;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scales.PowScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class NetworkComponentImpl extends BundleComponentImpl<NetworkComponentImpl> {
	private static final String NODE_ID = "id";
	private static final String NODE_WEIGHT = "weight";
	/**
	 * Rebuilt on every execute by configureLayout from the current nodes, links and chart size.
	 */
	private Force _force;
	/**
	 * Each node's data is cast to JSONObject and read for the "id" and "weight" keys.
	 */
	private ArrayEx<ForceNode> _nodes = new ArrayEx<ForceNode>();
	/**
	 * Each link's data is read as its numeric weight.
	 */
	private ArrayEx<ForceLink> _links = new ArrayEx<ForceLink>();
	private RectStruct _chartRect = new RectStruct(0, 0, 0, 0);
	/**
	 * "none" applies positions once when the layout ends and removes exiting shapes at once; any
	 * other value redraws on every tick and animates exits.
	 */
	private String _effect = "none";
	private int _duration;
	private Palette _colorPalette;
	private int _maxBubble;
	private int _minBubble;
	private int _layoutPadding;
	private String _linkColor;

	private String _valueFontColor = null; 
	private String _valueLabelFont = "Ariel";
	private String _fontColor = null; 
	private String _labelFont = "Ariel";
	private boolean _showFontShadow = false;
	private String _valueShadowFontColor = null; 
	protected String _symbolOutLineColor = "";
	/**
	 * Outline circle for the selected node; replaced on each selection and removed on unselect or
	 * re-render.
	 */
	private Selector _selectionShapes;
	/**
	 * Null until execute runs.
	 */
	private ValueFunction<Object, Object> _radiusFunction;

	public NetworkComponentImpl() {

	}

	@Override
	public String type() {
		return "NetworkComponent";
	}

	@Override
	protected void execute(final Selector g) {
		// Maps weight 0..100 onto the bubble range with clamping, e.g. min 5, max 25: weight 50
		// gives radius 15 and weight 150 gives 25.
		final LinearScale nodeSize = Rave.scale.linear()
				.domain(new ArrayEx<Object>(new Object[] { 0, 100 }))
				.range(new ArrayEx<Object>(new Object[] { _minBubble, _maxBubble })).clamp(true);
		_radiusFunction = new ValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object context, Object data, int index,
					int groupIndex) {
				ForceNode node = (ForceNode) data;
				return nodeSize
						.getValue(context, ((JSONObject) node.data).get(NODE_WEIGHT), index,
								groupIndex);
			}
		};
		// Must follow the radius assignment, because the layout's distance and charge callbacks
		// call it.
		configureLayout();
		// All existing lines are dropped, so the link selection below starts empty and every link
		// re-enters.
		g.selectAll("line").remove();
		final Selector linkShapes = createLinkShapes(g);
		final Selector nodeShapes = createNodeShapes(g);
		final Selector labelShapes = createLabelShapes(g);
		createSelectionShapes(g);
		// Exits run before enters so outgoing shapes are detached or fading before new ones are
		// added.
		shapesExit(linkShapes, nodeShapes, labelShapes);
		linkShapesEnter(linkShapes);
		nodeShapesEnter(nodeShapes);
		labelShapesEnter(labelShapes);
		linkShapesUpdate(linkShapes);
		nodeShapesUpdate(nodeShapes);
		labelShapesUpdate(labelShapes);
		final NetworkComponentImpl self = this;
		// Copies current layout coordinates onto lines, circles, labels and the selection outline;
		// circles and labels go through the clamping functions.
		RunFunction<Force.EventObject> drawFunction = new RunFunction<Force.EventObject>() {

			@Override
			public Object run(Force.EventObject context, Object... args) {
				linkShapes.attr("x1", self._x1).attr("y1", self._y1)
						.attr("x2", self._x2).attr("y2", self._y2);
				nodeShapes.attr("cx", self._cx).attr("cy", self._cy);
				labelShapes.attr("x", self._cx).attr("y", self._cy);
				self._selectionShapes.attr("cx", self._cx).attr("cy", self._cy);
				return null;
			}
		};
		if (!"none".equals(_effect)) {
			_force.on("tick", drawFunction).on("end", null);
		} else {
			_force.on("tick", null).on("end", drawFunction);
		}
		// Starts the simulation; drawing happens only through the tick or end handler chosen
		// above.
		_force.start();
	}

	private void shapesExit(Selector linkShapes, Selector nodeShapes,
			Selector labelShapes) {
		// exit selection - shapes that are no longer in the graph
		linkShapes.exit().remove();
		if (!"none".equals(_effect)) {
			final NetworkComponentImpl self = this;
			final Random.Randomizer random = Rave.random.normal();
			// nodes animate outwards on exit
			final ValueFunction<Object, Object> nodeExitXTransition = new ValueFunction<Object, Object>() {

				public Object getValue(Object context, Object data, int index,
						int groupIndex) {

					// Pushes the exiting node well off the chart, e.g. width 400: randX 100 is
					// below 200 so it becomes 100 - 500 = -400, while 300 becomes 800.
					double randX = random.randomize() * self._chartRect.width;
					if (randX < self._chartRect.width / 2.0) {
						randX -= self._chartRect.width + 100;
					} else {
						randX += self._chartRect.width + 100;
					}
					return randX;
				}
			};
			// Same rule on the vertical axis, drawing from the same randomizer as the X function.
			final ValueFunction<Object, Object> nodeExitYTransition = new ValueFunction<Object, Object>() {
				public Object getValue(Object context, Object data, int index,
						int groupIndex) {

					double randY = random.randomize() * self._chartRect.height;
					if (randY < self._chartRect.height / 2.0) {
						randY -= self._chartRect.height + 100;
					} else {
						randY += self._chartRect.height + 100;
					}
					return randY;
				}
			};
			// Circles and labels use the same exit functions, so each label leaves along with its
			// circle.
			nodeShapes.exit().transition("exit").duration(_duration)
					.style("opacity", 0).attr("cx", nodeExitXTransition)
					.attr("cy", nodeExitYTransition).remove();
			labelShapes.exit().transition("exit").duration(_duration)
					.style("opacity", 0).attr("x", nodeExitXTransition)
					.attr("y", nodeExitYTransition).remove();
		} else {
			nodeShapes.exit().remove();
			labelShapes.exit().remove();
		}
	}

	private void linkShapesEnter(Selector linkShapes) {
		// Inserted before the first node circle so links are painted underneath the nodes.
		linkShapes.enter().insert("line", ".node").attr("class", "link");
	}

	private void nodeShapesEnter(Selector nodeShapes) {
		nodeShapes.enter().append("circle").attr("class", "node")
				.attr("stroke", _symbolOutLineColor);
	}

	private void labelShapesEnter(Selector labelShapes) {
		labelShapes.enter().append("text").attr("class", "label");
	}

	private void linkShapesUpdate(Selector linkShapes) {
		// Lowest and highest link weights set the stroke-width scale's domain.
		Double minWeight = ObjectConverter.toDouble(Rave.min(_links
				.map(new ArrayEx.ArrayValueFunction<ForceLink, Object>() {

					@Override
					public Object getValue(ForceLink currentValue, int index,
							ArrayEx<ForceLink> array) {
						return currentValue.data;
					}
				})));
		Double maxWeight = ObjectConverter.toDouble(Rave.max(_links
				.map(new ArrayEx.ArrayValueFunction<ForceLink, Object>() {
					@Override
					public Object getValue(ForceLink currentValue, int index,
							ArrayEx<ForceLink> array) {
						Object weight = (currentValue.data != null ? (Object) currentValue.data
								: null);
						return weight;
					}
				})));
		ArrayEx<Object> domain = new ArrayEx<Object>();
		ArrayEx<Object> range = new ArrayEx<Object>();
		domain.add(minWeight);

		// With a negative minimum the domain gains a middle 0 and the range becomes 3,1,3, so
		// widths shrink toward zero and grow in both directions; e.g. min -2, max 4 gives domain
		// -2,0,4. Otherwise domain min,max maps to widths 1..3.
		if (minWeight < 0) {
			domain.add(0);
			range.add(3);
		}
		domain.add(maxWeight);
		range.add(1);
		range.add(3);
		// Exponent 8 keeps most widths near the low end until a weight nears the extremes.
		final PowScale edgeWidth = Rave.scale.pow().exponent(8).domain(domain)
				.range(range).clamp(true);

		linkShapes.style("stroke", _linkColor).style("stroke-width",
				new ValueFunction<Object, Object>() {

					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						Object weight = ((ForceLink) data).data;
						// Links without data get a fixed width of 2.
						return (weight != null ? edgeWidth.getValue(context,
								weight, index, groupIndex) : 2);
					}
				}).style("stroke-dasharray", new ValueFunction<Object, Object>() {

					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						// Negative weights are drawn dashed; other links get no dash pattern.
						double weight = ObjectConverter.toDouble(((ForceLink) data).data);
						return (weight < 0 ?
								"3, 5" : null);
					}
				});
	}

	private void nodeShapesUpdate(Selector nodeShapes) {
		// The palette is passed as a value function that chooses each node's fill.
		nodeShapes.style("fill", (ValueFunction) _colorPalette)
				.attr("r", _radiusFunction);
	}

	private void labelShapesUpdate(Selector labelShapes) {
		final NetworkComponentImpl self = this;
		FontChecker fontChecker = (FontChecker) Rave.capabilities
				.extension("fontchecker");
		// Labels are centred on the node; width is set to the node diameter.
		labelShapes.style("text-anchor", "middle")
				.style("outline", "#000000 solid thin")
				.style("font-family", _labelFont).style("font-size", "14px")
				.style("font-weight", "300").style("fill", _fontColor)
				.attr("width", new ValueFunction<Object, Object>() {

					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						return ObjectConverter
								.toDouble(self._radiusFunction.getValue(
										context, data, index, groupIndex)) * 2;
					}
				}).text(new ValueFunction<Object, Object>() {

					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {

						return ((JSONObject) ((ForceNode) data).data).get(NODE_ID);
					}
				});
		// The font checker is applied only when that capability extension is present.
		if (fontChecker != null)
			labelShapes.call((RunFunction) fontChecker);
	}

	private Selector createLinkShapes(Selector g) {
		// add the links
		return g.selectAll("line").data(_links.toArray());
	}

	private Selector createNodeShapes(Selector g) {
		// add the nodes
		Selector nodeShapes = g.selectAll(".node").data(_nodes.toArray());
		// Clears interaction classes left from an earlier render on the nodes being reused.
		nodeShapes.classed("selected", false);
		nodeShapes.classed("highlighted", false);
		nodeShapes.classed("dim", false);

		return nodeShapes;

	}

	private Selector createLabelShapes(Selector g) {
		// add the node labels
		Selector labelShapes = g.selectAll("text").data(_nodes.toArray());
		return labelShapes;
	}

	private void createSelectionShapes(Selector g) {

		// Drops the previous outline circle so a stale selection does not survive a re-render.
		if (_selectionShapes != null) {
			_selectionShapes.remove();
		}
		_selectionShapes = g.selectAll(".outlinenode");

	}

	private void configureLayout() {
		final NetworkComponentImpl self = this;
		_force = Rave.layout
				.force()
				.linkDistance(new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						ForceNode source = ((ForceLink) data).source;
						ForceNode target = ((ForceLink) data).target;

						int sourceSize = ObjectConverter
								.toInt(self._radiusFunction.getValue(context,
										source, index, groupIndex));
						int targetSize = ObjectConverter
								.toInt(self._radiusFunction.getValue(context,
										target, index, groupIndex));
						return Math.max(sourceSize, targetSize) * 5;
					}
				})
				.charge(new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object data,
							int index, int groupIndex) {
						return ObjectConverter
								.toInt(self._radiusFunction.getValue(context,
										data, index, groupIndex)) * -50;
					}
				}).size(new Dim(_chartRect.width, _chartRect.height))
				.nodes(_nodes)
				.links(_links.toArray(new ForceLink[_links.size()]));

	}

	/**
	 * Setters replace stored values and return this for chaining; they take effect on the next
	 * execute.
	 */
	public NetworkComponentImpl nodes(List<ForceNode> nodes) {
		_nodes = ObjectConverter.listToArray(nodes);
		return this;
	}

	public NetworkComponentImpl links(List<ForceLink> links) {
		_links = ObjectConverter.listToArray(links);
		return this;
	}

	public NetworkComponentImpl size(RectStruct chartRect) {
		_chartRect = chartRect;
		return this;
	}

	public NetworkComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette;
		return this;
	}

	public NetworkComponentImpl effect(String effect) {
		_effect = effect;
		return this;
	}

	public NetworkComponentImpl bubbleMax(int maxSize) {
		_maxBubble = maxSize;
		return this;
	}

	public NetworkComponentImpl bubbleMin(int minSize) {
		_minBubble = minSize;
		return this;
	}

	public NetworkComponentImpl layoutPadding(int padding) {
		_layoutPadding = padding;
		return this;

	}

	public NetworkComponentImpl linkColor(String linkColor) {
		_linkColor = linkColor;
		return this;
	}

	public NetworkComponentImpl duration(int durationTime) {
		_duration = durationTime;
		return this;
	}

	public NetworkComponentImpl valueFontColor(String color) {
		_valueFontColor = color;
		return this;
	}

	public NetworkComponentImpl fontColor(String color) {
		_fontColor = color;
		return this;
	}

	public NetworkComponentImpl valueShadowFontColor(String color) {
		_valueShadowFontColor = color;
		return this;
	}

	public NetworkComponentImpl showFontShadow(boolean show) {
		_showFontShadow = show;
		return this;
	}

	public NetworkComponentImpl valueLabelFont(String font) {
		_valueLabelFont = font;
		return this;
	}

	public NetworkComponentImpl labelFont(String font) {
		_labelFont = font;
		return this;
	}

	public NetworkComponentImpl symbolOutlineColor(String color) {
		_symbolOutLineColor = color;
		return this;
	}

	/**
	 * Link endpoint readers return the coordinates the layout has written onto the source and
	 * target nodes.
	 */
	private ValueFunction<SceneNode, Number> _x1 = new ValueFunction<SceneNode, Number>() {
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			ForceLink link = (ForceLink) data;
			return link.source.x;
		};
	};

	private ValueFunction<SceneNode, Number> _y1 = new ValueFunction<SceneNode, Number>() {
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			ForceLink link = (ForceLink) data;
			return link.source.y;
		};
	};
	private ValueFunction<SceneNode, Number> _x2 = new ValueFunction<SceneNode, Number>() {
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			ForceLink link = (ForceLink) data;
			return link.target.x;
		};
	};
	private ValueFunction<SceneNode, Number> _y2 = new ValueFunction<SceneNode, Number>() {
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			ForceLink link = (ForceLink) data;
			return link.target.y;
		};
	};

	// keeps the node inside the chart, respecting padding and radius
	private ValueFunction<SceneNode, Number> _cx = new ValueFunction<SceneNode, Number>() {
		// Clamps X to padding + radius through width - padding - radius and writes it back onto
		// the node so the layout continues from the clamped place, e.g. width 500, padding 10,
		// radius 20 allow 30..470, so x 490 becomes 470.
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			double radius = ObjectConverter.toDouble(_radiusFunction.getValue(
					context, data, index, groupIndex));
			double minX = _layoutPadding + radius;
			double maxX = (_chartRect.width - _layoutPadding - radius);
			return ((ForceNode) data).x = Math.max(minX,
					Math.min(maxX, ((ForceNode) data).x));
		};
	};

	/**
	 * Same clamp on Y, using the chart height.
	 */
	private ValueFunction<SceneNode, Number> _cy = new ValueFunction<SceneNode, Number>() {
		public Number getValue(SceneNode context, Object data, int index,
				int groupIndex) {
			double radius = ObjectConverter.toDouble(_radiusFunction.getValue(
					context, data, index, groupIndex));
			double minY = _layoutPadding + radius;
			double maxY = (_chartRect.height - _layoutPadding - radius);
			return ((ForceNode) data).y = Math.max(minY,
					Math.min(maxY, ((ForceNode) data).y));

		};
	};

	/**
	 * Click toggle: a node already selected is unselected; otherwise it becomes the only selected
	 * node and gets an outline.
	 */
	private SelectorEventListener<Event> _selectionEvent = new SelectorEventListener<Event>() {

		@Override
		public void onEvent(SceneNode node, Object data, int index,
				int groupIndex, Event event) {
			if (node.containsClass("selected")) {
				((SelectorEventListener<Event>) NetworkComponentImpl.this
						.getUnSelectEvent()).onEvent(node, data, index,
						groupIndex, event);
			} else {
				// Clears selection from sibling nodes, keeping at most one selected.
				Rave.select(node.getParentNode()).selectAll(".node")
						.classed("selected", false);
				node.removeClass("dim");
				node.addClass("selected");
				_selectionShapes.remove();
				double size = ObjectConverter.toDouble(node.getAttribute("r"));
				// The outline is 20% larger than the node, e.g. r 20 gives 24.
				size = size + (size * 0.2);
				Object[] nodeData = { node.getData() };
				// Binds only the clicked node's datum, inserts the circle before the first node so
				// it sits behind it, and copies the node's fill at 0.3 opacity.
				_selectionShapes = Rave.select(node.getParentNode())
						.selectAll(".outlinenode").data(nodeData).enter()
						.insert("circle", ".node").style("fill-opacity", "0.3")
						.attr("cx", _cx).attr("cy", _cy)
						.attr("r", size)
						.style("fill",
								ObjectConverter.toString(node.getStyle("fill")));
			}
		}
	};

	/**
	 * Clears selected from all sibling nodes and removes the outline; dim classes are left as they
	 * are.
	 */
	private SelectorEventListener<Event> _unselectionEvent = new SelectorEventListener<Event>() {

		@Override
		public void onEvent(SceneNode node, Object data, int index,
				int groupIndex, Event event) {
			Rave.select(node.getParentNode()).selectAll(".node")
					.classed("selected", false);
			_selectionShapes.remove();
		}
	};

	/**
	 * Dims every node, then undims the hovered one so it alone stands out.
	 */
	private SelectorEventListener<Event> _highlightEvent = new SelectorEventListener<Event>() {

		@Override
		public void onEvent(SceneNode node, Object data, int index,
				int groupIndex, Event event) {
			node.addClass("highlight");
			Rave.select(node.getParentNode()).selectAll(".node")
					.classed("dim", true);
			node.removeClass("dim");
		}
	};

	/**
	 * Restores all nodes from dim and removes the highlight class from the hovered node.
	 */
	private SelectorEventListener<Event> _unhighlightEvent = new SelectorEventListener<Event>() {

		@Override
		public void onEvent(SceneNode node, Object data, int index,
				int groupIndex, Event event) {
			node.removeClass("highlight");
			Rave.select(node.getParentNode()).selectAll(".node")
					.classed("dim", false);
		}

	};

	/**
	 * Listeners are created once per component and reused across renders.
	 */
	public SelectorEventListener<Event> getSelectEvent() {
		return _selectionEvent;
	}

	public SelectorEventListener<Event> getUnSelectEvent() {
		return _unselectionEvent;
	}

	public SelectorEventListener<Event> getHightlightEvent() {
		return _highlightEvent;
	}

	public SelectorEventListener<Event> getUnHighlightEvent() {
		return _unhighlightEvent;
	}

}
