/*
 * Renders hierarchical data as a treemap with a legend and a breadcrumb trail, and lets the user
 * drill into a branch and climb back out. setup creates the components and wires the actions: a
 * delayed single-click toggles selection, a double-click drills down, and a breadcrumb click
 * drills back up. draw rebuilds the hierarchy on a full update, recomputes the layout when sizes
 * change, then hands node datums and label data to the treemap and breadcrumb components. Drilling
 * rescales every mapped node's coordinates in place so the target fills the chart area. Drill
 * state and breadcrumb labels are shared fields that the actions and draw keep in step, and setup
 * must run before draw because draw uses the breadcrumb list it creates.
 */
package com.ibm.rave.bundles.treemapBundle;

import com.ibm.rave.bundles.components.BreadcrumbComponentImpl;
import com.ibm.rave.bundles.components.ChartLayoutComponentImpl;
import com.ibm.rave.bundles.components.TreemapComponentImpl;
import com.ibm.rave.bundles.data.HierarchyBundleDatum;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.hierarchy.HierarchyNode;
import com.ibm.rave.core.layout.treemap.Treemap;
import com.ibm.rave.core.layout.treemap.TreemapNode;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.framework.internal.HierarchyUtility;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * Bundle view that owns the treemap and breadcrumb components and keeps the drill state between
 * draws.
 */
public class TreemapView extends BundleView {

	private TreemapComponentImpl _treemapComponent;
	private BreadcrumbComponentImpl _breadcrumbComponent;

	/**
	 * Element area from the layout, reduced by the breadcrumb strip when breadcrumbs are shown;
	 * drilling and label bounds checks measure against it.
	 */
	private RectStruct chartRect;
	private RectStruct legendRect;
	/**
	 * Strip 15 px high laid across the top of the element area, before the chart area is moved
	 * below it.
	 */
	private RectStruct breadcrumbRect;

	/**
	 * Hierarchy built from the data set on a full update; its root is the parent passed to the
	 * treemap layout.
	 */
	private HierarchyUtility.HUResult _hierarchyData;
	/**
	 * One datum wrapper per node returned by the treemap layout, or null when the root has no
	 * children; drawDrilledTreemap overwrites their coordinates in place.
	 */
	private ArrayEx<HierarchyBundleDatum<TreemapNode>> _mappedNodes;
	/**
	 * Subset of the mapped datums that get a text label, chosen by getLabelData.
	 */
	private ArrayEx<Object> _labelNodes;
	/**
	 * Label level used by the previous draw, so label data is rebuilt only when the level changes.
	 */
	private int _previousLabelLevel;

	/**
	 * Running counter that setIndex hands out as each node's number.
	 */
	private int _index;
	/**
	 * Greatest depth among mapped nodes, used in the depth-based stroke width.
	 */
	private int _maxLevel;
	/**
	 * Depth of the current drill target; 0 means the full tree is shown.
	 */
	private int currentDrillLevel;

	/**
	 * Node that currently fills the chart area, or null when not drilled.
	 */
	private TreemapNode drillTargetNode;
	/**
	 * True while a single click is waiting on its 300 ms timer; handle is that timer.
	 */
	private boolean clicked = false;
	private Object handle;
	/**
	 * Breadcrumb entries, labels alternating with ">" separators, so the label for drill level k
	 * sits at index 2k.
	 */
	private ArrayEx<String> _breadcrumbData;

	private int _borderWidth;
	private static String SHOW_BREADCRUMB = "breadcrumbDisplay";

	@InlineStringConstant private static final String DATASET_DATA = "data";
	@InlineStringConstant private static final String DATASLOT_SIZE = "size";
	@InlineStringConstant private static final String DATASLOT_COLOR = "color";
	@InlineStringConstant private static final String DATASLOT_LABEL = "label";
	@InlineStringConstant private static final String DATASLOT_CHILDREN = "children";
	@InlineStringConstant private static final String DATASLOT_KEY = "key";
	@InlineStringConstant private static final String ITEM_LABEL_PROPERTY_ID = "itemLabel";
	@InlineStringConstant private static final String LEAD_LABEL_DISPLAY = "leadLabel.display";
	@InlineStringConstant private static final String LABELSTYLE_FONT = "labelstyle.font";
	@InlineStringConstant private static final String SIZE_OR_COUNT_PROPERTY_ID = "sizeOrCount";
	@InlineStringConstant private static final String MODE_ID = "mode";
	@InlineStringConstant private static final String ITEM_COLOR_ID = "itemColor";
	private static final String COLOR = "color";


