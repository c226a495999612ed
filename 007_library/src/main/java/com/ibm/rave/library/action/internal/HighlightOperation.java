package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.FiltersUtil;

/**
 * Hover emphasis: the node in context[0] is marked "highlighted" and, unless selected, takes a
 * stroke darkened from its own colour and the primary style; a style map in context[1] overrides
 * it. A trailing Number is the duration, by default 100.
 */
public class HighlightOperation extends ActionOperation
{
	public OMap<String, Object> primaryStyleDefault = new OMap<String, Object>();

	HighlightOperation()
	{
		primaryStyleDefault.put("stroke", OperationsUtil.DARKER);
		primaryStyleDefault.put("stroke-width", "2px");
	}

	@Override
	public void call(Object... context)
	{
		Selector node = (Selector) context[0];
		node.property("highlighted", true);
		OperationsUtil.apply(FiltersUtil.INSTANCE.selectionFilter(node, true), CommonOperationNamespaces.ACTION_NAMESPACE_HIGHLIGHT,
				OperationsUtil.duration(context, 100), primaryStyleDefault, OperationsUtil.style(context, 1, null));
	}
}
