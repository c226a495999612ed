/*
 * Comma-separated Dsv singleton with MIME type text/csv; parsing and formatting are inherited.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass(value = "create")
public final class Csv extends Dsv {
	public static final Csv INSTANCE = new Csv();

	private Csv() {
		super(",", "text/csv");
	}
}
