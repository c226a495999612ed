/*
 * Both loading methods only log error 201 with the URI or link they are given. getMessagesPath
 * builds a messages file path: for name "fr" and bundlePath "lib/b" it gives
 * "lib/b/i18n/messages_fr.json".
 */
package com.ibm.rave.library.internal.nativeImpl;

import com.ibm.rave.library.Library;
import com.ibm.rave.library.service.LibraryError;

import java.util.Collection;

public class LoaderNativeUtils {
 public static void loadBundleCode( String bundleUri, Collection<String> codePaths, LibraryError.ReportError errorHandler ) {
     Library.logError(201, bundleUri);

 }

    public static void loadBundleStylesheet( String cssFileLink, LibraryError.ReportError errorHandler ){
        Library.logError(201, cssFileLink);
    }
 
    public static String getMessagesPath( String name, String bundlePath ) {
        return bundlePath + "/i18n/messages_" + name + ".json";
    }
}
