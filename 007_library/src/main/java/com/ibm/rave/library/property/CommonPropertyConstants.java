package com.ibm.rave.library.property;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.svg.SymbolCreator;
import com.ibm.rave.library.framework.internal.CommonPropertyIDs;

/**
 * Option values for properties, next to the ids inherited from CommonPropertyIDs. Several values
 * share a string ("none", "None", "top", "left", "middle", "end"), so a value only has meaning
 * together with the property it is set on.
 */
public class CommonPropertyConstants extends CommonPropertyIDs {

    /**
     * Option for hierarchical data model
     */
    @InlineStringConstant
	public static final String DATA_MODEL_HIERACHY = "HierarchyData";

    /**
     * Option for flat simple data model
     */
    @InlineStringConstant
	public static final String DATA_MODEL_SIMPLE = "SimpleData";

    /**
     * No data processing
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_NONE = "None";

    /**
     * Sequential data values.
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_CLUSTERED = "Clustered";

    /**
     * Overlay data values.
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_SIMPLE = "Simple";

    /**
     * Stacked data values.
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_STACKED = "Stacked";

    /**
     * Data values are stacked and shown as percentage.
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_STACKED100 = "Stacked100";

    /**
     * Stream data values.
     */
    @InlineStringConstant
	public static final String DATA_HANDLING_STREAM = "Stream";

    /**
     * Effect used when animation is enabled.
     */
    @InlineStringConstant
	public static final String EFFECT_GROW = "grow";

    /**
     * Effect used when animation is enabled.
     */
    @InlineStringConstant
	public static final String EFFECT_FROMBASE = "fromBase";

    /**
     * Effect used when animation is enabled.
     */
    @InlineStringConstant
	public static final String EFFECT_GROW_FROMBASE = "growfromBase";

    /**
     * Effect used when animation is enabled.
     */
    @InlineStringConstant
	public static final String EFFECT_TRANSITION = "transition";

    /**
     * Effect used when animation is not enabled.
     */
    @InlineStringConstant
	public static final String EFFECT_NONE = "none";

    /**
     * Indicates that a circle shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_CIRCLE = "circle";

    /**
     * Indicates that a cross shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_CROSS = "cross";

    /**
     * Indicates that a diamond shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_DIAMOND = "diamond";

    /**
     * Indicates that a square shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_SQUARE = "square";

    /**
     * Indicates that a downward arrow shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_TRIANGLE_DOWN = "triangle-down";

    /**
     * Indicates that an upward arrow shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_TRIANGLE_UP = "triangle-up";

    /**
     * Indicates that a horizontal rectangle glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_HORIZONTAL_RECTANGLE = "horizontal-rectangle";

    /**
     * Indicates that a vertical rectangle shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_VERTICAL_RECTANGLE = "vertical-rectangle";

    /**
     * Indicates that a left arrow shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_TRIANGLE_LEFT = "triangle-left";

    /**
     * Indicates that a right arrow shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_TRIANGLE_RIGHT = "triangle-right";

    /**
     * Indicates that a star shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_STAR = "star";

    /**
     * Indicates that a donut shape glyph should be shown over a data value.
     * The thickness of the shape is 70% of its radius.
     */
    @InlineStringConstant
	public static final String SYMBOL_DONUT = "donut";

    /**
     * Indicates that a thin donut shape glyph should be shown over a data value.
     */
    @InlineStringConstant
	public static final String SYMBOL_DONUT_THIN = "donut-thin";

    /**
     * Indicates that a donut plus shape glyph should be shown over a data value.
     * The glyph is a circle overlaid with a smaller donut.
     */
    @InlineStringConstant
	public static final String SYMBOL_DONUT_PLUS = "donutPlus";

