/*
 * Defines the string keys that name axis settings, one public static final String per setting,
 * each marked with InlineStringConstant. Keys are dot paths of the form
 * axis.<axis>.<part>.<setting>: the X1 group uses the axis segment x, Y1 uses y and Y2 uses y2,
 * and the part is scale, title, ticks, line, labels or gridlines. The three groups cover the same
 * settings in slightly different order, so adding a setting for one axis means adding matching
 * constants for the other two. The class holds no state and no behavior, and a string that differs
 * in case or hyphenation is a different key.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

/**
 * Every member is a compile-time String constant, so Java copies each value into the classes that
 * use it, and a changed value reaches those classes only after they are recompiled.
 */
public class CommonAxisPropertyIDs {

    /*
     * Properties for X1 axis
     */

    @InlineStringConstant
	public static final String AXIS_X1_SCALE_NICE = "axis.x.scale.nice";

	/**
	 * The last segment is camelCase, so the key must be written with the capital Z.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_SCALE_INCLUDEZERO = "axis.x.scale.includeZero";
	
	/**
	 * Together with the max key, this sits under axis.x.scale alongside nice and includeZero.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_SCALE_MIN = "axis.x.scale.min";
	
	@InlineStringConstant
	public static final String AXIS_X1_SCALE_MAX = "axis.x.scale.max";

	/**
	 * Title keys pair a display switch with the text key, and then four style keys under
	 * axis.x.title.style.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_TITLE_DISPLAY = "axis.x.title.display";

	@InlineStringConstant
    public static final String AXIS_X1_TITLE_TEXT = "axis.x.title.text";

	@InlineStringConstant
	public static final String AXIS_X1_TITLE_STYLE_FONT = "axis.x.title.style.font";
	
	@InlineStringConstant
	public static final String AXIS_X1_TITLE_STYLE_FILL = "axis.x.title.style.fill";
	
	/**
	 * Style keys end in hyphenated names such as font-size, font-family and stroke-dasharray, as
	 * in CSS and SVG, rather than the camelCase used in the other segments.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_TITLE_STYLE_FONTSIZE = "axis.x.title.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_X1_TITLE_STYLE_FONTFAMILY = "axis.x.title.style.font-family";

	/**
	 * Tick keys have only a display switch and a stroke style, with no font or fill.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_TICKS_DISPLAY = "axis.x.ticks.display";

	@InlineStringConstant
	public static final String AXIS_X1_TICKS_STYLE_STROKE = "axis.x.ticks.style.stroke";

    @InlineStringConstant
    public static final String AXIS_X1_LINE_DISPLAY = "axis.x.line.display";

	/**
	 * The layout mode and the three allow flags (stagger, rotate 45, rotate 90) share the
	 * axis.x.labels prefix with the label display and style keys.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_LABELS_LAYOUTMODE = "axis.x.labels.layoutMode";

	@InlineStringConstant
	public static final String AXIS_X1_LABELS_ALLOWSTAGGER = "axis.x.labels.allowStagger";

	@InlineStringConstant
	public static final String AXIS_X1_LABELS_ALLOWROTATE45 = "axis.x.labels.allowRotate45";

	@InlineStringConstant
	public static final String AXIS_X1_LABELS_ALLOWROTATE90 = "axis.x.labels.allowRotate90";

	/**
	 * This line key is declared among the label keys, but its value still begins axis.x.line; the
	 * order of declaration has no effect on any key.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_LINE_STYLE_STROKE = "axis.x.line.style.stroke";

	@InlineStringConstant
	public static final String AXIS_X1_LABELS_DISPLAY = "axis.x.labels.display";

	/**
	 * As with includeZero, the capital P in zoomPan is part of the key.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_LABELS_ZOOMPAN = "axis.x.labels.zoomPan";

	@InlineStringConstant
	public static final String AXIS_X1_LABELS_STYLE_FONT = "axis.x.labels.style.font";
	
	@InlineStringConstant
	public static final String AXIS_X1_LABELS_STYLE_FILL = "axis.x.labels.style.fill";
	
	@InlineStringConstant
	public static final String AXIS_X1_LABELS_STYLE_FONTSIZE = "axis.x.labels.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_X1_LABELS_STYLE_FONTFAMILY = "axis.x.labels.style.font-family";

	@InlineStringConstant
	public static final String AXIS_X1_GRIDLINES_DISPLAY = "axis.x.gridlines.display";
	
	@InlineStringConstant
	public static final String AXIS_X1_GRIDLINES_STYLE_STROKE = "axis.x.gridlines.style.stroke";
	
	/**
	 * Gridlines carry a dash pattern key in addition to the stroke key, which tick and line keys
	 * do not have.
	 */
	@InlineStringConstant
	public static final String AXIS_X1_GRIDLINES_STYLE_STROKEDASHARRAY = "axis.x.gridlines.style.stroke-dasharray";
	
