/*
 * Toggles the selection of one clicked chord in a chord diagram and restyles chords and group arcs
 * to match. Selection state lives on the scene nodes themselves: a selected property on chords,
 * and a chordReferenceCounter on each group arc that counts the selected chords touching it. Each
 * call flips the clicked chord and adjusts the counters of the groups it touches. It then restyles
 * every group from its counter, so an arc keeps its original style while at least one selected
 * chord uses it. Styles come from the context when supplied and otherwise from the defaults built
 * in the constructor.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.core.layout.chord.GroupData;
import com.ibm.rave.core.layout.chord.GroupDataStruct;
import com.ibm.rave.core.layout.chord.MatrixDataStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.FiltersUtil;
import com.ibm.rave.library.bundleData.ChordBundleChordDatum;

public class ChordToggleSelectionOperation extends ActionOperation{
	
	/**
	 * Styles for the selected chord: a stroke computed per node, a 1pt stroke width and 0.8
	 * opacity.
	 */
	public OMap<String, Object> primaryStyleDefault = new OMap<String, Object>();
	/**
	 * Styles for chords and groups outside the selection: faded to 0.3 opacity with no stroke.
	 */
	public OMap<String, Object> secondaryStyleDefault = new OMap<String, Object>();
	
	public OMap<String, Object> _chordsOriginalStyleDefault = new OMap<String, Object>();
	private OMap<String, Object> _groupsOriginalStyleDefault = new OMap<String, Object>();

	ChordToggleSelectionOperation(OMap<String,Object> chordsOriginalStyle, OMap<String,Object> groupsOriginalStyle){
		primaryStyleDefault.put("stroke", new ValueFunction<SceneNode, Object>() {

			@Override
			public Object getValue(SceneNode context, Object data, int index,
					int groupIndex) {
				// The node's colour is cached in _rave_initialColor on first use, so later calls
				// darken the remembered colour rather than an already darkened stroke. Paths take
				// their stroke and fall back to fill when the stroke is an empty string; other
				// shapes take their fill.
				Object color = context.getProperty("_rave_initialColor");
				
				if (null == color) {
					if ("path".equals(context.getName())) {
						color = context.getStyle("stroke");
						if (color instanceof String && ObjectConverter.toString(color).length() == 0) {
							color = context.getStyle("fill");
						}
					}
					else {
						color = context.getStyle("fill");
					}
					
					if (null != color) {
						context.setProperty("_rave_initialColor", color.toString());
					}
				}
				return Rave.rgb(color).darker(0.3);
			}
			
		});
		primaryStyleDefault.put("stroke-width", "1pt");
		primaryStyleDefault.put("opacity", 0.8);
	
		
		//secondary arc groups styling constants
		secondaryStyleDefault.put("opacity", 0.3);
		secondaryStyleDefault.put("stroke", null);
		
		// Supplied maps are kept by reference, not copied. With null the fields stay empty, so
		// restoring originals sets no styles.
		if (null != chordsOriginalStyle){
			_chordsOriginalStyleDefault = chordsOriginalStyle;
		}
		
		if (null != groupsOriginalStyle){
			_groupsOriginalStyleDefault = groupsOriginalStyle;
		}
	}
		
		
	@Override
	public void call(Object... context) {
		
		final OMap<String, Object> primaryStyles;
		// A Number in position 2 or 3 is the duration, not a style map. For {chord, shapes, 200}
		// the default primary styles are used, position 3 is not checked, and the duration is 200.
		if ((context.length > 2) && (context[2] != null) && !(context[2] instanceof Number))
			primaryStyles = (OMap<String, Object>) context[2];
		else // not supplied by executor
			primaryStyles = primaryStyleDefault;
		
		final OMap<String, Object> secondaryStyles;
		if ((context.length > 3) && (context[3] != null) && !(context[3] instanceof Number))
			secondaryStyles = (OMap<String, Object>) context[3];
		else // not supplied by executor
			secondaryStyles = secondaryStyleDefault;
		
		// With only {chord, shapes} the last element is a selector, so the default of 50 applies.
		double duration = (context[context.length-1] == null || !(context[context.length-1] instanceof Number)) ? 
				50.0 : ObjectConverter.toDouble(context[context.length-1]);
		
		final Selector allShapes = (Selector) context[1];
		Selector chordsSelection = allShapes.filter(".chord");
		
		Selector selectedChord = (Selector) context[0];
		ChordData chordData = ((ChordBundleChordDatum) selectedChord.datum()).getChordData();
		final MatrixDataStruct sourceStruct = (MatrixDataStruct) chordData.source.datum;
		final MatrixDataStruct targetStruct = (MatrixDataStruct) chordData.target.datum;
		
		Selector allGroupsSelection = allShapes.filter(".groupPath");
		// Picks the group arcs whose label equals the sourceID of either the chord's source data
		// or its target data; these are the arcs whose counters change.
		final Selector filteredGroupsAttachedToSelectedChord = allGroupsSelection.filter(new ValueFunction<SceneNode, Boolean>() {

			@Override
			@SwiftMethodOverload(skipParameters=1)
			public Boolean getValue(SceneNode arg0, Object data, int i, int groupIndex) {
				GroupData groupData = (GroupData)data;
				String groupLabel = ObjectConverter.asString(((GroupDataStruct)groupData.datum).label);
				return groupLabel.equals(sourceStruct.sourceID) || groupLabel.equals(targetStruct.sourceID);
			}
		});
		
		
		// A chord already marked selected is deselected in this branch; otherwise the else branch
		// selects it.
		if (ObjectConverter.toBoolean(selectedChord.property("selected"))) {
			selectedChord.property("selected", null);
			
			// restore all chords styles if none others are selected
			
			Selector selectedItems = FiltersUtil.INSTANCE.selectionFilter(chordsSelection, false);
			// When this was the last selected chord, every chord returns to its original style;
			// otherwise only this chord takes the dimmed secondary styles.
			if (selectedItems.size() == 0) {
				Transition tAll = chordsSelection.transition(".transitionAllChords")
						.duration(duration);
				for (String key : _chordsOriginalStyleDefault.keySet()) {
					tAll.style(key, _chordsOriginalStyleDefault.get(key));
				}
			}
			else {
				Transition deselectSelectedChordTransition = selectedChord.transition(".deselectSelectedChordTransition").duration(duration);
				
				for (String key : secondaryStyles.keySet()) {
					deselectSelectedChordTransition.style(key, secondaryStyles.get(key));
				}
			}
			
			//decrement the reference counter of each arc attached to the chord
			
			filteredGroupsAttachedToSelectedChord.each(new CallbackFunction<SceneNode>() {
				@Override
				public void run(SceneNode context, Object data, int index,
						int groupIndex) {
					Selector element = Rave.select(context);
					
					int chordReferenceCounter;
					
					if (null == element.property("chordReferenceCounter")) {
						chordReferenceCounter = 0;
					}
					else {
						chordReferenceCounter = ObjectConverter.asInteger(element.property("chordReferenceCounter"));
					}
					
					// The check keeps the counter from going below zero.
					if (0 < chordReferenceCounter) {
						element.property("chordReferenceCounter", chordReferenceCounter - 1);
					}
				}
			});
		}
		else { // selectedChord was previously not selected
			// Marked before filtering, so the clicked chord is left out of the unselected set
			// dimmed next and then receives the primary styles.
			selectedChord.property("selected", true);
			
			// deselect all unselected chords
			
			Selector unselectedChords = FiltersUtil.INSTANCE.selectionFilter(chordsSelection, true);
			
			Transition applyDeselectionToUnselectedChordsTransition = unselectedChords.transition("deselect")
					.duration(duration);
			OMap<String, Object> attr = secondaryStyles;
			for (String key : attr.keySet()) {
				applyDeselectionToUnselectedChordsTransition.style(key, attr.get(key));
			}
			
			// style the newly selected chord
			
			Transition selectChordTransition = selectedChord.transition("selectChord").duration(duration);
			
			attr = primaryStyles;
			for (String key : attr.keySet()) {
				selectChordTransition.style(key, attr.get(key));
			}
			
			//increment the reference counter of each arc attached to the chord
			
			filteredGroupsAttachedToSelectedChord.each(new CallbackFunction<SceneNode>() {

				@Override
				public void run(SceneNode context, Object data, int index,
						int groupIndex) {
					Selector group = Rave.select(context);
					int chordReferenceCounter;
					if (null == group.property("chordReferenceCounter")) {
						chordReferenceCounter = 0;
					}
					else {
						chordReferenceCounter = ObjectConverter.asInteger(group.property("chordReferenceCounter"));
					}
					
					group.property("chordReferenceCounter", chordReferenceCounter + 1);
				}
			});
			
		}
		//dim or return to original color for groups, according to their chord reference counter
		final ChordToggleSelectionOperation self = this;
		// Worked case: chords X and Y are selected and both touch group A, so A's counter is 2.
		// Deselecting X drops it to 1 and A keeps its original style, while groups at 0 are
		// dimmed.
		Selector selectedChords = FiltersUtil.INSTANCE.selectionFilter(chordsSelection, false);
		if (selectedChords.size() == 0) {
			Transition originalT = allGroupsSelection.transition(".originalT")
					.duration(duration);
			
			for (String key : _groupsOriginalStyleDefault.keySet()) {
				originalT.style(key, _groupsOriginalStyleDefault.get(key));
			}
		}
		else {
			allGroupsSelection.each(new CallbackFunction<SceneNode>() {

				@Override
				public void run(SceneNode context, Object data, int index,
						int indexGroup) {
					Selector group = Rave.select(context);
					int chordReferenceCounter;
					if (null == group.property("chordReferenceCounter")) {
						chordReferenceCounter = 0;
					}
					else {
						chordReferenceCounter = ObjectConverter.asInteger(group.property("chordReferenceCounter"));
					}
					Transition tAll = Rave.select(context).transition(".tAll")
							.duration(duration);
					
					// Unreferenced groups use the default secondary map, not any secondary styles
					// passed in the context.
					if (chordReferenceCounter == 0) {
						for (String key : self.secondaryStyleDefault.keySet()) {
							tAll.style(key, self.secondaryStyleDefault.get(key));
						}
					}
					else{
						for (String key : self._groupsOriginalStyleDefault.keySet()) {
							tAll.style(key, self._groupsOriginalStyleDefault.get(key));
						}
					}
				}
			});
		}
	}
}
