/*
 * Formats dates with IDate.toISOString, parses strings into Date objects, and describes itself by
 * the matching pattern from the shared Time formatter.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class FormatISO implements TimeFormatter{

	public FormatISO() {
	}

	@Override
	public String toString() {
		return Time.getInstance().format.create("%Y-%m-%dT%H:%M:%S.%LZ").toString();
	}
	
	@Override
	public IDate parse(String s){
		if(s == null) return null;
		Date d = new Date(s);
		// A string that gives a NaN time value returns null, the same as null input.
		if(Double.isNaN(d.valueOf()))
			d = null;
		return d;
	}

	@SwiftMethodOverload(skip=true)
	@Override
	public String getValue(Object thiz, Object date, int index, int length) {
		return ((IDate)date).toISOString();
	}
	
}
