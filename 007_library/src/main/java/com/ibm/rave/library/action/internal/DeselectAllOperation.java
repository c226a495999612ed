/*
 * Clears the selected flag and the cached initial colour on every shape in context[0]. It then
 * animates those shapes back to a stored style in the selection transition namespace. A numeric
 * last element sets the duration, which defaults to 100.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.action.ActionOperation;

public class DeselectAllOperation extends ActionOperation{
	
	public OMap<String, Object> originalStyleDefault = new OMap<String, Object>();

	DeselectAllOperation(OMap<String,Object> originalStyle){
		if (null != originalStyle){
			for (String key : originalStyle.keySet()) {
				((OMap<String, Object>) originalStyleDefault).put(key, originalStyle.get(key));
			}
		}
		
		// Written after the copy, so opacity is always 1.0: {opacity 0.5, fill red} becomes
		// {opacity 1.0, fill red}.
		originalStyleDefault.put("opacity", 1.0);
	}
	
	@Override
	public void call(Object... context) {
		if (null == context) {
			return;
		}
		double duration = (context[context.length-1] == null || !(context[context.length-1] instanceof Number)) ?
				100.0 : ObjectConverter.toDouble(context[context.length-1]) ;
		
		((Selector) context[0]).property("selected", null)
				.property("_rave_initialColor", null);
		
		Transition t = ((Selector) context[0]).transition(CommonOperationNamespaces.ACTION_NAMESPACE_SELECTION)
				.duration(duration);
		
		OMap<String, Object> attr = originalStyleDefault;
		
		for (String key : attr.keySet()) {
			t.style(key, attr.get(key));
		}

	}
}
