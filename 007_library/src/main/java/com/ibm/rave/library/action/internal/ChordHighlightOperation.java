/*
 * Dims the chords that do not touch a hovered group arc, but only while no chord is selected, so
 * highlighting does not override a selection. context[0] is the hovered group and context[1] holds
 * the chords. A numeric last element sets the duration, which defaults to 100.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.core.layout.chord.GroupData;
import com.ibm.rave.core.layout.chord.GroupDataStruct;
import com.ibm.rave.core.layout.chord.MatrixDataStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.FiltersUtil;
import com.ibm.rave.library.bundleData.ChordBundleChordDatum;

public class ChordHighlightOperation extends ActionOperation {
	ChordHighlightOperation(){
	}

	@Override
	public void call(Object... context) {
		// An empty context returns here before context[context.length-1] is read.
		if(context.length == 0){
			return;
		}
		double duration = (context[context.length-1] == null || !(context[context.length-1] instanceof Number)) ?
				100.0 : ObjectConverter.toDouble(context[context.length-1]);
		
		final Selector selected = (Selector) context[0];
		Selector selectedItems = FiltersUtil.INSTANCE.selectionFilter((Selector) context[1], false);
		// The filter keeps a chord when the hovered group's label matches neither its source id
		// nor its target id. Those chords fade to opacity 0.1, while connected chords keep their
		// style.
		if (selectedItems.size() == 0) {
			((Selector) context[1]).filter(new ValueFunction<SceneNode, Boolean>() {
				
				@Override
				public Boolean getValue(SceneNode context, Object data, int i, int groupIndext) {
					ChordData currentChord = ((ChordBundleChordDatum)data).getChordData();
					GroupData currentGroupSegmentData = (GroupData) selected.datum();
					if(!ObjectConverter.asString(((MatrixDataStruct)currentChord.source.datum).sourceID).equals(((GroupDataStruct)currentGroupSegmentData.datum).label) && 
							!ObjectConverter.asString(((MatrixDataStruct)currentChord.source.datum).targetID).equals(((GroupDataStruct)currentGroupSegmentData.datum).label)){
						return true;
					}
					return false;
				}
			}).transition().duration(duration).style("opacity", ".1");
		}
	}
}
