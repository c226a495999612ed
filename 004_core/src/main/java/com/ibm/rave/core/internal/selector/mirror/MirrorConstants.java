/*
 * Property keys under which mirroring stores its flags and references on scene nodes.
 */
package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

public class MirrorConstants {
	
	@InlineStringConstant
	public static final String MIRRORED_PROPERTY = "__rave-mirrored__";
	/**
	 * Used only in this package: the wrapping-group flag, the raw-access flag kept on a node's
	 * owner, and the extendable node's reference to its wrapping group.
	 */
	static final String MIRRORED_GROUP_PROPERTY = "__rave-mirrored-group__";	
	static final String RAW_NODE_ACCESS_PROPERTY = "__rave-raw-node-access__";	
	static final String GROUP_NODE_PROPERTY = "__rave-group-node-property__";
	public static final String MIRRORED_OWNER_GROUP_NODE_PROPERTY = "__rave-owner-group-node-property__";
	public static final String ORIGINAL_STYLE_ATTRIBUTE          = "__rave-original-style__";
	public static final String ORIGINAL_TRANSFORM_ATTRIBUTE          = "__rave-original-transform__";
}
