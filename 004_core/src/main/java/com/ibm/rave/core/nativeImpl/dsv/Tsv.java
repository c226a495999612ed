/*
 * Tab-separated Dsv singleton with MIME type text/tsv; parsing and formatting are inherited.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass(value = "create")
public final class Tsv extends Dsv {
	public static final Tsv INSTANCE = new Tsv();
	
	private Tsv(){
		super("\t", "text/tsv");
	}
}
