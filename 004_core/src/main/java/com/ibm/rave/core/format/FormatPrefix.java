/*
 * Picks an SI prefix for a number and scales values into it. A static table of 17 prefixes is
 * built once. It runs from "y" through the empty unit prefix at index 8 up to "Y", and each entry
 * holds its symbol and a scale function. formatPrefix turns the magnitude into an exponent that is
 * a multiple of 3, clamped to ±24, so the table index 8 + exponent/3 stays within 0..16.
 */
package com.ibm.rave.core.format;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.format.Precision;
import com.ibm.rave.core.internal.util.MathUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class FormatPrefix
{
	private static final ArrayEx<FormatPrefix> formatPrefixes =
		new ArrayEx<>(new String[] { "y", "z", "a", "f", "p", "n", "\u00b5", "m", "", "k", "M", "G", "T", "P", "E", "Z", "Y" }).map(
			new ArrayEx.ArrayValueFunction<String, FormatPrefix>()
			{
				@Override
				public FormatPrefix getValue(String symbol, int index,
					ArrayEx<String> array)
				{
					return new FormatPrefix(symbol, index);
				}
			});

	public final String symbol;
	public final ScaleValueFunction scale;

	/**
	 * Example: "k" at index 9 gets multiplier 10^3, so scale(2500) divides down to 2.5. "m" at
	 * index 7 multiplies instead, so scale(0.002) gives 2. Index 8 uses multiplier 1.
	 */
	private FormatPrefix(String symbol, double index)
	{
		// index 8 is the empty (unit) prefix; each step away is a factor of 1000
		final double multiplier = Math.pow(10, Math.abs(8 - index) * 3);
		this.scale = index > 8 ? new ScaleValueFunction()
		{
			@Override
			public double scale(double d)
			{
				return d / multiplier;
			}
		} : new ScaleValueFunction()
		{
			@Override
			public double scale(double d)
			{
				return d * multiplier;
			}
		};
		this.symbol = symbol;
	}

	public static FormatPrefix formatPrefix(double length,
		Integer optionalSignificantDigits)
	{
		double exponent = 0;

		// When toBoolean reports the length as false, exponent stays 0 and the unit prefix is
		// returned.
		if (ObjectConverter.toBoolean(length))
		{
			if (length < 0)
			{
				length = -1 * length;
			}
			if (ObjectConverter.toBoolean(optionalSignificantDigits))
			{
				length = Round.round(length, Precision.precision(length,
					optionalSignificantDigits.intValue()));
			}
			// The 1e-12 nudge keeps exact powers such as 1000, whose log ratio can come out just
			// under 3, on the right floor. Example: 2500 gives exponent 4, then floor(3/3)*3 = 3,
			// index 9, "k".
			exponent = 1 + Math.floor(1e-12 + Math.log(length) / MathUtil.LN10);
			exponent = Math.max(-24, Math.min(24, Math
				.floor((exponent - 1) / 3) * 3));
		}

		return formatPrefixes.get((int) (8 + exponent / 3.0));
	}

	@FunctionClass("scale")
	@SwiftClosure("scale")
	public static interface ScaleValueFunction
	{
		public double scale(double d);
	}
}
