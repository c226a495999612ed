/*
 * Renders a chord diagram through a ChordComponentImpl and two legends, using a chord dataset
 * (source, target, their values, optional color) and a group dataset (label, color). setup creates
 * the component and wires four actions: highlight, unhighlight, deselect all and toggle select.
 * Each action gets an operation plus bind and unbind functions for chart selectors and event
 * names. draw rereads the data slots only on a full update and rebuilds the palettes and legend
 * settings. It redoes the layout only when updateType is 0 or 1, then hands accessors, properties,
 * rectangles and data to the component. requireUpdate lets some property changes report 4 instead
 * of deferring to the base class.
 */
package com.ibm.rave.bundles.chordBundle;

import com.ibm.rave.bundles.components.ChordComponentImpl;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.palette.Palette;

import java.util.ArrayList;
import java.util.List;

public class ChordBundleView extends BundleView {
	
	/**
	 * Dataset name for group rows, looked up with dataModel.dataset in draw.
	 */
	private static final String CHORDDIAGRAM_DATA_GROUPS = "group";

	/**
	 * Dataset name for chord rows, whose slots include source, sourceValue, target, targetValue
	 * and color.
	 */
	private static final String CHORDDIAGRAM_DATA_CHORDS = "chord";
	/**
	 * This map is static, so one instance is shared by every view. It holds stroke-width 0px and
	 * opacity 0.8 and is passed to the unhighlight, deselectAll and toggle operations and to the
	 * component.
	 */
	private static final OMap<String, Object> chordsOriginalStyle = initChordsOriginalStyle();
	
	private static OMap<String, Object> initChordsOriginalStyle() {
		// map for unhighlight
		OMap<String, Object> map = new OMap<String, Object>();
		//add stroke 0
		map.put("stroke-width","0px");
		//add opacity
		map.put("opacity", 0.8);
		return map;
	}
	
	/**
	 * This is the group counterpart, with opacity "1" and a null stroke. It is initialised by a
	 * static method declared further down, which is legal because methods exist before static
	 * field initialisers run.
	 */
	private static final OMap<String, Object> groupsOriginalStyle = initGroupsOriginalStyle();
	
	/**
	 * Created in setup and reconfigured on every draw, so draw needs setup to have run first.
	 */
	private ChordComponentImpl _chordComponent = null;

	static final String LEGEND_POSITION = "legend.position";

	// 1st legends
	private static final int CHORDS_LEGEND = 1;
	/**
	 * Legend index 1 is the chords legend, drawn into g.legend1. draw also passes the literal 1
	 * for its fonts, so that literal must stay in step with CHORDS_LEGEND.
	 */
	static final String CHORDS_LEGEND_DISPLAY = "legend.chords.display";
	static final String CHORDS_LEGEND_TITLE = "legend.chords.title";
	static final String CHORDS_LEGEND_TITLESTYLE_FONT = "legend.chords.titlestyle.font";
	static final String CHORDS_LEGEND_TITLESTYLE_FILL = "legend.chords.titlestyle.fill";
	static final String CHORDS_LEGEND_TITLESTYLE_FONTSIZE = "legend.chords.titlestyle.fontsize";
	static final String CHORDS_LEGEND_TITLESTYLE_FONTFAMILY = "legend.chords.titlestyle.fontfamily";
	static final String CHORDS_LEGEND_ENTRYSTYLE_FONT = "legend.chords.entrystyle.font";