    /**
     * Share of the glyph area given to the inner donut of DONUT_PLUS. Its radius is sqrt(0.6) ≈
     * 0.775 of the outer circle's radius.
     */
    public static final double DONUT_PLUS_RATIO = 0.6;
	/**
	 * The {@link SymbolCreator} to create donut plus glyphs.
	 */
	public static final SymbolCreator DONUT_PLUS = new SymbolCreator() {
		
		@Override
        public String create(double size) {
			// size is an area, so the radius is the radius of a circle with that area. For
			// example, size 100 gives r ≈ 5.64. Size 0 gives zero-radius arcs, and a negative size
			// puts NaN into the path.
			double r = Math.sqrt(size / Math.PI);
			// Full circle as two half arcs, bottom to top and back. One SVG arc whose end point
			// equals its start point draws nothing. This ring winds clockwise on screen (sweep
			// flag 1).
			String circle = "M0," + r + "A" + r + "," + r + " 0 1,1 0," + (-r) + "A" + r + "," + r + " 0 1,1 0," + r + "Z";
			// For size 100: r1 ≈ 4.37 and r2 ≈ 3.06. The hole radius is always 70% of the donut's
			// outer radius.
			double r1 = Math.sqrt(size * DONUT_PLUS_RATIO / Math.PI), r2 = r1 * 0.7;
			// Relative move to (-r1,0), then two half arcs across a width of 2*r1. Sweep flag 0
			// winds this ring counterclockwise, opposite to the full circle.
			String o = "M0 0m-" + r1 + ",0a" + r1 + "," + r1 + ",0 1,0 " + r1 * 2 + ",0a " + r1 + "," + r1 + " 0 1,0 -" + r1 * 2 + ",0z";
			// Sweep flag 1 reverses the winding again. The result is the same under both nonzero
			// and evenodd fill: a filled outer band, an empty band, then a filled core.
			String i = "M0 0m-" + r2 + ",0a" + r2 + "," + r2 + ",0 0,1 " + r2 * 2 + ",0a " + r2 + "," + r2 + " 0 0,1 -" + r2 * 2 + ",0z";
			// The three subpaths must stay in this one string. The gaps come only from how the
			// rings combine inside a single path.
			return circle + o + i;
		}
	};

	/**
	 * The {@link SymbolCreator} to create thin donut glyphs.
	 */
	public static final SymbolCreator DONUT_THIN = new SymbolCreator() {

		@Override
        public String create(double size) {
			// Same area-to-radius rule as DONUT_PLUS. For size 100, r1 ≈ 5.64.
			double r1 = Math.sqrt(size / Math.PI);
			// Hole radius is 70% of the outer radius. For size 100, r2 ≈ 3.95, leaving a band
			// about 1.69 wide.
			double r2 = r1 * 0.7;
			// Counterclockwise outer ring (sweep flag 0), starting at (-r1,0) after the relative
			// move.
			String o1 = "M0 0m-" + r1 + ",0a" + r1 + "," + r1 + ",0 1,0 " + r1 * 2 + ",0a " + r1 + "," + r1 + " 0 1,0 -" + r1 * 2 + ",0z";
			// Clockwise inner ring (sweep flag 1). The opposite winding cuts the hole under
			// nonzero fill as well as under evenodd.
			String i1 = "M0 0m-" + r2 + ",0a" + r2 + "," + r2 + ",0 0,1 " + r2 * 2 + ",0a " + r2 + "," + r2 + " 0 0,1 -" + r2 * 2 + ",0z";
			return o1 + i1;
		}
	};

    //palette IDs
    @InlineStringConstant
	public static final String PALETTE_ID_SampleContinuous = "SampleContinuousPalette";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousFlow = "ContinuousFlow";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousClassic = "ContinuousClassic";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousContemporary = "ContinuousContemporary";

    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousActive = "ContinuousActive";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousCorporate = "ContinuousCorporate";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousDynamic = "ContinuousDynamic";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousExcel = "ContinuousExcel";

    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousExcel2007 = "ContinuousExcel2007";

    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousJazz = "ContinuousJazz";

    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousMetro = "ContinuousMetro";

    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousModern = "ContinuousModern";
    
    @InlineStringConstant
	public static final String PALETTE_ID_ContinuousHeatMapFlow = "ContinuousHeatMapFlow";
    
    //Axis location options
    /**
     * The axis is placed on the left hand side of this chart.
     */
    @InlineStringConstant
	public static final String AXIS_LEFT = "left";
    
