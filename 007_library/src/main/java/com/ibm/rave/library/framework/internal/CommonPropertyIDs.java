/*
 * Defines the string keys for chart-wide settings that are not tied to a single axis. These cover
 * layout padding and sizes, background, legend, color palette, size scale, effect, font and word
 * settings, data handling, zoom, sort, axis alignment, shadow, line pattern and data labels. Each
 * key is a public static final String marked with InlineStringConstant. Keys are dot paths grouped
 * by their first segment, and a few are a single word with no group. The class has no state or
 * methods.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

/**
 * As with the axis keys, these are compile-time constants copied into the classes that use them,
 * so a changed value reaches those classes only after they are recompiled.
 */
public class CommonPropertyIDs {

	// Layout
	@InlineStringConstant
	public static final String LAYOUT_PADDING = "layout.padding";

	/**
	 * Chart padding has one key per side, while the general padding key above has no side segment.
	 */
	@InlineStringConstant
	public static final String LAYOUT_CHART_PADDING_LEFT = "layout.chart.padding.left";

	@InlineStringConstant
	public static final String LAYOUT_CHART_PADDING_TOP = "layout.chart.padding.top";

	@InlineStringConstant
	public static final String LAYOUT_CHART_PADDING_RIGHT = "layout.chart.padding.right";

	@InlineStringConstant 
	public static final String LAYOUT_CHART_PADDING_BOTTOM = "layout.chart.padding.bottom";

	/**
	 * The legend and chart keys use the single segment legendchart, written with no dot or capital
	 * letter.
	 */
	@InlineStringConstant
	public static final String LAYOUT_LEGEND_CHART_GAP = "layout.legendchart.gap";

	@InlineStringConstant
	public static final String LAYOUT_LEGEND_CHART_ALIGN = "layout.legendchart.align";

	/**
	 * Legend size comes as a min, preferred and max triple, and each axis side below uses the same
	 * triple.
	 */
	@InlineStringConstant
	public static final String LAYOUT_LEGENDSIZE_MIN = "layout.legendsize.min";

	@InlineStringConstant
	public static final String LAYOUT_LEGENDSIZE_PREFERRED = "layout.legendsize.preferred";

	@InlineStringConstant
	public static final String LAYOUT_LEGENDSIZE_MAX = "layout.legendsize.max";

	/**
	 * The axis size keys use the sides top, left, bottom and right, with three keys for each side.
	 */
	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_TOP_MIN = "layout.axissize.top.min";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_TOP_PREFERRED = "layout.axissize.top.preferred";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_TOP_MAX = "layout.axissize.top.max";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_LEFT_MIN = "layout.axissize.left.min";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_LEFT_PREFERRED = "layout.axissize.left.preferred";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_LEFT_MAX = "layout.axissize.left.max";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_BOTTOM_MIN = "layout.axissize.bottom.min";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_BOTTOM_PREFERRED = "layout.axissize.bottom.preferred";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_BOTTOM_MAX = "layout.axissize.bottom.max";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_RIGHT_MIN = "layout.axissize.right.min";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_RIGHT_PREFERRED = "layout.axissize.right.preferred";

	@InlineStringConstant
	public static final String LAYOUT_AXISSIZE_RIGHT_MAX = "layout.axissize.right.max";

	// Background
	@InlineStringConstant
	public static final String BACKGROUND_CHART_COLOR = "background.chart.color";

	@InlineStringConstant
	public static final String BACKGROUND_ELEMENTS_COLOR = "background.elements.color";

	/**
	 * The Background heading sits above this key, but its value is the single segment transpose,
	 * with no group prefix.
	 */
	@InlineStringConstant
	public static final String TRANSPOSE ="transpose";

	// Legend
	@InlineStringConstant
	public static final String LEGEND_DISPLAY = "legend.display";

	@InlineStringConstant
	public static final String LEGEND_POSITION = "legend.position";

	@InlineStringConstant
	public static final String LEGEND_TITLE = "legend.title";

	/**
	 * Legend style keys use titlestyle and entrystyle as one segment, unlike the axis keys, which
	 * use separate title.style and labels.style segments.
	 */
	@InlineStringConstant
	public static final String LEGEND_TITLESTYLE_FILL = "legend.titlestyle.fill";

