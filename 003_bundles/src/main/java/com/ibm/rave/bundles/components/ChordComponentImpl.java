/*
 * Draws a chord diagram from a flat list of chord rows, each with a source id, a target id and a
 * value for each direction. execute first gives every distinct id a row/column index in shared
 * parallel lists. It then fills a square matrix of MatrixDataStruct cells in both directions and
 * hands it to the ChordLayout. The layout's groups and chords are then data-joined into
 * "g.group-elements" (ring arcs with labels), "g.chord-elements" (ribbons) and "g.tick-elements"
 * (value ticks), all centred in the box. Shrinking resizes set flags that reorder the transition
 * delays, and the flags are cleared once every transition of that kind has ended or been
 * interrupted. execute needs chordData and all four id/value accessors; if any is missing, it
 * empties the container.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.graphicUtils.Canvas;
import com.ibm.rave.core.graphicUtils.TextMetrics;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.core.layout.chord.ChordLayout;
import com.ibm.rave.core.layout.chord.GroupData;
import com.ibm.rave.core.layout.chord.GroupDataStruct;
import com.ibm.rave.core.layout.chord.MatrixDataStruct;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Arc;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.bundleData.ChordBundleChordDatum;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.palette.Palette;

import java.util.ArrayList;
import java.util.List;

public class ChordComponentImpl extends KeyedBundleComponentImpl<ChordComponentImpl> {
	/**
	 * Instantiates a new <code>ChordComponentImpl</code>.
	 * 
	 * @return the new <code>ChordComponentImpl</code>
	 */
	public static ChordComponentImpl create() {
		return new ChordComponentImpl();
	}

	@Override
	public String type() {
		return "ChordComponent";
	}
	
	/**
	 * Each element is one chord row; the id and value accessors below are applied to it.
	 */
	private Object[] _chordData = null;
	/**
	 * Optional; each group datum is matched to a source or target id by the string form of its
	 * label.
	 */
	private Object[] _groupData = null;
	private SingleValueFunction<Object,Object> _groupColorAccessor = null;
	/**
	 * Read whenever _groupData is non-null, together with _groupColorAccessor, so both have to be
	 * set with it.
	 */
	private SingleValueFunction<Object,Object> _groupLabelAccessor = null;//groupId
	private SingleValueFunction<Object,Object> _sourceIdAccessor = null;
	private SingleValueFunction<Object,Object> _targetIdAccessor = null;
	private SingleValueFunction<Object,Object> _sourceValueAccessor = null;
	private SingleValueFunction<Object,Object> _targetValueAccessor = null;
	/**
	 * When non-null, chords are coloured by its per-row value through _chordsColorPalette;
	 * otherwise by the target group through _groupsColorPalette.
	 */
	private SingleValueFunction<Object,Object> _chordColorAccessor = null;
	
	private double _width = 0.0;
	private double _height = 0.0;
	private double _padding = 0.0;
	private double _x = 0.0;
	private double _y = 0.0; 
	/**
	 * Number of distinct ids across both the source and target columns; it is also the matrix
	 * size.
	 */
	private int sourceCount = 0;
	private int targetCount = 0;
	/**
	 * Parallel lists: the id at position k of _sources belongs to the ChordItem at position k of
	 * _sourceItems, and that item's id is also k, because both lists are appended together and the
	 * count restarts at 0 on each execute.
	 */
	private List<ChordItem> _sourceItems = new ArrayList<ChordItem>();
	private List<Object> _sources = new ArrayList<Object>();
	private List<ChordItem> _targetItems = new ArrayList<ChordItem>();
	private List<Object> _targets = new ArrayList<Object>();
	private boolean displayTickLines = true;
	private boolean displayTickText = true;
	private Palette _chordsColorPalette;
	private Palette _groupsColorPalette;

	/**
	 * Lower bound only as set; groupTicks raises the step when it would give too many ticks for
	 * the data range.
	 */
	private Double _tickStepAdjuster = 1000.0;
	private Double _tickTextFrequencyAdjuster = 5.0;
	private String _tickSuffixModifier ="";
	private Double _tickValueDivider = 1.0;
	private OMap<String, Object> _tickFontStyle = new OMap<String, Object>();
	private OMap<String, Object> _labelFontStyle = new OMap<String, Object>();
	/**
	 * Kept across executes; each execute replaces its matrix and value function.
	 */
	private ChordLayout chord = Rave.layout.chord();
	
	private Arc _arc = Rave.svg.arc();
	
	/**
	 * Set when width or height decreases, to switch the staggered delays to the shrinking order;
	 * each is cleared by the last end or interrupt callback of its own transition.
	 */
	private boolean chordsShinkingResizeFlag = false;
	private boolean groupsShinkingResizeFlag = false;
	protected boolean ticksShinkingResizeFlag;
	private DataSet _groupDataSet = null;
	/**
	 * Computed in execute and read later by the arc, the chord radius, the tick transforms and the
	 * label fit test.
	 */
	private double innerRadius = 0.0;
	private double outerRadius = 0.0;
	private OMap<String, Object> _chordsOriginalStyle = new OMap<String, Object>();
	private OMap<String, Object> _groupsOriginalStyle = new OMap<String, Object>();
	/**
	 * Largest single value in either direction of any chord row, reset on each execute; it sets
	 * the minimum tick step.
	 */
	private double maxDataPoint = 0.0;
	
	/**
	 * Returns, per layout group, an array of DataStruct ticks spaced by the step along that
	 * group's arc.
	 */
	private final ValueFunction<Object, Object[]> groupTicks() {
		final ChordComponentImpl self = this;
		return new ValueFunction<Object, Object[]>() {

			public Object[] getValue(
					Object groupObj, 
					Object groupData, 
					int index, 
					int groupIndex) {
				Double groupValue = ((GroupData)groupData).value;
				// Radians per unit of value for this group, for example an arc of 1.0 rad holding
				// value 5000 gives 0.0002 rad per unit.
				final Double angleScale = (((GroupData)groupData).endAngle-((GroupData)groupData).startAngle)/groupValue;
				final GroupData data = ((GroupData)groupData);
				Double start = 0.0;
				// Example: maxDataPoint 12345 rounds to 20000, so the minimum step is 2000 and a
				// requested 1000 is replaced by 2000. The group with the largest value then gets
				// around ten ticks or fewer.
				double minStepAdjuster = 0.1*goodNumberRounder(maxDataPoint);
				Object step = _tickStepAdjuster<minStepAdjuster ?(double)Math.round(minStepAdjuster):_tickStepAdjuster;
				
				// Each tick value v from the range becomes an angle v * angleScale, offset by the
				// group's start angle.
				return Rave.range(start, groupValue, step)
					.map(new ArrayEx.ArrayValueFunction<Number, DataStruct>(){
						public DataStruct getValue(Number v, int i, ArrayEx<Number> array) {
							DataStruct struct = new DataStruct();
							struct.angel = ObjectConverter.toDouble(v)*angleScale+data.startAngle;
							// Only every _tickTextFrequencyAdjuster-th tick (i = 0, 5, 10, … for
							// 5) gets text; the others get null. The label is the value divided by
							// _tickValueDivider with the suffix appended: 5000 / 1000 with "K"
							// gives "5K".
							struct.label = i%_tickTextFrequencyAdjuster!=0 ? null : (ObjectConverter.toString(ObjectConverter.toDouble(v)/_tickValueDivider) + _tickSuffixModifier);
							return struct;
						}
					})
					.toArray();
			}
		};
	}
	
	private double goodNumberRounder(Double aNumber)//Algorithm of this valueFunction is to find the nearest number with only one valuable digit, eg. 127.23->200, 547->600
	{
		// intValue truncates, so inputs below 1 become 0. Tracing 0.7 gives "0", length 1, divider
		// 1 and a result of 0, which leaves the tick step unchanged. divider is a double, so the
		// division is not integer division; an exact value such as 500 gives ceil(5.0) * 100 = 500
		// and stays unchanged.
		int inputNumber = aNumber.intValue();
		String numberString = ObjectConverter.toString(inputNumber);
		double length = numberString.length()-1;
		double divider = Math.pow(10, length);
		return Math.ceil(inputNumber/divider)*divider;
	}
	
	/**
	 * One tick: its angle in radians from the layout and its text, which is null for ticks that
	 * show no text.
	 */
	private static class DataStruct {
		@SuppressWarnings("unused")
		private String label;
		@SuppressWarnings("unused")
		private double angel;
	}
	//---------------------------------------------------------------------------------------------
	/**
	 * Set step of ticks. 
	 * 
	 * This step is the value spacing between each display tick.
	 * 
	 * For example, if maximum data value is less than 9000, tick step of 1000 will display ticks at every 1000 values, eg. 1000, 2000, 3000... 
	 * 
	 * @param adjuster the step of value display ticks around each arc.
	 * @return this component
	 */
	public ChordComponentImpl tickStepAdjuster(Double adjuster) {
		// Any value below a tenth of the rounded maximum data value is raised to that tenth when
		// ticks are built.
		_tickStepAdjuster = adjuster;
		return this;
	}
	
	/**
	 * Set adjuster of tick texts. 
	 * 
	 * This step is the value spacing between each display tick text.
	 * 
	 * For example, if your tick step is 1000 with tick text frequency adjuster of 5, you will only see values which is multiple of 5000, eg. 5000, 10000, 15000...
	 * 
	 * @param adjuster the step of ticks display around each arc.
	 * @return this component
	 */
	public ChordComponentImpl tickTextFrequencyAdjuster(Double adjuster) {
		// Used as a double modulus on the tick index; with 0 every i % 0.0 is NaN, which is never
		// equal to 0, so no tick gets text.
		_tickTextFrequencyAdjuster = adjuster;
		return this;
	}
	
	/**
	 * Set tick text suffix, like "M" and "K". 
	 * 
	 * @param modifier the suffix for tick value params
	 * @return this component
	 */
	public ChordComponentImpl tickSuffixModifier(String modifier) {
		_tickSuffixModifier = modifier;
		return this;
	}
	
	/**
	 * Set divide factor to tick values. 
	 * 
	 * Generally, if you want your tick values in Mega or Kilo, set this value to 1,000,000 or 1,000, keeping tickSuffixModifier to "M" or "K".
	 * 
	 * Default value for this value divider is 1.
	 * 
	 * @param divider divide factor to tick values.
	 * @return this component
	 */
	public ChordComponentImpl tickValueDivider(Double divider) {
		_tickValueDivider = divider;
		return this;
	}
	
	/**
	 * Set data source for chord elements. 
	 * 
	 * @param chordData
	 * @return this component
	 */
	public ChordComponentImpl chordData(Object[] chordData) {
		_chordData = chordData;
		return this;
	}
	
	/**
	 * Set data source for group elements. 
	 * 
	 * @param groupData
	 * @return this component
	 */
	public ChordComponentImpl groupData(Object[] groupData) {
		_groupData = groupData;
		return this;
	}
	
	/**
	 * Set accessor for group element colors. 
	 * 
	 * @param groupColorAccessor
	 * @return this component
	 */
	public ChordComponentImpl groupColorAccessor(SingleValueFunction<Object,Object> groupColorAccessor) {
		_groupColorAccessor = groupColorAccessor;
		return this;
	}
	
	/**
	 * Set Id accessor for group elements. 
	 * 
	 * @param groupLabelAccessor
	 * @return this component
	 */
	public ChordComponentImpl groupLabelAccessor(SingleValueFunction<Object,Object> groupLabelAccessor) {
		_groupLabelAccessor = groupLabelAccessor;
		return this;
	}
	
	/**
	 * Set accessor for source id. 
	 * 
	 * @param sourceIdAccessor
	 * @return this component
	 */
	public ChordComponentImpl setSourceIdAccessor(SingleValueFunction<Object,Object> sourceIdAccessor) {
		_sourceIdAccessor = sourceIdAccessor;
		return this;
	}
	
	/**
	 * Set accessor for target id.
	 * 
	 * @param targetIdAccessor
	 * @return this component
	 */	
	public ChordComponentImpl setTargetIdAccessor(SingleValueFunction<Object,Object> targetIdAccessor) {
		_targetIdAccessor = targetIdAccessor;
		return this;
	}
	
	/**
	 * Set accessor for source value. 
	 * 
	 * @param sourceValueAccessor
	 * @return this component
	 */
	public ChordComponentImpl setSourceValueAccessor(SingleValueFunction<Object,Object> sourceValueAccessor) {
		_sourceValueAccessor = sourceValueAccessor;
		return this;
	}
	
	/**
	 * Set accessor for target value.
	 * 
	 * @param targetValueAccessor
	 * @return this component
	 */	
	public ChordComponentImpl setTargetValueAccessor(SingleValueFunction<Object,Object> targetValueAccessor) {
		_targetValueAccessor = targetValueAccessor;
		return this;
	}
	
	/**
	 * Set accessor for chord element colors.
	 * 
	 * @param chordColorAccessor
	 * @return this component
	 */
	public ChordComponentImpl setChordColorAccessor(SingleValueFunction<Object,Object> chordColorAccessor) {
		_chordColorAccessor = chordColorAccessor;
		return this;
	}
	
	/**
	 * Set color palettes for chord elements. 
	 * 
	 * @param chordscolorPalette
	 * @return this component
	 */	
	public ChordComponentImpl chordsColorPalette(Palette chordscolorPalette){
		_chordsColorPalette = chordscolorPalette;
		return this;
	}

	/**
	 * Set color palettes for group elements. 
	 * 
	 * @param groupsColorPalette
	 * @return this component
	 */	
	public ChordComponentImpl groupsColorPalette(Palette groupsColorPalette){
		_groupsColorPalette = groupsColorPalette;
		return this;
	}
	
	/**
	 * Set x coordinate of the component. Default value is 0.
	 * 
	 * @param x
	 * @return this component
	 */
	public ChordComponentImpl x(double x){
		_x = x;
		return this;
	}
	
	/**
	 * Set y coordinate of the component. Default value is 0.
	 * 
	 * @param y
	 * @return this component
	 */
	public ChordComponentImpl y(double y){
		_y = y;
		return this;
	}
	
	/**
	 * Set padding of the region. Default value is 0.
	 * 
	 * @param padding
	 * @return this component
	 */
	public ChordComponentImpl padding(double padding){
		_padding = padding;
		return this;
	}
	
	/**
	 * Set width of the chord component. The default value is 0.0.
	 * 
	 * @param width
	 * @return this component
	 */
	public ChordComponentImpl width(double width) {
		// Only a decrease sets the flags. Because the width starts at 0, the first call never
		// does.
		if (width < _width) {
			chordsShinkingResizeFlag = true;
			groupsShinkingResizeFlag = true;
			ticksShinkingResizeFlag = true;
		}
		
		_width = width;
		
		return this;
	}
	
	/**
	 * Set height of the chord component. The default value is 0.0.
	 * 
	 * @param height
	 * @return this component
	 */
	public ChordComponentImpl height(double height) {
		// Same rule as width: a smaller height than the current one marks all three layers as
		// shrinking.
		if (height < _height) {
			chordsShinkingResizeFlag = true;
			groupsShinkingResizeFlag = true;
			ticksShinkingResizeFlag = true;
		}
		
		_height = height;
		
		return this;
	}
	
	/**
	 * Enable tick lines. Default value is true.
	 * 
	 * @param enabled
	 * @return this component
	 */
	public ChordComponentImpl enableTickLines(boolean enabled) {
		displayTickLines = enabled;
		return this;
	}
	
	/**
	 * Enable tick texts. Default value is true.
	 * 
	 * @param enabled
	 * @return this component
	 */
	public ChordComponentImpl enableTickText(boolean enabled) {
		displayTickText = enabled;
		return this;
	}
	
	/**
	 * Colours a group arc by its matched group datum when one was found, otherwise by its label.
	 * The key is looked up in _groupsColorPalette, which has to be set once any group has a label.
	 */
	private final ValueFunction<SceneNode, Object> groupShapeColor() {
		final ChordComponentImpl self = this;
		return new ValueFunction<SceneNode, Object>() {

			public Object getValue(SceneNode node,
					Object d,
					int index,
					int groupIndex) {
				Object v;

				GroupData groupDatum = (GroupData) d;
				GroupDataStruct groupStruct = (GroupDataStruct) groupDatum.datum;
				v = groupStruct.groupOriginalData != null ? groupStruct.groupOriginalData : groupStruct.label; //LabelAsKey
				
				if (v == null) return null;
				
				return self._groupsColorPalette.getValue(null, v, 0, 0);
			}
		};
	}
	
	private final ValueFunction<Object, Object> chordShapeColor() {
		final ChordComponentImpl self = this;
		return new ValueFunction<Object, Object>() {

			public Object getValue(Object o,
					Object d,
					int index,
					int groupIndex) {
				Object v;
				ChordBundleChordDatum chordDatum = (ChordBundleChordDatum) d;
				ChordData chordData = chordDatum.getChordData();
				MatrixDataStruct sourceStruct = (MatrixDataStruct) chordData.source.datum;
				// Default key: the target group of the source-side cell, taken as the group datum
				// if matched, else its label.
				v = sourceStruct.targetGroupInfo.groupOriginalData != null ? sourceStruct.targetGroupInfo.groupOriginalData : sourceStruct.targetGroupInfo.label; //LabelAsKey
				// With a chord colour accessor the default key is discarded, and the row's own
				// colour value is looked up in the chords palette instead.
				if (self._chordColorAccessor != null) {
					v = ((MatrixDataStruct)chordData.source.datum).color;
					return self._chordsColorPalette.getValue(null, v, 0, 0);
				} else {
					return self._groupsColorPalette.getValue(null, v, 0, 0);
				}
			}
		};
	}
	
	/**
	 * Returns the existing item when the id was already seen (List.contains uses equals), else
	 * appends the id and a new item with the next index. The accessor is called several times, so
	 * it has to return an equal value each time.
	 */
	private ChordItem sources(Object d) {
		
		if (_sources.contains(_sourceIdAccessor.getValue(d))) {
			return _sourceItems.get(_sources.indexOf(_sourceIdAccessor.getValue(d)));
		}
		_sources.add(_sourceIdAccessor.getValue(d));
		ChordItem item = new ChordItem();
		item.name = ObjectConverter.toString(_sourceIdAccessor.getValue(d));
		item.id = sourceCount++;
		_sourceItems.add(item);
		return item;
	}
	
	/**
	 * Targets take their ids from the same list as sources, so that row and column i of the
	 * matrix are the same group.
	 */
	private ChordItem targets(Object d) {
		
		// An id first seen in the source column is found here too, so an id that appears in both
		// columns yields a single group.
		if (_sources.contains(_targetIdAccessor.getValue(d))) {
			return _sourceItems.get(_sources.indexOf(_targetIdAccessor.getValue(d)));
		}
		_sources.add(_targetIdAccessor.getValue(d));
		ChordItem item = new ChordItem();
		item.name = ObjectConverter.toString(_targetIdAccessor.getValue(d));
		item.id = sourceCount++;
		_sourceItems.add(item);
		return item;
	}

	/**
	 * id is the matrix row and column index for this group.
	 */
	private static class ChordItem{
		private String name;
		private int id;
		
	}

	public ChordComponentImpl groupDataSet(DataSet groupDataSet) {
		_groupDataSet = groupDataSet;
		return this;
	}
	
	public ChordComponentImpl chordsOriginalStyle(OMap<String, Object> chordsoriginalstyle) {
		_chordsOriginalStyle = chordsoriginalstyle;
		return this;
	}

	public ChordComponentImpl groupsOriginalStyle(OMap<String, Object> groupsoriginalstyle) {
		_groupsOriginalStyle = groupsoriginalstyle;
		return this;
	}
	
	public ChordComponentImpl tickFont(String fontStyle) {
		// Parses a CSS font shorthand into a style map that is applied to every tick text.
		_tickFontStyle = FontPropertyParser.parseCSSFont(fontStyle);
		return this;
	}
	
	public ChordComponentImpl labelFont(String fontStyle) {
		// Parsed the same way as the tick font, and applied to every group label.
		_labelFontStyle = FontPropertyParser.parseCSSFont(fontStyle);
		return this;
	}
	
	@Override
	protected void execute(Selector container) {
		// Without rows or any of the four required accessors nothing can be drawn, so earlier
		// output is removed instead of left stale.
		if (this._chordData == null || this._sourceIdAccessor == null || this._targetIdAccessor == null || this._sourceValueAccessor == null || this._targetValueAccessor == null) {
			container.selectAll("*").remove();
			return;
		}
		
		// Fresh lists and counters each time, so ids from earlier data do not take up matrix
		// indices.
		_sourceItems = new ArrayList<ChordItem>();
		_sources = new ArrayList<Object>();
		_targetItems = new ArrayList<ChordItem>();
		_targets = new ArrayList<Object>();
		sourceCount = 0;
		targetCount = 0;
		maxDataPoint = 0.0;
		
		final ChordComponentImpl self = this;

		final ValueFunction<SceneNode, Object> _groupShapeColor = this.groupShapeColor();
		final ValueFunction<Object, Object> _chordShapeColor = this.chordShapeColor();
		
		// First pass only assigns indices, in order of first appearance with the source before the
		// target in each row. Example: rows (A,B) and (B,C) give A=0, B=1, C=2 and a 3x3 matrix.
		for (Object d : _chordData) {
			this.sources(d);
			this.targets(d);
		}
		
		// Every cell starts as Integer 0; the layout's value function maps these to 0.0.
		List<List<Object>> matrix = new ArrayEx<List<Object>>(); 
		for (int i = 0; i < sourceCount; i++)
		{
			ArrayEx<Object> temp = new ArrayEx<Object>();
			for(int j = 0; j < sourceCount; j++)
			{
				temp.set(j, 0);
			}
			matrix.add(temp);
		}
		
        Object sourceLabel = null;
        Object sourceColor = null;
        Object sourceGroupOrigialData = null;
        Object targetLabel = null;
        Object targetColor = null;
        Object targetGroupOriginalData = null;
		for (Object d : _chordData) {
			// Reset per row so a group match from the previous row does not carry over.
			sourceLabel = null;
			sourceColor = null;
			sourceGroupOrigialData = null;
			targetLabel = null;
			targetColor = null;
			targetGroupOriginalData = null;
			if(_groupData != null)
			{
				//loop through group data
				for(Object groupDatum : _groupData)
				{
					//check group id and add the group constraint information
					if(ObjectConverter.asString(_groupLabelAccessor.getValue(groupDatum)).equals(_sourceIdAccessor.getValue(d)))//source connected
                	{
						// The label's string form is compared with equals against the raw id, so
						// an id that is not a String never matches. If several group data share a
						// label, the last one wins.
						sourceLabel = _groupLabelAccessor.getValue(groupDatum);
						sourceColor = _groupColorAccessor.getValue(groupDatum);
						sourceGroupOrigialData = groupDatum;
                	}
					if(ObjectConverter.asString(_groupLabelAccessor.getValue(groupDatum)).equals(_targetIdAccessor.getValue(d)))
                	{
						targetLabel = _groupLabelAccessor.getValue(groupDatum);
						targetColor = _groupColorAccessor.getValue(groupDatum);
						targetGroupOriginalData = groupDatum;
                	}
				}
			}
			
			if(sourceLabel == null)
			{
				// With no matching group datum, the raw id doubles as the label.
				sourceLabel = _sourceIdAccessor.getValue(d);
			}
			if(targetLabel == null)
			{
				targetLabel = _targetIdAccessor.getValue(d);
			}
			
			//add values in both directions for source to target, and target to source
			MatrixDataStruct sourceToTargetValueStruct = new MatrixDataStruct();
			sourceToTargetValueStruct.sourceID = _sourceIdAccessor.getValue(d);
			sourceToTargetValueStruct.targetID = _targetIdAccessor.getValue(d);
			sourceToTargetValueStruct.sourceGroupInfo.label = sourceLabel;
			sourceToTargetValueStruct.sourceGroupInfo.color = sourceColor;
			sourceToTargetValueStruct.sourceGroupInfo.groupOriginalData = sourceGroupOrigialData;
			sourceToTargetValueStruct.targetGroupInfo.label = targetLabel;
			sourceToTargetValueStruct.targetGroupInfo.color = targetColor;
			sourceToTargetValueStruct.targetGroupInfo.groupOriginalData = targetGroupOriginalData;
			sourceToTargetValueStruct.value = ObjectConverter.toDouble(_sourceValueAccessor.getValue(d));
			sourceToTargetValueStruct.color = _chordColorAccessor != null ? _chordColorAccessor.getValue(d) : null;
			sourceToTargetValueStruct.originalData = d;
			// Cell [source][target] holds the source value; a later row with the same pair
			// overwrites it.
			matrix.get(_sourceItems.get(_sources.indexOf(_sourceIdAccessor.getValue(d))).id).set(_sourceItems.get(_sources.indexOf(_targetIdAccessor.getValue(d))).id, sourceToTargetValueStruct);
			
			// Mirror cell with the group info swapped and the target value, so the layout sees
			// flow in both directions.
			MatrixDataStruct targetToSourceValueStruct = new MatrixDataStruct();
			targetToSourceValueStruct.sourceID = _targetIdAccessor.getValue(d);
			targetToSourceValueStruct.targetID = _sourceIdAccessor.getValue(d);
			targetToSourceValueStruct.targetGroupInfo.label = sourceLabel;
			targetToSourceValueStruct.targetGroupInfo.color = sourceColor;
			targetToSourceValueStruct.targetGroupInfo.groupOriginalData = sourceGroupOrigialData;
			targetToSourceValueStruct.sourceGroupInfo.label = targetLabel;
			targetToSourceValueStruct.sourceGroupInfo.color = targetColor;
			targetToSourceValueStruct.sourceGroupInfo.groupOriginalData = targetGroupOriginalData;
			targetToSourceValueStruct.color = _chordColorAccessor != null ? _chordColorAccessor.getValue(d) : null;
			targetToSourceValueStruct.value = ObjectConverter.toDouble(_targetValueAccessor.getValue(d));
			targetToSourceValueStruct.originalData = d;
			// Both directions count toward the tick-step minimum.
			maxDataPoint = Math.max(maxDataPoint, targetToSourceValueStruct.value>sourceToTargetValueStruct.value ? targetToSourceValueStruct.value : sourceToTargetValueStruct.value);//get the max data point
			// When source and target are the same id this writes the same diagonal cell, so the
			// target-side struct replaces the source-side one.
			matrix.get(_sourceItems.get(_sources.indexOf(_targetIdAccessor.getValue(d))).id).set(_sourceItems.get(_sources.indexOf(_sourceIdAccessor.getValue(d))).id, targetToSourceValueStruct);
			
		}	
		//chord layout helpers
		this.chord
			.padding(0.05)
			.sortSubgroups(Rave.descending)
			.matrix(matrix)
			.value(new SingleValueFunction<Double, Object>(){

				// Layout uses 0.05 rad padding between groups and descending subgroup order; cells
				// that are still Integer 0, or null, count as 0.0.
				@Override
				public Double getValue(Object data) {	//map matrix value back to user value
					if(data instanceof Integer || data == null)
					{
						return 0.0;
					}
					else
					{
						return ((MatrixDataStruct) data).value;
					}
				}});
		
		//calculate chord size according to _width and _height
		if (_padding*2 >= Math.min(_width,_height)) {
			// When the padding would use up the whole box it is ignored. Example: 500x400 with
			// padding 20 gives min(460, 360) * 0.41 = 147.6 for the inner radius.
			innerRadius = Math.min(_width, _height) * 0.41;
		} else {
			innerRadius = (Math.min(_width - (_padding*2), _height - (_padding*2))) * 0.41;

		}
		
		// The ring is a tenth of the inner radius thick, for example 147.6 to 162.36.
		outerRadius = innerRadius * 1.1;
		
		// Arcs are translated to the box centre plus the x and y offsets; the chord and tick
		// layers use the same translation.
		Selector shapes = 
			container
				.select("g." + "group-elements")
				.attr("transform", "translate(" + (_width/2+_x) + "," + (_height/2+_y) + ")")
				.selectAll("g." + "group")
				.data(((ArrayEx) chord.groups.getValue(chord)).toArray());

		// Groups that are gone fade out before removal.
		Rave.transition((Selection)shapes.exit()).
			attr("opacity", 0).
			remove();
	
		Selector shapesEnter = shapes.enter()
			.append("g")
			.attr("class","group");
		
		// New arcs start transparent so the update transition fades them in.
		shapesEnter
			.append("path")
			.style("fill", _groupShapeColor)
			.style("stroke", _groupShapeColor)
			.attr("class", "groupPath element-shape")
			.attr("opacity", 0);
		
		// Countdown of outstanding group transitions, kept in a one-element array so the anonymous
		// callbacks can change it.
		final int groupsArraySize = shapes.size();
		final int[] groupsRemaining = new int[] {groupsArraySize};
		
		// Target opacity comes from the "opacity" entry of the original style. The id "group" + i
		// is what each label's textPath points to.
		final Transition groupTransition = shapes
				.transition(".groupTransition")
				.select("path")
				.attr("opacity", _groupsOriginalStyle.get("opacity"))
				.style("fill", _groupShapeColor)
				.style("stroke", _groupShapeColor)
				.attr("id", new ValueFunction<Object, Object> () {
					public Object getValue(Object o, Object d, int i, int j) {
						return "group" + i;
					}
				})
				.attr("d", 
					  (ValueFunction)this._arc
					  		.innerRadius(innerRadius)
					  		.outerRadius(outerRadius));
		
		// Normally arcs are staggered across the first half of the duration and chords across the
		// second; when shrinking the order flips. Example: duration 1000 and 4 groups give index 2
		// a delay of 250, or 750 when shrinking.
		groupTransition
			.delay(new ValueFunction<SceneNode, Double>(){
				@SwiftMethodOverload(skipParameters=1)
				public Double getValue(SceneNode o, Object d, int index, int j) {
					if (self.groupsShinkingResizeFlag) {
						return index*(groupTransition.duration()*0.5/groupsArraySize)+groupTransition.duration()*0.5;
					}
					return index*(groupTransition.duration()*0.5/groupsArraySize);
				}					
			});
		
		
		// Both end and interrupt count down, so the flag is cleared even if a transition is cut
		// short.
		groupTransition
			.each("end", new RunFunction<SceneNode>(){

				@Override
				public Object run(SceneNode node, Object... args) {
					groupsRemaining[0]--;
					if (groupsRemaining[0] == 0) {
						self.groupsShinkingResizeFlag = false;						
					}					
					return null;
				}
				
			});
	
		groupTransition
		.each("interrupt", new RunFunction<SceneNode>(){

			@Override
			public Object run(SceneNode node, Object... args) {
				groupsRemaining[0]--;
				if (groupsRemaining[0] == 0) {
					self.groupsShinkingResizeFlag = false;						
				}					
				return null;
			}
			
		});
		
		// Labels follow their arc through the textPath; the x offset of 6 matches XOFFSET_VALUE,
		// which is subtracted in the fit test.
		shapesEnter
			.append("text")
			.attr("class", "element-label")
			.attr("x", 6)
			.attr("dy", 12)
			.append("textPath")
			.attr("xlink:href", new ValueFunction<Object, Object>(){
				
				@Override
				public Object getValue(Object o, Object d, int index, int j) {
					return "#group" + index;
				}
				
			})
			.attr("opacity", 0)
			.text("");
		
		Transition groupTextTransition = shapes
				.transition(".groupsTextTransition")
				.select("textPath")
				.attr("opacity", new ValueFunction<Object, Object>(){

					// show the label only if it fits along the arc and within the ring thickness
					@Override
					public Object getValue(
							Object o, 
							Object d, 
							int i, 
							int j) {
						// Example: outer radius 162 and a span of 0.5 rad give 81 - 6 = 75 px of
						// arc. A 60 px label in a 14.7 px ring with a 12 px font is shown; any
						// larger label is hidden.
						double arcLength = outerRadius * (((GroupData)d).endAngle - ((GroupData)d).startAngle) - XOFFSET_VALUE;
						OMap<String, String> map = ((SceneNode)o).getComputedStyles();
						String font = ObjectConverter.toString(map.get("font"));
						double fontHeight = ((SceneNode)o).getSizePx(CSSUtil.parseSize(map.get("font-size")));
						double arcHeight = self.outerRadius - self.innerRadius;
						double w = self.calculateTextWidth(
								(String) ((GroupDataStruct)((GroupData)d).datum).label, 
								font);
						return (arcLength > w && arcHeight>fontHeight) ? 1 : 0;					
					}
					
				})
				.text(new ValueFunction<Object, Object>(){
					public Object getValue(Object o, Object d, int index, int j) {
						return ((GroupDataStruct) ((GroupData)d).datum).label;
					}
				});
		// The field starts as an empty map, so this runs unless it was set to null.
		if (_labelFontStyle!=null) shapes.selectAll(".element-label").style(_labelFontStyle);			
		// Normally value * 2 spreads the labels over the whole duration; when shrinking it is
		// averaged with half the duration. Example: duration 1000, 4 groups, index 2 gives 500, or
		// (250 + 500) / 2 = 375.
		groupTextTransition
			.delay(new ValueFunction<SceneNode, Object>(){
				@SwiftMethodOverload(skipParameters=1)
				public Object getValue(SceneNode o, Object d, int index, int j) {
					double value = index*(groupTextTransition.duration()*0.5/groupsArraySize);
					if (self.groupsShinkingResizeFlag) {
						return (value+groupTextTransition.duration()*0.5)/2;
					}
					
					return value*2;
				}
				
			});
		
		// Each layout chord is wrapped with its original row so the colour function and data
		// accessor can reach both.
		List<ChordData> chordsArray = (List) chord.chords.getValue(chord);
		List<ChordBundleChordDatum> chordBundleDatums = new ArrayList<ChordBundleChordDatum>();
		for (ChordData chord : chordsArray) {
			ChordBundleChordDatum datum = new ChordBundleChordDatum();
			datum.setChordData(chord);
			datum.setChordOriginalData(chord.originalData);
			chordBundleDatums.add(datum);
		} 
		Selector chords = 
			container
				.select("g." + "chord-elements")
				.attr("transform", "translate(" + (_width/2+_x) + "," + (_height/2+_y) + ")")
				.selectAll("path")
				.data(chordBundleDatums.toArray());
		
		// Chords that are gone fade out, then are removed.
		Rave.transition((Selection)chords.exit()).
			attr("opacity", 0).
			remove();

		chords.enter().
			append("path")
			.attr("class", "chord element-shape")
			.style("fill", _chordShapeColor)
			.style("stroke", null)
			.attr("opacity", 0);
		
		final int chordsArraySize = chords.size();
		final int[] chordsRemaining = new int[] {chordsArraySize};
		
		// Ribbon ends sit a third of the ring thickness inside the arcs, for example 147.6 - 14.76
		// / 3 = 142.68.
		Transition chordTransition = chords
				.transition(".chordTransition")
				.attr("d", 				
					(ValueFunction)
						Rave.svg.chord()
							.setDataAccessor(new SingleValueFunction<Object, Object>() {
						        @Override
						        public Object getValue(Object d) {
						            return ((ChordBundleChordDatum)d).getChordData();
						        }
					    	}).radius(innerRadius-(outerRadius-innerRadius)/3))	//chord radius is set inside the group arcs here
				.style("fill", _chordShapeColor)
				.style("stroke", null)
				.attr("opacity", _chordsOriginalStyle.get("opacity"));
		
		// Inverse of the group delays: chords normally wait for half the duration, and when
		// shrinking they go first.
		chordTransition
			.delay(new ValueFunction<SceneNode, Double>(){
				@SwiftMethodOverload(skipParameters=1)
				public Double getValue(SceneNode o, Object d, int index, int j) {
					if (self.chordsShinkingResizeFlag) {
						return index*(chordTransition.duration()*0.5/chordsArraySize);
					}
					
					return index*(chordTransition.duration()*0.5/chordsArraySize)+chordTransition.duration()*0.5;
				}					
			});
	
		chordTransition
			.each("end", new RunFunction<SceneNode>(){

				@Override
				public Object run(SceneNode node, Object... args) {
					chordsRemaining[0]--;
					if (chordsRemaining[0] == 0) {
						self.chordsShinkingResizeFlag = false;						
					}					
					return null;
				}
				
			});
	
		chordTransition
			.each("interrupt", new RunFunction<SceneNode>(){

				@Override
				public Object run(SceneNode node, Object... args) {
					chordsRemaining[0]--;
					if (chordsRemaining[0] == 0) {
						self.chordsShinkingResizeFlag = false;						
					}					
					return null;
				}
				
			});
			
		//ticks
		Selector tickGroups = container
			.select("g." + "tick-elements")
			.attr("transform", "translate(" + (_width/2+_x) + "," + (_height/2+_y) + ")")
			.selectAll(".groupTicks")
			.data(((ArrayEx) chord.groups.getValue(chord)).toArray());
		
		// Tick groups are joined to the same layout groups; the ones that are gone are removed
		// without fading.
		Rave.transition((Selection)tickGroups.exit()).
			remove();
	
		tickGroups.enter()
			.append("g")
			.attr("class","groupTicks");
		
		// Nested join: groupTicks is evaluated for each group's datum to give that group's tick
		// array.
		Selector ticks = tickGroups
			.selectAll(".tick")
			.data(this.groupTicks());
		
		Rave.transition((Selection)ticks.exit()).
			remove();
	
		Selector ticksEnter = ticks.enter()
			.append("g")
			.attr("class","tick");
		
		final int ticksArraySize = ticks.size();
		final int[] ticksRemaining = new int[] {ticksArraySize};
		
		// The angle is turned into degrees minus 90, then translated out to the outer radius.
		// Example: an angle of PI/2 gives rotate(0), so the tick points along +x at the ring's
		// edge.
		Transition ticksTransition = ticks
			.transition(".tickTransition")
			.attr("transform", new ValueFunction<Object, Object>(){
					public Object getValue(Object o, Object d, int index, int j) {
						return ("rotate(" + ( ((DataStruct)d).angel * 180/Math.PI - 90) + ")translate(" + self.outerRadius + ",0)");
					}
			});
	
			// When shrinking, ticks wait one full duration before moving; otherwise they move at
			// once.
			ticksTransition.delay(new ValueFunction<SceneNode, Double>(){
				@SwiftMethodOverload(skipParameters=1)
				public Double getValue(SceneNode o, Object d, int index, int j) {

					if (self.ticksShinkingResizeFlag) {
						return ticksTransition.duration();
					}
					
					return 0.0;
				}					
			});
			
			ticksTransition
			.each("end", new RunFunction<SceneNode>(){

				@Override
				public Object run(SceneNode node, Object... args) {
					ticksRemaining[0]--;
					if (ticksRemaining[0] == 0) {
						self.ticksShinkingResizeFlag = false;						
					}					
					return null;
				}
				
			});
	
			ticksTransition
		


		.each("interrupt", new RunFunction<SceneNode>(){

			@Override
			public Object run(SceneNode node, Object... args) {
				ticksRemaining[0]--;
				if (ticksRemaining[0] == 0) {
					self.ticksShinkingResizeFlag = false;						
				}					
				return null;
			}
			
		});
			
		// Lines are added to new ticks; if no tick has a line at all, for example after lines were
		// disabled and then enabled again, every tick gets one. Each line is a 4 px segment from 1
		// to 5 px outward.
		if(displayTickLines){
			ticksEnter.append("line");
			if(ticks.selectAll("line").size() ==0){
				ticks.append("line");
			}
		
			Rave.transition((Selection)ticks)
			.select("line")
				.attr("x1", 1)
				.attr("y1", 0)
				.attr("x2", 5)
				.attr("y2", 0)
				.style("stroke", "#000");
		}else{
			ticks.selectAll("line").remove();
		}	
		
		// On the far half, at angles above PI, text is turned 180 degrees, shifted by -16 and
		// end-anchored so it stays upright; ticks with a null label show no text.
		if(displayTickText){
			ticksEnter
				.append("text");
			if(ticks.selectAll("text").size() ==0){
				ticks.append("text");
			}
			Rave.transition((Selection)ticks)
			.select("text")
				.attr("x", 8)
				.attr("dy", ".35em")
				.attr("transform", new ValueFunction<Object, Object>(){
						public Object getValue(Object o, Object d, int index, int j) {
							return ((DataStruct)d).angel > Math.PI ? "rotate(180)translate(-16)" : null; 
						}
				})
				.style("text-anchor", new ValueFunction<Object, Object>(){
						public Object getValue(Object o, Object d, int index, int j) {
							return ((DataStruct)d).angel > Math.PI ? "end" : null; 
						}
				})
				.text(new ValueFunction<Object, Object>(){
						public Object getValue(Object o, Object d, int index, int j) {
							return ((DataStruct)d).label; 
						}
				});
			if (_tickFontStyle!=null) ticks.selectAll("text").style(_tickFontStyle);
		}else{
			ticks.selectAll("text").remove();
		}
	}
	
	/**
	 * Same as the label's x offset, so the fit test subtracts the space the offset takes up.
	 */
	private static final int XOFFSET_VALUE = 6;		
	/**
	 * Measures the label in the computed font through a 2d context on a new canvas for each call;
	 * the result is compared with the arc length.
	 */
	private Double calculateTextWidth(String text, String font) {
		Canvas canvas = Rave.canvas.create(200.0,200.0);
		RenderingContext context = canvas.getContext("2d", new Object[0]);
		context.font = font;
		TextMetrics metrics = context.measureText(text);
		double width = metrics.width;
		return width;
	}
}
