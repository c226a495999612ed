package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.library.datamodel.DataSlotEntry;

import java.util.List;

/**
 * An interface passed to the custom formatter for each formatting call that seperates the information about how the value is being
 * used in the visualization. Is a container object and can be traversed, labeled, etc
 */
@SuppressWarnings({ "nls" })
public interface CustomFormatInfo {
    // TYPE_* values are what type() returns. Compare with these exact hyphenated strings.
    @InlineStringConstant
    final static public String TYPE_ELEMENT_LABEL = "element-label";
    @InlineStringConstant
    final static public String TYPE_AXIS_LABEL = "axis-label";
    @InlineStringConstant
    final static public String TYPE_LEGEND_LABEL = "legend-label";

    // ROLE_* values are what role() returns. CustomFormatter's X1_AXIS to Y2_AXIS are the same
    // strings.
    @InlineStringConstant
    final static public String ROLE_NONE = "ROLE_NONE";
    @InlineStringConstant
    final static public String ROLE_X1 = "ROLE_X1";
    @InlineStringConstant
    final static public String ROLE_Y1 = "ROLE_Y1";
    @InlineStringConstant
    final static public String ROLE_X2 = "ROLE_X2";
    @InlineStringConstant
    final static public String ROLE_Y2 = "ROLE_Y2";
    // FORMAT_* values are lowercase, unlike the ROLE_* strings. format() returns one of these.
    @InlineStringConstant
    final static public String FORMAT_NONE = "none";
    @InlineStringConstant
    final static public String FORMAT_PERCENT = "percent";

    public abstract String type();

    public abstract String role();

    public abstract String format();

    // Data slot entries behind the value being formatted.
    public abstract List<DataSlotEntry> entries();
}
