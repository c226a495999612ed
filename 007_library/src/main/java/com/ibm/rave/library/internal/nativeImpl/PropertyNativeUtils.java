/*
 * Static helpers for JSON values. parse turns a string into a JSONObject, but it logs error 4 and
 * returns null when the parser throws IOException. The is* methods test the runtime type of a
 * value, and each returns false for null.
 */
package com.ibm.rave.library.internal.nativeImpl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.Library;

import java.io.IOException;

public class PropertyNativeUtils {
    
    public static JSONObject parse( String jString ) {
        JSONObject json = null;
        
        try {
            json = JSONObject.parse( jString );
        } catch (IOException e ) {
            Library.logError( 4 );
        }
        
        return json;
    }
    
    public static boolean stringMatchesRexExp( String aoInput, String aoRegexpStr ) {
        // The whole input must match the regular expression, not just part of it. A null input
        // throws NullPointerException.
        return aoInput.matches(aoRegexpStr);
    }

    public static boolean isJSONObject(Object value) {

        if (value instanceof JSONObject) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isJSONArray(Object value) {

        if (value instanceof JSONArray) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isNumber(Object value) {
        return (value instanceof Number)?true:false;
    }

    public static boolean isBoolean(Object value) {
        return (value instanceof Boolean)?true:false;
    }
    
    public static boolean isString(Object value) {
        return (value instanceof String)?true:false;
    }

}