    /**
     * The axis is placed on the right hand side of this chart.
     */
    @InlineStringConstant
	public static final String AXIS_RIGHT = "right";
    
    /**
     * The axis is placed at the top of this chart.
     */
    @InlineStringConstant
	public static final String AXIS_TOP = "top";
    
    /**
     * The axis is placed on the bottom of this chart.
     */
    @InlineStringConstant
	public static final String AXIS_BOTTOM = "bottom";
    
    /**
     * Vertical orientation
     */
    @InlineStringConstant
	public static final String ORIENTATION_VERTICAL = "vertical";
    
    /**
     * Horizontal orientation
     */
    @InlineStringConstant
	public static final String ORIENTATION_HORIZONTAL = "horizontal";
    
    /**
     * User can zoom on all axes
     */
    @InlineStringConstant
	public static final String ZOOM_ALL = "all";
    
    /**
     * User can zoom on the primary category axis
     */
    @InlineStringConstant
	public static final String ZOOM_X = "x";
    
    /**
     * User can zoom on the primary value axis
     */
    @InlineStringConstant
	public static final String ZOOM_Y = "y";
    
    /**
     * User can zoom on the secondary category axis
     */
    @InlineStringConstant
	public static final String ZOOM_X2 = "x2";
    
    /**
     * User can zoom on the secondary value axis
     */
    @InlineStringConstant
	public static final String ZOOM_Y2 = "y2";
    
    /**
     * User can't zoom on axes in this chart.
     */
    @InlineStringConstant
	public static final String ZOOM_NONE = "none";
    
    /**
     * No sorting needs to be applied to the data point or series
     */
    @InlineStringConstant
	public static final String SORT_NONE = "none";
    
    /**
     * Sort in ascending order (small first)
     */
    @InlineStringConstant
	public static final String SORT_ASCENDING = "ascending";
    
    /**
     * Sort in descending order (large first)
     */
    @InlineStringConstant
	public static final String SORT_DESCENDING = "descending";
    
    /**
     * Line plot type option
     */
    @InlineStringConstant
	public static final String LINE_AND_POINTS = "line_points";
    
    /**
     * Line plot type option
     */
    @InlineStringConstant
	public static final String LINE_ONLY = "line";
    
    /**
     * Line plot type option
     */
    @InlineStringConstant
	public static final String POINTS_ONLY = "points";
    
    /**
     * Line interpolate type: linear
     */
    @InlineStringConstant
	public static final String INTERPOLATE_LINEAR = "linear";
    
    /**
     * Line interpolate type: stepwise
     */
    @InlineStringConstant
	public static final String INTERPOLATE_STEP = "step";
    
    /**
     * Line interpolate type: before stepwise
     */
    @InlineStringConstant
	public static final String INTERPOLATE_STEP_BEFORE = "step-before";
    
    /**
     * Line interpolate type: after stepwise
     */
    @InlineStringConstant
	public static final String INTERPOLATE_STEP_AFTER = "step-after";
    
    /**
     * Line interpolate type: B-spline
     */
    @InlineStringConstant
	public static final String INTERPOLATE_BASIS = "basis";
    
    /**
     * Line interpolate type: B-spline, open
     */
    @InlineStringConstant
	public static final String INTERPOLATE_BASIS_OPEN = "basis-open";
    
    /**
     * Line interpolate type: B-spline, closed loop
     */
    @InlineStringConstant
	public static final String INTERPOLATE_BASIS_CLOSED = "basis-closed";
    
    /**
     * Line interpolate type: bundle
     */
    @InlineStringConstant
	public static final String INTERPOLATE_BUNDLE = "bundle";
    
    /**
     * Line interpolate type: cardinal spline
     */
    @InlineStringConstant
	public static final String INTERPOLATE_CARDINAL = "cardinal";
    
    /**
     * Line interpolate type: cardinal spline, open
     */
    @InlineStringConstant
	public static final String INTERPOLATE_CARDINAL_OPEN = "cardinal-open";
    
