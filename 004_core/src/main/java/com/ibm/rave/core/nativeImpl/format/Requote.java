/*
 * Escapes regex metacharacters with a backslash, so "a.b" becomes "a\.b".
 */
package com.ibm.rave.core.nativeImpl.format;

public final class Requote {
    
    public static final String requote(String str) {
        return str.replaceAll("([\\\\^$*+?|\\[\\]().{}])", "\\\\$1");
    }
}
