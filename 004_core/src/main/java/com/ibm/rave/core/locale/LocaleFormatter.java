/*
 * Bundles number, time and bidirectional string formatters, each built once in the constructor
 * from the same LocaleObject and exposed as final fields.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.core.globalization.BidiStringFormat;

public class LocaleFormatter {
    public final NumberFormat numberFormat;
    public final TimeFormat timeFormat;
    public final BidiStringFormat bidiStringFormat;
    
    public LocaleFormatter(LocaleObject locale) {
        this.numberFormat = new NumberFormat(locale);
        this.timeFormat = new TimeFormat(locale);
        this.bidiStringFormat = new BidiStringFormat(locale);
    }
}
