/*
 * Reports a document as available: isDocumentDefined always returns true.
 */
package com.ibm.rave.ext.layout.cloud.nativeImpl;

public final class GraphicContextUtil {
	public static boolean isDocumentDefined(){
		return true;
	}
}