	// 2nd legend
	private static final int GROUPS_LEGEND = 0;
	/**
	 * Legend index 0 is the groups legend, drawn into g.legend2. The literal 0 used for its fonts
	 * in draw must match GROUPS_LEGEND.
	 */
	static final String GROUPS_LEGEND_DISPLAY = "legend.groups.display";
	static final String GROUPS_LEGEND_TITLE = "legend.groups.title";
	static final String GROUPS_LEGEND_TITLESTYLE_FONT = "legend.groups.titlestyle.font";
	static final String GROUPS_LEGEND_TITLESTYLE_FILL = "legend.groups.titlestyle.fill";
	static final String GROUPS_LEGEND_TITLESTYLE_FONTSIZE = "legend.groups.titlestyle.fontsize";
	static final String GROUPS_LEGEND_TITLESTYLE_FONTFAMILY = "legend.groups.titlestyle.fontfamily";
	static final String GROUPS_LEGEND_ENTRYSTYLE_FONT = "legend.groups.entrystyle.font";
	/**
	 * The chord palette is fetched only when a chord color slot exists, while the group palette is
	 * always fetched.
	 */
	static final String CHORDS_COLOR_PALETTE = "color.chords.palette";
	static final String GROUP_COLOR_PALETTE = "color.groups.palette";
	static final String TICK_LINES = "ticklines";
	static final String TICK_VALUES = "tickvalues";
	static final String TICK_STEP_ADJUSTER = "tickStepAdjuster";
	static final String TICK_TEXT_FREQUENCY = "tickTextFrequency";
	static final String TICK_SUFFIX = "tickSuffix";

	/**
	 * Suffix, text frequency and this divider only affect tick text, which is why requireUpdate
	 * skips them while tick values are hidden.
	 */
	static final String TICK_VALUE_DIVIDER = "tickValueDivider";
	static final String TICKSTYLE_FONT = "tickstyle.font";
	static final String LABELSTYLE_FONT = "labelstyle.font";
	/**
	 * Set only during layout passes (updateType 0 or 1). Every draw reads chartRect for the
	 * component bounds, so a layout pass must have run at least once before.
	 */
	private RectStruct chartRect;
	private RectStruct legendRect;

	/**
	 * These accessors are assigned only when updateType is 0 and are reused unchanged by lighter
	 * updates.
	 */
	private DataSlotEntry sourceLabelDataAccessor;
	private DataSlotEntry sourceValueDataAccessor;
	private DataSlotEntry targetLabelDataAccessor;
	private DataSlotEntry targetValueDataAccessor;
	private DataSlotEntry chordColorDataAccessor;
	private DataSlotEntry groupColorDataAccessor;
	private DataSlotEntry groupLabelDataAccessor;
	/**
	 * Row arrays converted from the dataset lists on a full update. draw checks groupData for null
	 * and length before using it.
	 */
	private ArrayEx<Object> chorddata;
	private ArrayEx<Object> groupData;

	/**
	 * Style that the restoring operations apply to group paths.
	 */
	private static OMap<String, Object> initGroupsOriginalStyle() {
		OMap<String, Object> map = new OMap<String, Object>();
		//add opacity
		map.put("opacity","1");
		//add stroke null
		map.put("stroke", null);
		return map;
	}

	ChordBundleView(BundleContext context) {
		super(context);
	}

