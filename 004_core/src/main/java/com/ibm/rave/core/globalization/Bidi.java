/*
 * Holds one shared instance whose format is the default locale's bidi string format, read once
 * when the class initializes.
 */
package com.ibm.rave.core.globalization;

import com.ibm.rave.core.locale.Locale;

public final class Bidi {
    public final BidiStringFormat format;
    
    private Bidi() {
        format = Locale.getInstance().getDefault().bidiStringFormat;
    }
    
    public static final Bidi INSTANCE = new Bidi();
}