	/*
	 * Properties for Y1 axis
	 */

    @InlineStringConstant
    public static final String AXIS_Y1_SCALE_NICE = "axis.y.scale.nice";

	/**
	 * Y1 keys use the bare segment y, not y1, just as the X1 keys use x.
	 */
	@InlineStringConstant
	public static final String AXIS_Y1_SCALE_INCLUDEZERO = "axis.y.scale.includeZero";
	
	@InlineStringConstant
	public static final String AXIS_Y1_SCALE_MIN = "axis.y.scale.min";
	
	@InlineStringConstant
	public static final String AXIS_Y1_SCALE_MAX = "axis.y.scale.max";
	
	@InlineStringConstant
	public static final String AXIS_Y1_TITLE_DISPLAY = "axis.y.title.display";

	@InlineStringConstant
    public static final String AXIS_Y1_TITLE_TEXT = "axis.y.title.text";

	@InlineStringConstant
	public static final String AXIS_Y1_TITLE_STYLE_FONT = "axis.y.title.style.font";
	
	@InlineStringConstant
	public static final String AXIS_Y1_TITLE_STYLE_FILL = "axis.y.title.style.fill";
	
	@InlineStringConstant
	public static final String AXIS_Y1_TITLE_STYLE_FONTSIZE = "axis.y.title.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_Y1_TITLE_STYLE_FONTFAMILY = "axis.y.title.style.font-family";

	@InlineStringConstant
	public static final String AXIS_Y1_TICKS_DISPLAY = "axis.y.ticks.display";

	@InlineStringConstant
	public static final String AXIS_Y1_TICKS_STYLE_STROKE = "axis.y.ticks.style.stroke";

    @InlineStringConstant
    public static final String AXIS_Y1_LINE_DISPLAY = "axis.y.line.display";

	@InlineStringConstant
	public static final String AXIS_Y1_LINE_STYLE_STROKE = "axis.y.line.style.stroke";

	/**
	 * In this group the label display key comes before the layout mode and allow flags, but the
	 * set of label keys matches X1.
	 */
	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_DISPLAY = "axis.y.labels.display";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_LAYOUTMODE = "axis.y.labels.layoutMode";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_ALLOWSTAGGER = "axis.y.labels.allowStagger";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_ALLOWROTATE45 = "axis.y.labels.allowRotate45";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_ALLOWROTATE90 = "axis.y.labels.allowRotate90";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_ZOOMPAN = "axis.y.labels.zoomPan";

	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_STYLE_FONT = "axis.y.labels.style.font";
	
	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_STYLE_FILL = "axis.y.labels.style.fill";
	
	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_STYLE_FONTSIZE = "axis.y.labels.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_Y1_LABELS_STYLE_FONTFAMILY = "axis.y.labels.style.font-family";

	@InlineStringConstant
	public static final String AXIS_Y1_GRIDLINES_DISPLAY = "axis.y.gridlines.display";
	
	@InlineStringConstant
	public static final String AXIS_Y1_GRIDLINES_STYLE_STROKE = "axis.y.gridlines.style.stroke";
	
	@InlineStringConstant
	public static final String AXIS_Y1_GRIDLINES_STYLE_STROKEDASHARRAY = "axis.y.gridlines.style.stroke-dasharray";
	