	/**
	 * super.setup runs first so context.actions is ready. Each listener captures self so that,
	 * when the event fires, it selects the chord and group nodes present at that moment.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setup() {
		super.setup();

		final ChordBundleView self = this;
		_chordComponent = ChordComponentImpl.create();

		// When the mouse leaves a group path, unhighlight receives the hovered node, all chords
		// and all group paths. Its operation was built from both original-style maps.
		final ActionImpl unHighlightAction = context.actions.action("unhighlight");
		unHighlightAction.setOperation(OperationsUtil.chordUnhighlight(chordsOriginalStyle, groupsOriginalStyle));

		SelectorEventListener<Event> unHighlightActionEventListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(SceneNode sceneNode, Object obj, int index, int index2, Event event) {
				unHighlightAction.call(
						Rave.select(sceneNode),
						self.context.node.selectAll(".chart .chord"),
						self.context.node.selectAll(".chart .groupPath")
						);
			}
		};

		// Bind and unbind use the same selector and event name. Unbind passes a null listener, so
		// the two stay paired only while both strings match.
		unHighlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .groupPath", new String[] {"mouseout.default"}, unHighlightActionEventListener));
		unHighlightAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context,".chart .groupPath", new String[] {"mouseout.default"}, null));

		final ActionImpl highlightAction = context.actions.action("highlight");
		// Highlight mirrors unhighlight on mouseenter.default and needs no style maps.
		highlightAction.setOperation(OperationsUtil.chordHighlight());

		SelectorEventListener<Event> highlightActionEventListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(SceneNode sceneNode, Object obj, int index, int index2, Event event) {
				highlightAction.call(
						Rave.select(sceneNode),
						self.context.node.selectAll(".chart .chord"),
						self.context.node.selectAll(".chart .groupPath")
						);
			}
		};

		highlightAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .groupPath", new String[] {"mouseenter.default"} , highlightActionEventListener));
		highlightAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .groupPath", new String[] {"mouseenter.default"}, null));

		final ActionImpl deselectAllAction = context.actions.action("deselectAll");
		// deselectAll also uses both style maps, because it has to put chords and groups back to
		// their original look.
		deselectAllAction.setOperation(OperationsUtil.chordDeselectAll(chordsOriginalStyle, groupsOriginalStyle));

		SelectorEventListener<Event> deselectAllEventListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(SceneNode sceneNode, Object obj, int index, int index2, Event event) {
				deselectAllAction.call(
						self.context.node.selectAll(".chart .element-shape")
						);
			}
		};

		// A click or touchstart on any .background rect (the chart and elements backgrounds from
		// the group structure) passes every .chart .element-shape to deselectAll.
		deselectAllAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".background", new String[] {"click.default", "touchstart.default"}, deselectAllEventListener));
		deselectAllAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".background", new String[] {"click.default", "touchstart.default"}, null));
		
		// toggleSelect is wired the same way. Clicking or touching a chord passes the clicked node
		// plus all element shapes.
		final ActionImpl toggleSelectionAction = (ActionImpl) context.actions.action("toggleSelect").setOperation(OperationsUtil.chordToggle(chordsOriginalStyle, groupsOriginalStyle));


		SelectorEventListener<Event> toggleSelectionListener = new SelectorEventListener<Event>() {
			@Override
			public void onEvent(SceneNode sceneNode, Object obj, int index, int index2, Event event) {
				toggleSelectionAction.call(
						Rave.select(sceneNode),
						self.context.node.selectAll(".chart .element-shape")
						);
			}
		};

		toggleSelectionAction.setBindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context, ".chart .chord", new String[] {"click.default", "touchstart.default"}, toggleSelectionListener));
		toggleSelectionAction.setUnbindFn(BundleUtils.bindOrUnbindActionFunctionCreater(context,".chart .chord", new String[] {"click.default", "touchstart.default"}, null));
	}

	@Override
	protected int getLegendCount() {
		// Two legends, chords and groups, matching g.legend1 and g.legend2.
		return 2;
	}

	@Override
	protected boolean isZoomSupported() {
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void draw() {
		// When isUpdateNothing reports true, nothing is redrawn and resetUpdate is not called.
		if (isUpdateNothing())
			return;

		preDraw("g.vizlibrary-chorddiagram");

		// When the data model fails validation, draw returns before any legend, layout or
		// component work.
		if (!validateDataModel())
			return;
		
		DataSet chordDataSet = dataModel.dataset(CHORDDIAGRAM_DATA_CHORDS);
		DataSet groupDataSet = dataModel.dataset(CHORDDIAGRAM_DATA_GROUPS);

		// full update
		if (updateType == 0) {
			//initiate the data
			sourceLabelDataAccessor = chordDataSet.slot("source").entry();
			sourceValueDataAccessor = chordDataSet.slot("sourceValue").entry();
			targetLabelDataAccessor = chordDataSet.slot("target").entry();
			targetValueDataAccessor = chordDataSet.slot("targetValue").entry();
			chordColorDataAccessor = chordDataSet.slot("color").entry();
			groupColorDataAccessor = groupDataSet.slot("color").entry();
			groupLabelDataAccessor = groupDataSet.slot("label").entry();
			// The raw List cast accepts whatever data() returns. listToArray yields the ArrayEx
			// that draw later turns back into arrays for the component.
			chorddata = ObjectConverter.listToArray((List) chordDataSet.data());
			groupData = ObjectConverter.listToArray((List) groupDataSet.data());

			// Clear existing selections (by a call to action "deselectAll")
			this.context.actions.action("deselectAll").call(
					this.context.node.selectAll(".chart .element-shape")
			);
		}

		// Stays null without a chord color slot. The chords legend and the component then receive
		// a null palette.
		Palette chordColorPalette = null;
		
		//setup palette
		if(chordColorDataAccessor != null){
			chordColorPalette = getPalette(CHORDS_COLOR_PALETTE);
			chordColorPalette.setData(chordDataSet, "color");
		}
		
		Palette groupColorPalette = getPalette(GROUP_COLOR_PALETTE);
		groupColorPalette.setData(groupDataSet, "color");
		// The group color accessor is attached only when groupData has at least one row.
		if(groupData != null && groupData.length() > 0)
			groupColorPalette.setAccessor((SingleValueFunction)groupColorDataAccessor);
		
		// With no group rows but a group dataset present, the palette data becomes the distinct
		// chord source ids instead.
		if(groupData == null && groupDataSet != null){
			List<Object> sources = new ArrayList<Object>();
			prepareSourcesList(sources, sourceLabelDataAccessor.accessor(),(Object[]) chorddata.toArray());
			groupColorPalette.setData(sources , groupDataSet, "color");
			
		}
		
		// set appropriate properties
		String effect = getStringProperty("effect.name");
		// Transitions are enabled unless the effect is "none". This duration drives the legends,
		// clipping and the component's transition.
		int duration = getEffectDuration(effect);
		//legend properties
		boolean useChordsLegend = getBooleanProperty(CHORDS_LEGEND_DISPLAY);
		boolean useGroupsLegend = getBooleanProperty(GROUPS_LEGEND_DISPLAY);
		// The layout reserves legend space if either legend is shown.
		boolean useLegend = useChordsLegend || useGroupsLegend;
		
		// Fixed padding handed to the chord component.
		double padding = 40.0;
		
		String legendPosition = getLegendPosition();
		// set font style for groups and chord titles and entries
		String chordTitleString = ObjectConverter.asString(context.getPropertyValue("legend.chords.titlestyle.font"));
		if(chordTitleString != null)
		_legends.titleFont(1, chordTitleString);

		String chordEntryString = ObjectConverter.asString(context.getPropertyValue("legend.chords.entrystyle.font"));
		if(chordEntryString != null)
		_legends.entryFont(1, chordEntryString);

		String groupTitleString = ObjectConverter.asString(context.getPropertyValue("legend.groups.titlestyle.font"));
		if(groupTitleString != null)
		_legends.titleFont(0, groupTitleString);

		String groupEntryString = ObjectConverter.asString(context.getPropertyValue("legend.groups.entrystyle.font"));
		if(groupEntryString != null)
		_legends.entryFont(0, groupEntryString);

		// Position is set here from the property and, on layout passes, set again from the layout
		// component's result.
		_legends.position(legendPosition)
		.transition(!"none".equals(effect), duration)
		.setPreExecute(context.getPreExecute())
		.
			visible(GROUPS_LEGEND, useGroupsLegend)
			.selector(GROUPS_LEGEND, context.node.selectAll("g.legend2"))
			.palette(GROUPS_LEGEND, groupColorPalette)
			.shape(GROUPS_LEGEND, "square")
			.title(GROUPS_LEGEND, context.getDataSlotLabel(GROUPS_LEGEND_TITLE, groupColorDataAccessor))
			.titleFill(GROUPS_LEGEND, ObjectConverter.asString(context.getPropertyValue(GROUPS_LEGEND_TITLESTYLE_FILL)))
			.titleFontSize(GROUPS_LEGEND, ObjectConverter.asString(context.getPropertyValue(GROUPS_LEGEND_TITLESTYLE_FONTSIZE)))
			.titleFontFamily(GROUPS_LEGEND, ObjectConverter.asString(context.getPropertyValue(GROUPS_LEGEND_TITLESTYLE_FONTFAMILY)))
			.setDataSlot(GROUPS_LEGEND,groupColorDataAccessor)
		.
			visible(CHORDS_LEGEND, useChordsLegend)
			.selector(CHORDS_LEGEND, context.node.selectAll("g.legend1"))
			.palette(CHORDS_LEGEND, chordColorPalette)
			.shape(CHORDS_LEGEND, "square")
			.title(CHORDS_LEGEND, context.getDataSlotLabel(CHORDS_LEGEND_TITLE, chordColorDataAccessor))
			.titleFill(CHORDS_LEGEND, ObjectConverter.asString(context.getPropertyValue(CHORDS_LEGEND_TITLESTYLE_FILL)))
			.titleFontSize(CHORDS_LEGEND, ObjectConverter.asString(context.getPropertyValue(CHORDS_LEGEND_TITLESTYLE_FONTSIZE)))
			.titleFontFamily(CHORDS_LEGEND, ObjectConverter.asString(context.getPropertyValue(CHORDS_LEGEND_TITLESTYLE_FONTFAMILY)))
			.setDataSlot(CHORDS_LEGEND,chordColorDataAccessor)
		;
		
		// full update or size change
		if(updateType <= 1) {
			// create and initialize the layout components
			this.prepareLayoutComponent();
			
			// set the layout option
			this.prepareLayoutSizables(_layoutComponent, false, false, false, false, useLegend);

			// make the pre-layout to get amount of space required for drawing legend
			_legends.preLayout(_layoutComponent);
			
			//layout the middle component
			_layoutComponent.layout();
			
			// The position the layout component reports replaces the requested one, and the
			// legends are updated to match.
			legendPosition = _layoutComponent.legendPosition();
			_legends.position(legendPosition);	
			
			// Both rectangles are kept in fields so updates of type 2 or more reuse this layout.
			chartRect = _layoutComponent.elementRect();
			legendRect = _layoutComponent.legendRect();
			
			// setup clipping.
			_clip.clipRect(chartRect)
				.applyTo(_chart.select(".content")).run((Selection) context.node.select("defs").transition()
						.duration(Integer.valueOf(duration))
						);
			
			// set legend rectangle
			_legends.rectangle(legendRect);
		}

		// groupLabelDataAccessor is dereferenced without a null check, unlike the color accessors.
		SingleValueFunction<Object, Object> groupLabelAccessor = (SingleValueFunction<Object, Object>)groupLabelDataAccessor.accessor();
		
		//Setup chord component
		_chordComponent.groupColorAccessor(groupColorDataAccessor != null ? (SingleValueFunction<Object, Object>)groupColorDataAccessor.accessor() : null);
		// Absent color slots become null accessors, so the component receives null for those
		// colors.
		_chordComponent.setChordColorAccessor(chordColorDataAccessor != null ? (SingleValueFunction<Object, Object>)chordColorDataAccessor.accessor() : null);
		_chordComponent.groupLabelAccessor(groupLabelAccessor).groupDataSet(groupDataSet);
		// The chain that follows sets chartRect bounds, tick options read from properties, both
		// palettes and the row arrays. groupData becomes null when there are no group rows.
		_chordComponent.chordsOriginalStyle(chordsOriginalStyle).groupsOriginalStyle(groupsOriginalStyle);


		
		//Setup the others options
		_chordComponent
		.padding(padding)
		.setSourceIdAccessor((SingleValueFunction)sourceLabelDataAccessor.accessor())
		.setSourceValueAccessor((SingleValueFunction)sourceValueDataAccessor.accessor())
		.setTargetIdAccessor((SingleValueFunction)targetLabelDataAccessor.accessor())
		.setTargetValueAccessor((SingleValueFunction)targetValueDataAccessor.accessor())
		.tickFont(ObjectConverter.asString(context.getPropertyValue(TICKSTYLE_FONT)))
		.labelFont(ObjectConverter.asString(context.getPropertyValue(LABELSTYLE_FONT)))
		.enableTickLines(getBooleanProperty(TICK_LINES))
		.enableTickText(getBooleanProperty(TICK_VALUES))
		.tickStepAdjuster(ObjectConverter.asDouble(context.properties.property(TICK_STEP_ADJUSTER).value()))
		.tickTextFrequencyAdjuster(ObjectConverter.asDouble(context.properties.property(TICK_TEXT_FREQUENCY).value()))
		.tickSuffixModifier(getStringProperty(TICK_SUFFIX))
		.tickValueDivider(ObjectConverter.asDouble(context.properties.property(TICK_VALUE_DIVIDER).value()))
		.width(chartRect.width)
		.height(chartRect.height)
		.x(chartRect.x)
		.y(chartRect.y)
		.chordsColorPalette(chordColorPalette)
		.groupsColorPalette(groupColorPalette)
		.chordData(chorddata.toArray())
		.groupData(groupData!=null?groupData.toArray():null);
		
		// Draw the whole tree
		_chart
		.selectAll("g.element-group").transition().duration(Integer.valueOf(duration))
		.call(_chordComponent);
		
		// pass on the background properties
		this.setBackgroundProperties(chartRect, duration);

		// draw the legend
		_legends.draw();

		// reset the redraw flag
		this.resetUpdate();
	}

	/**
	 * Appends each distinct source id in first-seen order, calling the accessor twice per row. For
	 * example, ids A, B, A, C give [A, B, C].
	 */
	private static void prepareSourcesList(List<Object> sources, SingleValueFunction<Object, Object> sourceIdAccessor,
			Object[] data) {
		for(Object d: data){
			if(!sources.contains(sourceIdAccessor.getValue(d)))
				sources.add(sourceIdAccessor.getValue(d));
		}
		
	}

