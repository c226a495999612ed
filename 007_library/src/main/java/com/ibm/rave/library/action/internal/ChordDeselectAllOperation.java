/*
 * Clears every chord selection in a chord diagram and animates chords and group arcs back to their
 * resting styles. The first context element is the selection of all shapes, which is filtered into
 * chords and group arcs. The last element, when it is a number, is the transition duration. It
 * also resets the per-node properties that the toggle-selection operation leaves on chords and
 * arcs.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.action.ActionOperation;

public class ChordDeselectAllOperation extends ActionOperation{
	
	public OMap<String, Object> chordsOriginalStyleDefault = new OMap<String, Object>();
	public OMap<String, Object> groupsOriginalStyleDefault = new OMap<String, Object>();
	
	/**
	 * Supplied maps are copied entry by entry, so later changes to the caller's maps are not seen.
	 * A null map gets the built-in defaults: chords at 0.8 opacity and groups at 1.0, both with no
	 * stroke.
	 */
	ChordDeselectAllOperation(OMap<String,Object> chordsOriginalStyle, OMap<String,Object> groupsOriginalStyle){
		if (null != chordsOriginalStyle){
			for (String key : chordsOriginalStyle.keySet()) {
				((OMap<String, Object>) chordsOriginalStyleDefault).put(key, chordsOriginalStyle.get(key));
			}
		} else {
			chordsOriginalStyleDefault.put("opacity", 0.8);
			chordsOriginalStyleDefault.put("stroke", null);
		}
		if (null != groupsOriginalStyle){
			for (String key : groupsOriginalStyle.keySet()) {
				((OMap<String, Object>) groupsOriginalStyleDefault).put(key, groupsOriginalStyle.get(key));
			}
		} else {
			groupsOriginalStyleDefault.put("opacity", 1.0);
			groupsOriginalStyleDefault.put("stroke", null);
		}	
	}
	
	@Override
	public void call(Object... context) {
		if (null == context) {
			return;
		}
		
		// For context {shapes, 250} the duration is 250; for {shapes} the last element is the
		// selector, so 100 is used.
		double duration = (context[context.length-1] == null || !(context[context.length-1] instanceof Number)) ?
				100.0 : ObjectConverter.toDouble(context[context.length-1]);
				
		final Selector allShapes = (Selector) context[0];
		Selector chordsSelection = allShapes.filter(".chord");
		
		// Reset selection properties
		
		chordsSelection.property("selected", null)
			.property("_rave_initialColor", null);
		
		
		Transition t = chordsSelection.transition("deselectAllChords")
				.duration(duration);
		
		OMap<String, Object> attr =  chordsOriginalStyleDefault;
		
		for (String key : attr.keySet()) {
			t.style(key, attr.get(key));
		}
		
		Selector groupsSelection = allShapes.filter(".groupPath");
		
		groupsSelection.property("chordReferenceCounter", null);
		Transition t2 = groupsSelection
				.transition("deselectAllGroups")
				.duration(duration);
		
		attr = groupsOriginalStyleDefault;
		
		for (String key : attr.keySet()) {
			t2.style(key, attr.get(key));
		}

	}
}
