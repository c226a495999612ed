package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;

@FunctionClass(value = "getValue", contextInvocation = true)
@SuppressWarnings({ "nls", "unused" })
public abstract class CustomFormatter {
    // These alias CustomFormatInfo roles, so they compare equal to paintInfo.role().
    @InlineStringConstant
    public final static String X1_AXIS = CustomFormatInfo.ROLE_X1;
    @InlineStringConstant
    public final static String Y1_AXIS = CustomFormatInfo.ROLE_Y1;
    @InlineStringConstant
    public final static String X2_AXIS = CustomFormatInfo.ROLE_X2;
    @InlineStringConstant
    public final static String Y2_AXIS = CustomFormatInfo.ROLE_Y2;
    // Side names are plain lowercase words, distinct from the ROLE_* strings above.
    @InlineStringConstant
    public final static String BOTTOM_AXIS = "bottom";
    @InlineStringConstant
    public final static String TOP_AXIS = "top";
    @InlineStringConstant
    public final static String LEFT_AXIS = "left";
    @InlineStringConstant
    public final static String RIGHT_AXIS = "right";

    // These scope names differ from CustomFormatInfo.TYPE_* strings such as "axis-label", so the
    // two sets cannot be swapped.
    @InlineStringConstant
    public final static String AXIS = "axis";
    @InlineStringConstant
    public final static String LABEL = "label";
    @InlineStringConstant
    public final static String LEGEND = "legend";
    @InlineStringConstant
    public final static String ALL = "all";

    /**
     * Called by the framework to format values for labels and legends.
     * 
     * @param  value         the value being formatted
     * @param  formatOptions an object containing an entry array with the dimensions and placement information for this value
     * @param  index         the index of this value in the formatOptions array
     * @param  total         the total length of the formatOptions array
     * @param  paintInfo     information about how the value is used in the visualization (type, role, format, entries)
     * @param  axisOnly      if true, this value is being formatted for an axis label, else for a legend label
     * 
     * @return String Results of formatting will be inserted as label text, HTML available, must be escaped if not wanted
     */
    @SwiftMethodOverload(skipParameters = 1)
    public abstract String getValue(Object value, Object formatOptions, int index, int total, CustomFormatInfo paintInfo,
            boolean axisOnly);
}
