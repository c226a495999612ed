/*
 * Converts any object to a double, returning NaN for null without calling ObjectConverter.
 */
package com.ibm.rave.core.internal.math;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class NumberUtil {

	public final static double toNumber(Object v){
		if (v==null){
			return Double.NaN;
		}
		return ObjectConverter.toDouble(v);
	}
}
