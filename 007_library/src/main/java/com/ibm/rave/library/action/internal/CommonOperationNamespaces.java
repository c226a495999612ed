package com.ibm.rave.library.action.internal;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

/**
 * Shared transition names, so that different operations address the same named transition on a
 * node.
 */
public class CommonOperationNamespaces {
	/**
	 * Namespace used by the selection actions
	 */
	@InlineStringConstant
	public final static String ACTION_NAMESPACE_SELECTION = "__rave_bundle_action_selection__";
	
	/**
	 * Namespace used by the highlight actions
	 */
	
	@InlineStringConstant
	public final static String ACTION_NAMESPACE_HIGHLIGHT = "__rave_bundle_action_highlight__";
}
