/*
 * Singleton that builds a Dsv for any delimiter and MIME type; parsing uses only the delimiter's
 * first character.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass(value = "create")
public class DsvFactory {
	public static final DsvFactory INSTANCE = new DsvFactory();
	
	private DsvFactory(){
		/* utility class */
	}

	public Dsv create(String delimiter, String mimeType) {
		return new Dsv(delimiter, mimeType);
	}
}
