package com.ibm.rave.core.globalization;

import com.ibm.rave.core.internal.nativeImpl.globalization.BidiProcess;
import com.ibm.rave.core.locale.FormatSpecifier;
import com.ibm.rave.core.locale.LocaleObject;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Specifies how to format a string that occurs in a BiDi context
 */
public final class BidiStringFormat implements FormatSpecifier {
    /**
     * Instance fields, not static; 0 and 1 match the directions that BidiStringFormatter.getValue
     * wraps in embedding marks.
     */
    public final int RTL = 1; // right to left
    public final int LTR = 0; // left to right
    public final int UNKNOWN = -1; // unknown direction
    
    private final LocaleObject locale;
    
    public BidiStringFormat(LocaleObject locale) {
        this.locale = locale;
    }
    
    public BidiStringFormatter create() {
        return new BidiStringFormatter();
    }
    
    /**
     * The template is ignored; each call returns a new formatter with default settings.
     */
    @Override
    public ValueFunction<Object,String> create(String template) {
        return create();
    }
    
    /**
     * Determine the direction of the text.
     * 
     * @param str the string to examine
     * @return the text direction (LTR, RTL, or UNKNOWN)
     */
    public int determineDirection(String str) {
        return BidiProcess.determineDirection(str);
    }
    
}
