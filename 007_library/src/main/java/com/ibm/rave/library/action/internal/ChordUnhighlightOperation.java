/*
 * Undoes chord highlighting by fading the chords in context[1] back to their stored opacity. If
 * any chord is selected, nothing changes, so the selection styling is left alone.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.FiltersUtil;

public class ChordUnhighlightOperation extends ActionOperation {
	
	public OMap<String, Object> _chordOriginalStyleDefault = new OMap<String, Object>();

	/**
	 * A supplied map is kept by reference, not copied, and only its opacity entry is read; without
	 * one the opacity is 0.8.
	 */
	ChordUnhighlightOperation(OMap<String, Object> chordOriginalStyle,OMap<String, Object> groupsOriginalStyle){	
		if (null != chordOriginalStyle){
			_chordOriginalStyleDefault = chordOriginalStyle;
		} else {
			_chordOriginalStyleDefault.put("opacity",0.8);
		}
	}
	
	@Override
	public void call(Object... context) {
		double duration = (context[context.length-1] == null || !(context[context.length-1] instanceof Number)) ?
				100.0 : ObjectConverter.toDouble(context[context.length-1]);
		Selector selectedItems = FiltersUtil.INSTANCE.selectionFilter((Selector) context[1], false);
		if (selectedItems.size() == 0) {
			((Selector) context[1])
				.property("stroke", null)
				.transition().duration(duration).style("opacity", _chordOriginalStyleDefault.get("opacity"));
		}
	}
}
