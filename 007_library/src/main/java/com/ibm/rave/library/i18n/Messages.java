package com.ibm.rave.library.i18n;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * This class is used to provide the _nls method as part of the externalization of
 * strings.
 */
public class Messages {        
    /**
     * Locale name used for the default message catalog.
     */
    public static final String DEFAULT = "root";
    public static final Messages EMPTY_MESSAGES = new Messages();
    
    private String language;
    private JSONObject catalog = new JSONObject();
    
    /**
     * Returns the catalog string for the key, or the alternative when there is none.
     */
    public String _nls( String key, String alt ) {
        // When the converted value is null, alt is returned instead, so the result can be null
        // only if alt is.
        String value = ObjectConverter.asString(catalog.get(key));
        if (value == null) {
            value = alt;
        }
        return value;
    }

    public String locale() {
        return language;
    }
    
    /**
     * The catalog is stored as given, not copied, so later changes to it show through _nls.
     */
    public static Messages createFromCatalog( JSONObject messagesCatalog, String locale ) {
        Messages m = new Messages();
        m.catalog = messagesCatalog;
        m.language = locale;
        return m;
    }
}
