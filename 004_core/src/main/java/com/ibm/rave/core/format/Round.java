/*
 * Rounds n to digits decimal places. For example, round(3.14159, 2) rounds 314.159 to 314, then
 * divides by 100, giving 3.14.
 */
package com.ibm.rave.core.format;

import com.ibm.rave.core.internal.util.MathUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class Round
{

	public static final double round(double n, double digits)
	{
		double k;
		if (ObjectConverter.toBoolean(digits))
		{
			k = Math.pow(10, digits);
			return MathUtil.round(n * k) / k;
		}
		else
		{
			return MathUtil.round(n);
		}
	}
}