    /**
     * Line interpolate type: cardinal spline, closed loop
     */
    @InlineStringConstant
	public static final String INTERPOLATE_CARDINAL_CLOSED = "cardinal-closed";
    
    /**
     * Line interpolate type: monotone cubic
     */
    @InlineStringConstant
	public static final String INTERPOLATE_MONOTONE = "monotone";
    
    /**
     * 
     * When defining position for {@link com.ibm.rave.library.framework.trait.LineTrait}'s legendPosition or
     * {@link com.ibm.rave.library.framework.meta.AreaChartImpl}'s legendPosition, legend positions
     * can be assigned with top position which will put legend to the top of its display area. 
     */
    @InlineStringConstant
	public static final String LEGEND_POSITION_TOP = "top";
    
    /**
     * 
     * When defining position for {@link com.ibm.rave.library.framework.trait.LineTrait}'s legendPosition,
     * {@link com.ibm.rave.library.framework.meta.AreaChartImpl}'s legendPosition, legend positions
     * can be assigned with bottom position which will put legend to the bottom of its display area. 
     */
    @InlineStringConstant
	public static final String LEGEND_POSITION_BOTTOM = "bottom";
    
    /**
     * 
     * When defining position for {@link com.ibm.rave.library.framework.trait.LineTrait}'s legendPosition, 
     * {@link com.ibm.rave.library.framework.meta.AreaChartImpl}'s legendPosition, legend positions
     * can be assigned with right position which will put legend to the right side of its display area. 
     */
    @InlineStringConstant
	public static final String LEGEND_POSITION_RIGHT = "right";
    
    /**
     * 
     * When defining position for {@link com.ibm.rave.library.framework.trait.LineTrait}'s legendPosition,
     * {@link com.ibm.rave.library.framework.meta.AreaChartImpl}'s legendPosition, legend positions
     * can be assigned with left position which will put legend to the left side of its display area. 
     */
    @InlineStringConstant
	public static final String LEGEND_POSITION_LEFT = "left";
    
    @InlineStringConstant
	public static final String INITIAL_COLOR = "_rave_initialColor";
    
    //text anchor position options
    /**
     * Text anchor position is placed at the beginning of text
     */
    @InlineStringConstant
	public static final String TEXT_ANCHOR_START = "start";
    
    /**
     * Text anchor position is placed at the middle of text
     */
    @InlineStringConstant
	public static final String TEXT_ANCHOR_MIDDLE = "middle";
    
    /**
     * Text anchor position is placed at the end of text
     */
    @InlineStringConstant
	public static final String TEXT_ANCHOR_END = "end";
    
    //vertical alignment options
    
    
    /**
     * Vertical alignment can be top-aligned
     */
    @InlineStringConstant
	public static final String VERTICAL_ALIGNMENT_TOP = "top";

    /**
     * Vertical alignment can be middle/centered
     */
    @InlineStringConstant
	public static final String VERTICAL_ALIGNMENT_MIDDLE = "middle";
    
    /**
     * Vertical alignment can be end/bottom aligned
     */
    @InlineStringConstant
	public static final String VERTICAL_ALIGNMENT_END = "end";
    
    //line pattern options
    /**
     * Line is plotted as a solid line in display.
     */
    @InlineStringConstant
	public static final String LINE_PATTERN_SOLID = "solid";
    
    /**
     * Line is plotted as a dashed line in display.
     */
    @InlineStringConstant
	public static final String LINE_PATTERN_DASHED = "dashed";
    
    /**
     * There is no data label in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_NONE = "None";
    
    /**
     * The data values are displayed in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_SHOW = "Show";
    
    /**
     * The data values are displayed as percentages in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_SHOW_AS_PERCENTAGE = "ShowAsPercentage";
    
    /**
     * The data values are displayed in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_VALUE = "Value";
    
    /**
     * The percent of category values are displayed in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_PERCENT_BY_CATEGORY = "PercentOfCategory";
    
    /**
     * The percent of color values are displayed in data chart controls.
     */
    @InlineStringConstant
	public static final String DATA_LABEL_PERCENT_BY_COLOR = "PercentOfColor";
}
