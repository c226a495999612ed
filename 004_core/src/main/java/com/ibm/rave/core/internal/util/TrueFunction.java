/*
 * A value function that answers true for every element, whatever its arguments.
 */
package com.ibm.rave.core.internal.util;

import com.ibm.rave.core.selector.ValueFunction;

public class TrueFunction implements ValueFunction<Object,Boolean> {
	@Override
	public Boolean getValue(Object context, Object data, int index,
			int groupIndex) {
		return true;
	}
}
