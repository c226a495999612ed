package com.ibm.rave.core.arrays;

import com.ibm.rave.core.internal.math.NumberUtil;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Mean of the numeric values of an array; null and NaN are skipped, none gives undefined.
 */
public class Mean {
	private Mean() {
	}

	public static Number mean(Object[] array) {
		return mean(array, null);
	}

	public static Number mean(Object[] array, ValueFunction<? super Object[], ? extends Object> valueFunction) {
		double sum = 0;
		int count = 0;
		for (int i = 0; i < array.length; i++) {
			double value = NumberUtil.toNumber(valueFunction == null ? array[i] : valueFunction.getValue(array, array[i], i, -1));
			if (!Double.isNaN(value)) {
				sum += value;
				count++;
			}
		}
		return count > 0 ? sum / count : (Number) Lang.undefined();
	}
}