	/**
	 * Legend title and position changes need no update while the related
	 * legends are hidden; tick text settings need none while tick values are
	 * hidden.
	 **/
	@Override
	protected int requireUpdate(String property) {
		// Every early return yields 4. All other properties, and these same properties while their
		// display flag is on, fall through to the base class.
		if (property.equals(CHORDS_LEGEND_TITLE) && !getBooleanProperty(CHORDS_LEGEND_DISPLAY))
			return 4;
		if (property.equals(GROUPS_LEGEND_TITLE) && !getBooleanProperty(GROUPS_LEGEND_DISPLAY))
			return 4;
		// Position matters if either legend shows, so both display flags must be off for it to be
		// skipped.
		if (property.equals(LEGEND_POSITION) && !getBooleanProperty(CHORDS_LEGEND_DISPLAY)
				&& !getBooleanProperty(GROUPS_LEGEND_DISPLAY))
			return 4;
		// The three tick-text settings are skipped together while tick values are hidden.
		if ((property.equals(TICK_SUFFIX) || property.equals(TICK_TEXT_FREQUENCY)
				|| property.equals(TICK_VALUE_DIVIDER)) && !getBooleanProperty(TICK_VALUES))
			return 4;
		return super.requireUpdate(property);
	}

	/**
	 * g.element-group is the selection draw calls the component on, and its child groups are named
	 * for groups, chords and ticks. g.legend1 and g.legend2 are the legend selectors used in draw.
	 */
	@Override
	protected String[] getGroupStructure() {
		return new String[] {
				"defs",
				"g.vizlibrary vizlibrary-chorddiagram",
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
				"(",
				"g.group-elements",
				"g.chord-elements",
				"g.tick-elements",
				")",
				")",
				")",
				")",
				"g.legends",
				"(",
				"g.legends-layout",
				"g.legend1",
				"g.legend2",
				")",
				")"

		};
	}
}
