package com.ibm.rave.library.action;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;

/**
 * Filters over the selection state that the operations keep in the "selected" node property.
 */
public final class FiltersUtil
{
	public static final FiltersUtil INSTANCE = new FiltersUtil();

	private FiltersUtil()
	{
	}

	/**
	 * The selected nodes of s, or with unselected the others.
	 */
	public Selector selectionFilter(Selector s, final boolean unselected)
	{
		return s.filter((node, data, i, j) -> ObjectConverter.toBoolean(node.getProperty("selected")) != unselected);
	}
}