	/**
	 * The layout component is set here so it exists before the base setup and draw use it.
	 */
	public TreemapView(BundleContext context) {
		super(context);
		_layoutComponent = new ChartLayoutComponentImpl();
	}

	protected boolean isZoomSupported() {
		return false;
	}

	/**
	 * Creates the components, resets the breadcrumb list and drill level, then registers the
	 * selection, drill-down and breadcrumb actions on the context.
	 */
	public void setup() {
		super.setup();
		_treemapComponent = new TreemapComponentImpl();
		_breadcrumbComponent = new BreadcrumbComponentImpl();
		_breadcrumbData = new ArrayEx<String>();
		currentDrillLevel = 0;

		// Default actions target the treemap cells, which carry the "rect" class.
		BundleUtils.setupDefaultActions(context, ".rect", null);

		final TreemapView self = this;

		context.actions.action("toggleSelect").setOperation(OperationsUtil.toggleSelection(null));

		final ActionImpl toggleSelectionAction = (ActionImpl) context.actions.action("toggleSelect");
		// A single click toggles the selection after a short delay unless a second click cancels it
		final SelectorEventListener<Event> toggleSelectionListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(final SceneNode sceneNode, final Object data, final int index, final int groupIndex, final Event event) {
				// The style is built now, with full opacity added, and is applied later when the
				// timer fires.
				final OMap<String, Object> primaryStyle = self.getNodeStyle((HierarchyBundleDatum<TreemapNode>) data);
				primaryStyle.put("opacity", 1.0);
				final SceneNode selected = sceneNode;
				// A second click or touch arriving before the 300 ms timer fires cancels the
				// pending toggle and resets the flag, so a double-click drills down without also
				// changing selection.
				if (self.clicked) {
					self.clicked = false;
					EventQueue.clearTimeout(self.handle);
				} else {
					self.clicked = true;
					self.handle = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable() {
						@Override
						public void run() {
							self.clicked = false;
							// Passes the clicked node, all cells, the computed style and null as
							// the action's four arguments.
							toggleSelectionAction.call(new Object[] { Rave.select(selected), self.context.node.selectAll(".rect"), primaryStyle, null });
						}
					}, 300);
				}
			}
		};

		toggleSelectionAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				// The same listener handles click and touchstart, so both share the one
				// pending-click flag.
				self.context.node.selectAll(".rect").on("click.default", toggleSelectionListener).on("touchstart.default", toggleSelectionListener);
			}
		});

		// The drill-down operation expects the cell's datum as its first argument.
		final ActionImpl drillDownAction = (ActionImpl) (Object) self.context.actions.action("drillDown").setOperation(new ActionOperation() {
			@Override
			public void call(final Object... args) {
				self.drillIntoChildren(args[0]);
			}
		});

		drillDownAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				self.context.node.selectAll(".rect").on("dblclick.default",
						new SelectorEventListener<Event>() {
							@Override
							public void onEvent(final SceneNode sceneNode, final Object data, final int index, final int groupIndex, final Event event) {
								drillDownAction.call(new Object[] { data });
							}
						});
			}
		});

		drillDownAction.setUnbindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				// Passing null as the listener removes the double-click handler.
				self.context.node.selectAll(".rect").on("dblclick.default",null);
			}
		});

		// Breadcrumb default actions target the ".indicator" elements.
		BundleUtils.setupBreadcrumbDefaultActions(context, ".indicator");

		final ActionImpl breadcrumbSelectAction = (ActionImpl) self.context.actions.action("breadcrumbSelect");
		breadcrumbSelectAction.setOperation(new ActionOperation() {
			@Override
			public void call(final Object... args) {
				self.breadcrumbSelect(args[0]);
			}
		});
	}

	/**
	 * Finds the first breadcrumb entry equal to the clicked title; halving its index gives the
	 * drill level. Example: entries Root, >, A, >, B; clicking "A" gives index 2, level 1, and the
	 * list is cut to three entries. A title not found leaves index 0 and so targets level 0.
	 */
	private void breadcrumbSelect(final Object data) {
		final String title = ObjectConverter.asString(data);
		int index = 0;
		for (int i = 0; i < _breadcrumbData.size(); i++) {
			if (title.equals(_breadcrumbData.get(i))) {
				index = i;
				break;
			}
		}
		// Clicking the label of the level already shown does nothing.
		if (currentDrillLevel != index / 2) {
			currentDrillLevel = index / 2;
			// Climbs from the current target to its ancestor at the chosen level; level 0 yields
			// the depth-0 node, which is then scaled back to fill the chart.
			drillTargetNode = getParentAtLevel(drillTargetNode, currentDrillLevel);
			if (drillTargetNode != null) {
				drawDrilledTreemap();
				// Keeps entries up to and including the clicked label, and never fewer than one.
				_breadcrumbData.setLength(Math.max(1, index + 1));
				context.node.selectAll("g.breadcrumb").call(_breadcrumbComponent);
				// Bindings are applied again after the components render.
				context.actions.applyBindings();
			}
		}
	}

	/**
	 * Drills one level below the current target, toward the double-clicked node. Example: at level
	 * 0, double-clicking a leaf at depth 3 targets its depth-1 ancestor. A node at or above the
	 * current level gives null, and a target without children is ignored, so leaves never fill the
	 * chart.
	 */
	private void drillIntoChildren(final Object data) {
		drillTargetNode = getParentAtLevel((TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode, currentDrillLevel + 1);
		if (drillTargetNode != null && drillTargetNode.children != null) {
			currentDrillLevel++;
			drawDrilledTreemap();
			// Separator then label are appended together so labels stay on even indexes, which
			// breadcrumbSelect depends on.
			_breadcrumbData.add(">");
			_breadcrumbData.add(getBreadscrumLabel(drillTargetNode));
			context.node.selectAll("g.breadcrumb").call(_breadcrumbComponent);
			context.actions.applyBindings();
		}
	}

	/**
	 * Maps every node through the transform that puts the target at the origin with the chart's
	 * width and height. Coordinates are already in the previous drill's space, so transforms
	 * compose. Example: chart width 400, target x=100, dx=50 gives scale 8; a child at x=125,
	 * dx=25 becomes x=200, dx=200.
	 */
	private void drawDrilledTreemap() {
		final double[] drillScales = new double[2];
		final double[] drillTranslate = new double[2];
		drillScales[0] = chartRect.width / drillTargetNode.dx;
		drillScales[1] = chartRect.height / drillTargetNode.dy;
		drillTranslate[0] = drillTargetNode.x;
		drillTranslate[1] = drillTargetNode.y;

		for (final Object o : _mappedNodes) {
			final TreemapNode d = (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) o)._hierarchyNode;
			d.x = (d.x - drillTranslate[0]) * drillScales[0];
			d.y = (d.y - drillTranslate[1]) * drillScales[1];
			d.dx *= drillScales[0];
			d.dy *= drillScales[1];
		}

		// Label data is rebuilt after rescaling because outsideBounds reads the new coordinates;
		// the level is at least one below the target so its children get labels.
		final int labelLevel = getIntProperty(ITEM_LABEL_PROPERTY_ID);
		_labelNodes = getLabelData(Math.max(labelLevel, currentDrillLevel + 1));
		_treemapComponent.labelData(_labelNodes);

		final String effect = getStringProperty("effect.name");
		final int duration = getEffectDuration(effect);

		this.context.node.selectAll("g.element-group").transition().duration(duration).call(_treemapComponent);
	}

	/**
	 * Uses the label slot value when there is one, otherwise "Level" plus depth plus one, so a
	 * depth-1 node reads "Level2".
	 */
	private String getBreadscrumLabel(final TreemapNode node) {
		final DataSet dataSet = dataModel.dataset(DATASET_DATA);
		final SingleValueFunction<Object, Object> labelAccessor = accessorOf(dataSet.slot(DATASLOT_LABEL).entry());
		final String result = labelAccessor == null ? null : ObjectConverter.asString(labelAccessor.getValue(node.data));
		return result != null ? result : "Level" + (node.depth + 1);
	}

	/**
	 * Walks up parent links until the depth matches; returns null when the node is already
	 * shallower than the level. The node must not be null since its depth is read first.
	 */
	private TreemapNode getParentAtLevel(final TreemapNode node, final int level) {
		if (node.depth == level) {
			return node;
		}
		if (node.depth < level) {
			return null;
		}
		return getParentAtLevel((TreemapNode) node.parent, level);
	}

	/**
	 * Renders according to updateType: 0 rebuilds the hierarchy and resets drilling, values up to
	 * 1 also redo layout and treemap geometry, and larger values reuse both.
	 */
	@Override
	public void draw() {
		// Skips drawing entirely when the pending update requires nothing.
		if (isUpdateNothing()) {
			return;
		}

		super.preDraw("g.vizlibrary-treemap");

		if (!validateDataModel("g.element-group")) {
			return;
		}

		final String effect = getStringProperty("effect.name");
		final int duration = this.getEffectDuration(effect);
		final boolean doTransition = (duration != 0);
		String legendPosition = this.getLegendPosition();
		final boolean showLegend = this.isShowLegend();
		final Palette colorPalette = this.getDynamicPalette();

		final DataSet dataSet = dataModel.dataset(DATASET_DATA);
		final DataSlotEntry sizeDataSlotEntry = dataSet.slot(DATASLOT_SIZE).entry();

		// A full update clears selection, builds fresh nodes with index support, numbers them, and
		// drops any drill state and breadcrumbs from the previous data.
		if (updateType == 0) {
			context.actions.action("deselectAll").call(new Object[] { context.node.selectAll(".rect") });
			final HierarchyUtility<TreemapNode> builder = new HierarchyUtility<TreemapNode>(new HierarchyUtility.HUFactory<TreemapNode>() {
				@Override
				public TreemapNode make() {
					return new IndexedTreemapNode();
				}
			});
			_hierarchyData = ((HierarchyUtility) builder).buildHierarchy(dataSet.data(), accessorOf(dataSet.slot(DATASLOT_CHILDREN).entry()), accessorOf(sizeDataSlotEntry), 0.0);
			_index = 0;
			// Numbering starts at the root's children, so the root keeps its default index and the
			// first child gets 0.
			setIndex(((TreemapNode) _hierarchyData._root).children);

			currentDrillLevel = 0;
			drillTargetNode = null;
			_breadcrumbData.clear();

			if (((TreemapNode) _hierarchyData._root).children != null) {
				// The breadcrumb starts with the label of the first built node, and only when the
				// root has children.
				_breadcrumbData.add(getBreadscrumLabel((TreemapNode) _hierarchyData._nodes.get(0)));
			}
		}

		final String colorField = getStringProperty(ITEM_COLOR_ID);
		// The value "color" colors by the color slot; any other value reads the label slot and
		// colorAccessor parses a level from the characters after the fifth, so a non-numeric tail
		// throws NumberFormatException.
		final String colorSlot = COLOR.equals(colorField) ? COLOR : DATASLOT_LABEL;
		final DataSlotEntry colorDataAccessor = dataSet.slot(colorSlot).entry();

		colorPalette.setNullColor(ObjectConverter.asString(context.getPropertyValue("color.null")));

		// Showing or hiding the legend changes how space is divided, so the update is raised to at
		// least a layout pass.
		final boolean legendVisibilityChanged = _legends.anyVisible() != showLegend;
		if (legendVisibilityChanged) {
			updateType = Math.min(updateType, 1);
		}
		_legends.visible(showLegend).position(legendPosition).transition(doTransition, duration).setPreExecute(context.getPreExecute()).selector(0, context.node.selectAll("g.legend"))
				.palette(0, colorPalette).shape(0, "square").title(0, context.getDataSlotLabel("legend.title", colorDataAccessor))
				.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill"))).titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
				.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily"))).setDataSlot(0, colorDataAccessor);

		List<Object> domain = null;
		// When the slot supplies no domain, one is derived from the raw hierarchy nodes with the
		// level-aware accessor, as numeric or string values.
		if (colorDataAccessor != null) {
			domain = colorDataAccessor.domain();
			if (domain == null) {
				final String dataType = colorDataAccessor.type();
				if ("numeric".equals(dataType)) {
					domain = ScaleManager.ordinalDomainWithValueFunction(_hierarchyData._nodes, "numeric", colorAccessor(colorField, (SingleValueFunction<Object, Object>) colorDataAccessor, false),
							true);
				} else {
					domain = ScaleManager.ordinalDomainWithValueFunction(_hierarchyData._nodes, "string", colorAccessor(colorField, (SingleValueFunction<Object, Object>) colorDataAccessor, false),
							false);
				}
			}
		}
		colorPalette.setData(domain, dataSet, colorSlot);
		// The palette gets the datum-based variant because it is applied to wrapped datums, while
		// the domain above was computed over bare nodes.
		colorPalette.setAccessor(colorAccessor(colorField, (SingleValueFunction<Object, Object>) colorDataAccessor, true));

		// Set up layout
		if (updateType <= 1) {
			this.prepareLayoutComponent();
			this.prepareLayoutSizables(this._layoutComponent, false, false, false, false, _legends.anyVisible());
			_legends.preLayout(_layoutComponent);
			_layoutComponent.layout();
			legendPosition = _layoutComponent.legendPosition();
			_legends.position(legendPosition);
			chartRect = _layoutComponent.elementRect();
			legendRect = _layoutComponent.legendRect();
			final boolean showBreadCrumb = ObjectConverter.toBoolean(context.getPropertyValue(SHOW_BREADCRUMB));
			// When breadcrumbs show, the chart moves down by the 15 px strip plus a 16 px gap;
			// example: y=0, height 400 becomes y=31, height 369.
			breadcrumbRect = new RectStruct(chartRect.x, chartRect.y, chartRect.width, 15.0);
			if (showBreadCrumb) {
				chartRect.y = chartRect.y + breadcrumbRect.height + 16;
				chartRect.height = chartRect.height - breadcrumbRect.height - 16;
				context.node.select(".indicator").attr("visibility", "visible");
			} else {
				context.node.select(".indicator").attr("visibility", "hidden");
			}
			// Side legends are aligned vertically with the shifted chart area.
			if (legendPosition.equals("left") || legendPosition.equals("right")) {
				legendRect.y = chartRect.y;
				legendRect.height = chartRect.height;
			}
			_legends.rectangle(legendRect);
		}

		_clip.clipRect(chartRect).applyTo(_chart.select(".content")).run((Selection) this.context.node.select("defs").transition().duration(duration));

		final SingleValueFunction<Object, Object> labelAccessor = accessorOf(dataSet.slot(DATASLOT_LABEL).entry());
		// Read before the component takes it, so the first draw already uses the configured width.
		this._borderWidth = CSSConverter.convertCSSSizeToPixelNumber(context.getPropertyValue("border.width"), 100.0, 10.0).intValue();

		// Without a key slot, each cell is keyed by the labels on its path joined from the node
		// upward.
		SingleValueFunction<Object, Object> key = originalDatumAccessor(accessorOf(dataSet.slot(DATASLOT_KEY).entry()));
		if (key == null) {
			key = keyAccessor(labelAccessor);
		}

		((TreemapComponentImpl) _treemapComponent.key(key).bounds(chartRect).sort(getStringProperty("sort")).squareSizeBy(getStringProperty(SIZE_OR_COUNT_PROPERTY_ID)).mode(getStringProperty(MODE_ID)).colorPalette(colorPalette)
				.labelAccessor(labelAccessor(labelAccessor)).labelFormatter(context.getCustomFormatterForElementLabels(dataSet.slot(DATASLOT_LABEL).entry()))
				.labelContrast(getBooleanProperty("contrast.label.color")).labelShadow(getBooleanProperty("label.shadow"))
				.titleAccessor(titleAccessor(labelAccessor, accessorOf(dataSet.slot(DATASLOT_COLOR).entry()))).treemapNodeAccessor(new SingleValueFunction<TreemapNode, Object>() {
					@Override
					public TreemapNode getValue(final Object data) {
						return (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode;
					}
				}).setPreExecute(context.getPreExecute())).sizeAccessor(accessorOf(sizeDataSlotEntry)).borderWidth(_borderWidth)
				.borderColor(ObjectConverter.asString(context.getPropertyValue("border.color"))).itemLabel(getBooleanProperty("labelDisplay")).itemLabelLevel(getIntProperty("itemLabel"))
				.labelFont(ObjectConverter.asString(context.getPropertyValue(LABELSTYLE_FONT))).leadLabel(getBooleanProperty(LEAD_LABEL_DISPLAY));
		// The treemap layout is recomputed from the root and each returned node is wrapped in a
		// fresh datum.
		if (updateType <= 1) {
			final Treemap treemap = _treemapComponent.buildLayout();
			this._mappedNodes = ((TreemapNode) this._hierarchyData._root).children == null ? null
					: treemap.create((TreemapNode) this._hierarchyData._root).map(new ArrayEx.ArrayValueFunction<TreemapNode, HierarchyBundleDatum<TreemapNode>>() {
						@Override
						public HierarchyBundleDatum<TreemapNode> getValue(final TreemapNode currentValue, final int index, final ArrayEx<TreemapNode> array) {
							final HierarchyBundleDatum<TreemapNode> d = new HierarchyBundleDatum<TreemapNode>();
							d._hierarchyNode = currentValue;
							return d;
						}
					});
		}

		// The deepest depth among mapped nodes becomes _maxLevel; with no nodes it stays 0.
		int totalLevels = 0;
		if (_mappedNodes != null) {
			for (final Object o : _mappedNodes) {
				totalLevels = Math.max(totalLevels, ((TreemapNode) ((HierarchyBundleDatum<TreemapNode>) o)._hierarchyNode).depth);
			}
		}
		_maxLevel = totalLevels;

		final TreemapView self = this;
		final ActionImpl unhighlightAction = (ActionImpl) context.actions.action("unhighlight");
		// Moving the pointer off a cell restores its depth-based border through the unhighlight
		// action.
		unhighlightAction.setBindFn(new BundleUtils.BindingOperation() {
			@Override
			public void call() {
				self.context.node.selectAll(".rect").on("mouseout.default", new SelectorEventListener<Event>() {
					@Override
					public void onEvent(final SceneNode sceneNode, final Object data, final int index, final int groupIndex, final Event event) {
						final OMap<String, Object> attributes = self.getNodeStyle((HierarchyBundleDatum<TreemapNode>) data);
						unhighlightAction.call(new Object[] { Rave.select(sceneNode), attributes });
					}
				});
			}
		});

		final ActionImpl deselectAllAction = (ActionImpl) context.actions.action("deselectAll");
		// Clicking or touching the background resets every cell's border, opacity and selected
		// property.
		final SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(final SceneNode sceneNode, final Object data, final int index, final int groupIndex, final Event event) {
				self.context.node.selectAll(".rect").style("stroke-width", new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(final Object sceneContext, final Object data, final int index, final int groupIndex) {
						// Example: _maxLevel 3, depth 1, border 1 gives (3-1)*2+1 = "5px", so
						// outer cells get thicker borders.
						return (self._maxLevel - ((TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode).depth) * 2 + self._borderWidth + "px";
					}
				}).style("stroke", ObjectConverter.asString(self.context.getPropertyValue("border.color"))).style("opacity", Double.valueOf(1.0)).property("selected", null);
			}
		};
		deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".background", new String[] { "click.default", "touchstart.default" }, deselectAllEventListener));

		// Label data
		int labelLevel = getIntProperty(ITEM_LABEL_PROPERTY_ID);

		// The label level cannot exceed the deepest level present.
		if (labelLevel > this._maxLevel) {
			labelLevel = this._maxLevel;
		}

		// While drilled, labels reach at least one level below the target, matching
		// drawDrilledTreemap.
		if (updateType >= 1 && drillTargetNode != null) {
			labelLevel = Math.max(labelLevel, currentDrillLevel + 1);
		}

		// Label data is rebuilt on a full update or when the level changed; otherwise the previous
		// list is kept.
		if (updateType == 0 || labelLevel != this._previousLabelLevel) {
			this._labelNodes = this.getLabelData(labelLevel);
		}
		this._previousLabelLevel = labelLevel;
		this._treemapComponent.data(this._mappedNodes).labelData(this._labelNodes);

		this._treemapComponent.itemLabelLevel(labelLevel);

		((BreadcrumbComponentImpl) _breadcrumbComponent.setPreExecute(context.getPreExecute())).data(_breadcrumbData).bounds(breadcrumbRect);

		setBackgroundProperties(chartRect, duration);

		// After a layout update while drilled, the fresh layout is rescaled to the drill target
		// again; otherwise the whole tree is rendered.
		if (updateType == 1 && drillTargetNode != null) {
			drawDrilledTreemap();
		} else {
			_chart.selectAll("g.element-group").transition().duration(duration).call(_treemapComponent);
		}
		context.node.selectAll("g.breadcrumb").transition().duration(duration).call(_breadcrumbComponent);
		this._legends.draw();
		this.resetUpdate();

		// Cells and legend swatches both get the shared bundle shape class.
		_chart.selectAll(".element-shape").classed("bundle-shape", true);
		_chart.selectAll(".legendShape").classed("bundle-shape", true);
	}

	/**
	 * Numbers nodes depth-first in preorder. Example: children A (with A1, A2) and B get A=0,
	 * A1=1, A2=2, B=3. Every node must be an IndexedTreemapNode, which the factory in draw
	 * ensures.
	 */
	private void setIndex(final ArrayEx<TreemapNode> nodes) {
		if (nodes != null) {
			for (final TreemapNode n : nodes) {
				final IndexedTreemapNode o = (IndexedTreemapNode) n;
				o._index = _index++;
				setIndex(o.children);
			}
		}
	}

	/**
	 * Builds tooltip text: one label line per level from the topmost non-root ancestor down to the
	 * node, then the size and, if present, the color. Example: C under B under A gives
	 * "A\nB\nC\nsize : 10". Missing labels read "(no label)"; no label accessor means null.
	 */
	private final ValueFunction<Object, Object> titleAccessor(final SingleValueFunction<Object, Object> labelAccessor, final SingleValueFunction<Object, Object> colorAccessor) {
		if (labelAccessor == null) {
			return null;
		}
		return new ValueFunction<Object, Object>() {

			@Override
			public Object getValue(final Object context, final Object data, final int index, final int groupIndex) {
				TreemapNode d = (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode;
				String title = "size : " + ObjectConverter.toString(d.value);
				final String color = colorAccessor == null ? null : ObjectConverter.asString(colorAccessor.getValue(d.data));
				if (color != null) {
					title += "\ncolor : " + color;
				}
				while (d.parent != null) {
					String label = ObjectConverter.asString(labelAccessor.getValue(d.data));
					if (label == null) {
						label = "(no label)";
					}
					title = label + "\n" + title;
					d = (TreemapNode) d.parent;
				}
				return title;
			}

		};
	}

	/**
	 * Concatenates labels from the node upward, skipping the root and null labels. Example: C
	 * under B under A gives "CBA"; the root gets an empty string.
	 */
	private final SingleValueFunction<Object, Object> keyAccessor(final SingleValueFunction<Object, Object> labelAccessor) {
		if (labelAccessor == null) {
			return null;
		}
		return new SingleValueFunction<Object, Object>() {

			@Override
			public Object getValue(final Object data) {
				TreemapNode d = (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode;
				String key = "";
				while (d.parent != null) {
					final String label = ObjectConverter.asString(labelAccessor.getValue(d.data));
					if (label != null) {
						key += label;
					}
					d = (TreemapNode) d.parent;
				}
				return key;
			}
		};
	}

	/**
	 * Adapts the slot accessor so the component can call it with a wrapped datum; it reads the
	 * node's own data.
	 */
	private ValueFunction<Object, Object> labelAccessor(final SingleValueFunction<Object, Object> labelAccessor) {
		if (labelAccessor == null) {
			return null;
		}
		return new ValueFunction<Object, Object>() {

			@Override
			public Object getValue(final Object context, final Object data, final int index, final int groupIndex) {
				final TreemapNode d = (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode;
				return labelAccessor.getValue(d.data);
			}
		};
	}

	/**
	 * Selects datums to label: nodes with data that sit at the label level, shallower leaves, and,
	 * with lead labels on, depth-1 nodes plus nodes one level above the label level. Example:
	 * level 3 with lead labels keeps depths 1, 2 and 3 and leaves above 3. Nodes outside the chart
	 * are dropped.
	 */
	private ArrayEx<Object> getLabelData(final int labelLevel) {
		if (_mappedNodes != null) {
			final ArrayEx<Object> result = new ArrayEx<Object>();
			for (final Object o : _mappedNodes) {
				final TreemapNode d = (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) o)._hierarchyNode;
				if (d.data == null) {
					continue;
				}
				if (d.depth == labelLevel || (d.depth < labelLevel && d.children == null)
						|| (getBooleanProperty(LEAD_LABEL_DISPLAY) && (d.depth == 1 || (d.depth == labelLevel - 1 && labelLevel > 1)))) {
					if (!outsideBounds(d)) {
						((ArrayEx<Object>) result).add(o);
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Treats a node as outside when its top-left corner or its bottom-right corner falls more than
	 * 1 px beyond the chart extent under these comparisons; after drilling this removes labels of
	 * cells pushed off the view.
	 */
	private boolean outsideBounds(final TreemapNode node) {
		final double precision = 1;
		final boolean vertex = node.x + chartRect.x < -precision || node.x > chartRect.width + precision || node.y + chartRect.y < -precision || node.y > chartRect.height + precision;
		if (vertex) {
			return true;
		}
		return node.x + chartRect.x + node.dx < -precision || node.x + node.dx > chartRect.width + precision || node.y + chartRect.y + node.dy < -precision
				|| node.y + node.dy > chartRect.height + precision;
	}

	/**
	 * Returns a per-node color value function; sortedData chooses between wrapped datums and bare
	 * nodes as input. Nodes without data always give null.
	 */
	private SingleValueFunction<Object, Object> colorAccessor(final String colorSlot, final SingleValueFunction<Object, Object> colorAccessor, final boolean sortedData) {
		if (colorAccessor == null) {
			return null;
		}
		if (!COLOR.equals(colorSlot)) {
			final int level = Integer.parseInt(colorSlot.substring(5));
			return new SingleValueFunction<Object, Object>() {
				@Override
				public Object getValue(final Object data) {
					final TreemapNode d = sortedData ? (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode : (TreemapNode) data;
					if (d.data == null) {
						return null;
					}
					// In level mode a node at the level, or a shallower leaf, uses its own value;
					// deeper nodes use their ancestor at that level, and shallower inner nodes get
					// null.
					if (d.depth == level || (d.depth < level && d.children == null)) {
						return colorAccessor.getValue(d.data);
					} else if (d.depth > level) {
						final TreemapNode p = findParent(d, level);
						return colorAccessor.getValue(p.data);
					}
					return null;
				}

				private TreemapNode findParent(final TreemapNode d, final int level) {
					if (d.depth == level) {
						return d;
					}
					return findParent((TreemapNode) d.parent, level);
				}
			};
		} else {
			return new SingleValueFunction<Object, Object>() {
				@Override
				public Object getValue(final Object data) {
					final TreemapNode d = sortedData ? (TreemapNode) ((HierarchyBundleDatum<TreemapNode>) data)._hierarchyNode : (TreemapNode) data;
					// In color mode only leaves carry a color value.
					return d.data != null && d.children == null ? colorAccessor.getValue(d.data) : null;
				}
			};
		}
	}

	/**
	 * Label level and lead-label changes while labels are hidden return 4 instead of the base
	 * class's answer.
	 */
	@Override
	protected int requireUpdate(final String property) {
		if ((property.equals(ITEM_LABEL_PROPERTY_ID) || property.equals(LEAD_LABEL_DISPLAY)) && !getBooleanProperty("labelDisplay")) {
			return 4;
		}
		return super.requireUpdate(property);
	}

	/**
	 * Border style for a cell, using the same depth formula as deselection so both restore
	 * identical widths.
	 */
	private OMap<String, Object> getNodeStyle(final HierarchyBundleDatum<TreemapNode> data) {
		final String borderColor = ObjectConverter.asString(context.getPropertyValue("border.color"));
		final String width = (_maxLevel - data._hierarchyNode.depth) * 2 + _borderWidth + "px";
		final OMap<String, Object> attributes = new OMap<String, Object>();
		attributes.put("stroke-width", width);
		attributes.put("stroke", borderColor);
		return attributes;
	}

	/**
	 * Scene skeleton; each "(" ... ")" pair encloses the children of the entry before it, and draw
	 * relies on the defs, breadcrumb, content, element-group and legend groups named here.
	 */
	@Override
	protected String[] getGroupStructure() {
		return new String[] { "defs",
				"g.vizlibrary vizlibrary-treemap",
				"(",
					"rect.background chart",
					"g.breadcrumb",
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
					")",
					"g.legends",
					"(",
						"g.legends-layout",
						"g.legend",
					")",
				")" };
	}
}