	@InlineStringConstant
	public static final String LEGEND_TITLESTYLE_FONT = "legend.titlestyle.font";
	
	@InlineStringConstant
	public static final String LEGEND_ENTRYSTYLE_FONT = "legend.entrystyle.font";

	/**
	 * This key and the font family key are spelled fontsize and fontfamily with no hyphen, unlike
	 * the axis keys' font-size and font-family, so the two forms are different strings.
	 */
	@InlineStringConstant
	public static final String LEGEND_TITLESTYLE_FONTSIZE = "legend.titlestyle.fontsize";

	@InlineStringConstant
	public static final String LEGEND_TITLESTYLE_FONTFAMILY = "legend.titlestyle.fontfamily";

	// Color palette
	@InlineStringConstant
	public static final String COLOR_PALETTE = "color.palette";

	@InlineStringConstant
	public static final String COLOR_NULL = "color.null";

	/**
	 * The dynamic palette has three keys, min, mid and max, under color.dynamicPalette, in
	 * camelCase.
	 */
	@InlineStringConstant
	public static final String COLOR_DYNAMICPALETTE_MIN = "color.dynamicPalette.min";

	@InlineStringConstant
	public static final String COLOR_DYNAMICPALETTE_MID = "color.dynamicPalette.mid";

	@InlineStringConstant
	public static final String COLOR_DYNAMICPALETTE_MAX = "color.dynamicPalette.max";

	// Size scale
	@InlineStringConstant
	public static final String SIZESCALE_FIRST = "sizeScale.first";

	/**
	 * Size scale keys are named first and second, not min and max.
	 */
	@InlineStringConstant
	public static final String SIZESCALE_SECOND = "sizeScale.second";

	// Effect

	@InlineStringConstant
	public static final String EFFECT_NAME = "effect.name";

	@InlineStringConstant
	public static final String EFFECT_DURATION = "effect.duration";

	// Font and word settings
	@InlineStringConstant
	public static final String FONT_PADDING = "font.padding";

	/**
	 * The minSize and maxSize segments are camelCase, while the padding and family keys in this
	 * group are plain words.
	 */
	@InlineStringConstant
	public static final String FONT_MIN_SIZE = "font.minSize";

	@InlineStringConstant
	public static final String FONT_MAX_SIZE = "font.maxSize";

	@InlineStringConstant
	public static final String WORD_ORIENTATION = "word.orientation";

	@InlineStringConstant
	public static final String FONT_FAMILY = "font.family";

	// Data handling
	@InlineStringConstant
	public static final String DATA_HANDLING = "data.handling";

	// Zoom control
	@InlineStringConstant
	public static final String ZOOM = "zoom";

	// Sort control
	@InlineStringConstant
	public static final String SORT_PROPERTY_ID = "sort";

	// Axis alignment control
	@InlineStringConstant
	public static final String GRID_ALIGN_DEPENDENT_AXES = "grid.alignaxes";

	/**
	 * These shadow keys have no heading of their own and begin with shadow, which is a different
	 * group from the label.shadow key below.
	 */
	@InlineStringConstant
	public static final String SHADOW_DISPLAY = "shadow.display";

	@InlineStringConstant
	public static final String SHADOW_STYLE = "shadow.style";

	@InlineStringConstant
	public static final String LINE_PATTERN =  "line.pattern";
	
	/**
	 * The value labelstyle.font is a different key from legend.entrystyle.font and from the
	 * per-axis labels.style.font keys.
	 */
	@InlineStringConstant
	public static final String LABEL_FONTSTYLE =  "labelstyle.font";
	
	/**
	 * The constant's name lacks DISPLAY, but its value ends in .display and shares the data.label
	 * prefix with the type key.
	 */
	@InlineStringConstant
	public static final String DATA_LABEL =  "data.label.display";
	@InlineStringConstant
	public static final String DATA_LABEL_TYPE =  "data.label.type";
	
	/**
	 * This key and label.shadow are separate top-level groups, not part of the data.label or
	 * labelstyle keys.
	 */
	@InlineStringConstant
	public static final String CONTRAST_LABEL_COLOR = "contrast.label.color";
	
	@InlineStringConstant
	public static final String LABEL_SHADOW = "label.shadow";
														
}