	/*
	 * Properties for Y2 axis
	 */
    @InlineStringConstant
    public static final String AXIS_Y2_SCALE_NICE = "axis.y2.scale.nice";

	/**
	 * Only the second vertical axis carries a digit in its segment, y2, which keeps its keys apart
	 * from the Y1 keys under axis.y.
	 */
	@InlineStringConstant
	public static final String AXIS_Y2_SCALE_INCLUDEZERO = "axis.y2.scale.includeZero";
	
	@InlineStringConstant
	public static final String AXIS_Y2_SCALE_MIN = "axis.y2.scale.min";
	
	@InlineStringConstant
	public static final String AXIS_Y2_SCALE_MAX = "axis.y2.scale.max";

	@InlineStringConstant
	public static final String AXIS_Y2_TITLE_DISPLAY = "axis.y2.title.display";

	@InlineStringConstant
    public static final String AXIS_Y2_TITLE_TEXT = "axis.y2.title.text";

	@InlineStringConstant
	public static final String AXIS_Y2_TITLE_STYLE_FONT = "axis.y2.title.style.font";
	
	@InlineStringConstant
	public static final String AXIS_Y2_TITLE_STYLE_FILL = "axis.y2.title.style.fill";
	
	@InlineStringConstant
	public static final String AXIS_Y2_TITLE_STYLE_FONTSIZE = "axis.y2.title.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_Y2_TITLE_STYLE_FONTFAMILY = "axis.y2.title.style.font-family";

	@InlineStringConstant
	public static final String AXIS_Y2_TICKS_DISPLAY = "axis.y2.ticks.display";

	/**
	 * Here the label layout keys are declared before the tick stroke key; the values still follow
	 * the same pattern as the other two axes.
	 */
	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_LAYOUTMODE = "axis.y2.labels.layoutMode";

	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_ALLOWSTAGGER = "axis.y2.labels.allowStagger";

	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_ALLOWROTATE45 = "axis.y2.labels.allowRotate45";

	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_ALLOWROTATE90 = "axis.y2.labels.allowRotate90";

	@InlineStringConstant
	public static final String AXIS_Y2_TICKS_STYLE_STROKE = "axis.y2.ticks.style.stroke";

    @InlineStringConstant
    public static final String AXIS_Y2_LINE_DISPLAY = "axis.y2.line.display";

    /**
     * The line and label display keys use the same part names as X1 and Y1, with y2 in place of
     * the axis letter.
     */
    @InlineStringConstant
    public static final String AXIS_Y2_LINE_STYLE_STROKE = "axis.y2.line.style.stroke";

    @InlineStringConstant
    public static final String AXIS_Y2_LABELS_DISPLAY = "axis.y2.labels.display";

    @InlineStringConstant
    public static final String AXIS_Y2_LABELS_ZOOMPAN = "axis.y2.labels.zoomPan";

	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_STYLE_FONT = "axis.y2.labels.style.font";
	
	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_STYLE_FILL = "axis.y2.labels.style.fill";
	
	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_STYLE_FONTSIZE = "axis.y2.labels.style.font-size";
	
	@InlineStringConstant
	public static final String AXIS_Y2_LABELS_STYLE_FONTFAMILY = "axis.y2.labels.style.font-family";

	@InlineStringConstant
	public static final String AXIS_Y2_GRIDLINES_DISPLAY = "axis.y2.gridlines.display";
	
	@InlineStringConstant
	public static final String AXIS_Y2_GRIDLINES_STYLE_STROKE = "axis.y2.gridlines.style.stroke";
	
	/**
	 * This is the last per-axis key; each of the three groups ends with the gridlines dash
	 * pattern.
	 */
	@InlineStringConstant
	public static final String AXIS_Y2_GRIDLINES_STYLE_STROKEDASHARRAY = "axis.y2.gridlines.style.stroke-dasharray";
	
	/**
	 * There is no axis letter between axis and labels, so this single key is shared by all axes
	 * rather than set for each axis.
	 */
	@InlineStringConstant
	public static final String AXIS_TEXT_TRUNCATION_INDICATOR = "axis.labels.truncationText";
}
