/*
 * Builds a list of tuples in which tuple i holds element i of each input list, stopping at the
 * length of the shortest input. That length comes from MinMax.min over the list sizes that MIN_FN
 * reports.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

public class Zip {
	private Zip() {
	}

	private static ValueFunction<List<?>, Integer> MIN_FN = new ValueFunction<List<?>, Integer>() {
		@Override
		public Integer getValue(List<?> context, Object data, int index, int groupIndex) {
			return ((List<?>) data).size();
		}
	};

	public static <T> ArrayEx<ArrayEx<T>> zip(List<T> ... objects) {
		int count, i, j;
		count = objects.length;
		ArrayEx<ArrayEx<T>> zips = new ArrayEx<ArrayEx<T>>();
		
		// With no input lists the empty result returns without calling MinMax.
		if (count == 0) {
			return zips;
		} else { 
			// e.g. inputs of sizes 3 and 2 give minSize 2, so the result is two tuples of two
			// elements each.
			int minSize = (int) ObjectConverter.toDouble(MinMax.min(toArrayEx(objects), MIN_FN));	
	        for (i = 0; i < minSize; ++i) {
	        	ArrayEx<T> zip = new ArrayEx<T>(count);
	        	zips.add(zip);
	        	for (j = 0; j < count; ++j) {
	        		zip.set(j, objects[j].get(i));
	        	}
	        }
	        return zips;
		}
		
		
	}
	/**
	 * Copies the varargs array into a list so that MinMax.min can take it.
	 */
	private static List<List<?>> toArrayEx(List<?> [] objects) {
		List<List<?>> retVal = new ArrayEx<List<?>>();
		for (int index = 0; index < objects.length; ++ index) {
			retVal.add(objects[index]);
		}
		return retVal;
	}
}
