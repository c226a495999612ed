/*
 * Totals list values as doubles, either taken directly or produced by a value function, and skips
 * any entry that converts to NaN so it adds nothing. An empty list gives 0.0.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * Adds together the elements of an array
 */
public class Sum {
	private Sum() {
	}
	
	public static Number sum(List<?> numbers) {
		double total = 0;
		int count = numbers.size();
		int index = -1;
		while (++index < count) {			
			double value = ObjectConverter.toDouble(numbers.get(index));
			if (!Double.isNaN(value)) {
				total += value;
			}
		}
		return total;
	}
	
	public static Number sum(List<?> data, ValueFunction<List<?>,? extends Number> valueFunction) {
		double total = 0;
		int count = data.size();
		int index = -1;
		Number value = null;
		while (++index < count) {
			// A null result from the value function is skipped before conversion, and the value is
			// converted once for the NaN test and again to add it.
			if ((value = valueFunction.getValue(data, data.get(index), index, -1)) != null && 
					!Double.isNaN(ObjectConverter.asDouble(value))) {
				total += ObjectConverter.asDouble(value);
			}
		}
		return total;
	}
}
