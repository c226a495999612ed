/*
 * Type strings that callers put in the arguments' type list and that come back in each item's
 * type(). Names ending in "-*" are group types, which ImageMapImpl expands into their simple
 * members; for example, element-* becomes element-shape and element-label.
 */
package com.ibm.rave.library.ext.imagemap;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

public class ImageMapSceneItemTypes {
	
	/**
	 * Given to items whose node has none of the known classes. It has no selector entry, so
	 * requesting it yields the unknown-scene-type error.
	 */
	@InlineStringConstant public static final String TYPE_UNKNOWN 		= "TYPE_UNKNOWN";
	
	@InlineStringConstant public static final String TYPE_ELEMENT_SHAPE	= "element-shape";
	@InlineStringConstant public static final String TYPE_ELEMENT_LABEL	= "element-label";
	@InlineStringConstant public static final String TYPE_ELEMENT_ALL	= "element-*";
	
	@InlineStringConstant public static final String TYPE_AXIS_TITLE	= "axis-title";
	@InlineStringConstant public static final String TYPE_AXIS_LINE		= "axis-line";
	@InlineStringConstant public static final String TYPE_AXIS_TICK		= "axis-tick";
	@InlineStringConstant public static final String TYPE_AXIS_LABEL	= "axis-label";
	@InlineStringConstant public static final String TYPE_AXIS_GRIDLINE	= "axis-gridline";
	@InlineStringConstant public static final String TYPE_AXIS_ALL		= "axis-*";
	
	@InlineStringConstant public static final String TYPE_LEGEND_TITLE	= "legend-title";
	@InlineStringConstant public static final String TYPE_LEGEND_TICK	= "legend-tick";
	@InlineStringConstant public static final String TYPE_LEGEND_LABEL	= "legend-label";
	@InlineStringConstant public static final String TYPE_LEGEND_ALL	= "legend-*";
}
