/*
 * Interpolates between two strings by finding the numbers in each and pairing them in order. Text
 * around the numbers is taken from b. Numbers that differ become null slots in the part list ls,
 * each recorded in lq with its slot index and a number interpolator, while equal numbers are
 * merged into the neighbouring text. The returned interpolator fills the slots and joins the
 * parts. The two number regular expressions are kept per Rave context.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.RegExp;

import java.util.ArrayList;
import java.util.List;

public final class StringInterpolation implements InterpolatorFactory<Object>
{

	public static final StringInterpolation INSTANCE = new StringInterpolation();
	@InlineStringConstant
	private static final String STRING_INTERPOLATION_REG_EXP_KEY = "STRING_INTERPOLATION_REG_EXP_KEY";

	private static class StringInterpolationRegExps {
		final RegExp aRegExp = new RegExp("[-+]?(?:\\d+\\.?\\d*|\\.?\\d+)(?:[eE][-+]?\\d+)?", "g");
		/**
		 * A second instance with the same pattern is needed because each global regexp keeps its
		 * own lastIndex, and a and b are scanned independently.
		 */
		final RegExp bRegExp = new RegExp(aRegExp.source, "g");
	}

	private static StringInterpolationRegExps getStringInterpolationRegExps() {
		StringInterpolationRegExps stringInterpolationRegExps = (StringInterpolationRegExps)RaveContextManager.INSTANCE.getRaveContext().getData(STRING_INTERPOLATION_REG_EXP_KEY);
		if(stringInterpolationRegExps==null) {
			stringInterpolationRegExps = new StringInterpolationRegExps();
			RaveContextManager.INSTANCE.getRaveContext().putData(STRING_INTERPOLATION_REG_EXP_KEY, stringInterpolationRegExps);
		}
		return stringInterpolationRegExps;
	}

	@SwiftMethodOverload(overloads={"String"})
	@Override
	public final Interpolator<String> create(Object a, Object b)
	{

		StringInterpolationRegExps stringInterpolationRegExps = getStringInterpolationRegExps();

		RegExp are = stringInterpolationRegExps.aRegExp, 
				bre = stringInterpolationRegExps.bRegExp;

		// The cached regexps keep lastIndex from earlier calls, so scanning must restart at 0.
		bre.lastIndex = are.lastIndex = 0;

		String ax = a+"",
				bx = b+"";

		List<Object> ls = new ArrayList<Object>();
		final List<IndexInterpolator> lq = new ArrayList<IndexInterpolator>();

		// bi is where the unread text of b starts, and i indexes the last part in ls.
		int bi = 0, i = -1;
		RegExp.RegExpResult am,
		bm;

		// Pairing stops when either string runs out of numbers; leftover numbers in a are dropped,
		// and leftover numbers in b end up in the trailing text.
		while ((am = are.exec(ax)) != null
				&& (bm = bre.exec(bx)) != null)
		{
			int bsi;
			if ((bsi = bm.index) > bi)
			{ // a string precedes the next number in b
				String bs = bx.substring(bi, bsi);
				Object tmp = i >= 0 && i < ls.size() ? ls.get(i) : null;
				if (tmp != null)
					ls.set(i, tmp + bs);
				else
				{
					ls.add(bs);
					i++;
				}
			}
			// For "x(10,20)" to "x(30,20)", the pair 10 and 30 gives ["x(", null]. Then "," and
			// the equal 20 merge into ",20", and ")" is appended to make ",20)".
			if (am.get(0).equals(bm.get(0))) { // a number that matches the
				// ones in a and b
				Object tmp = i > 0 && i < ls.size() ? ls.get(i) : null; // coalesce
				// with
				// previous
				// string
				// part
				if (tmp != null)
					ls.set(i, tmp + bm.get(0));
				else
				{
					ls.add(bm.get(0));
					i++;
				}

			}
			else
			{ // a number that does not match the number in a
				ls.add(null);
				i++;
				lq.add(new IndexInterpolator(i,NumberInterpolation.INSTANCE.create(am
						.get(0), bm.get(0))));
			}
			// lastIndex now points just past the number matched in b.
			bi = bre.lastIndex;
		}
		if (bi < bx.length())
		{ // a string follows the final number in b
			String bs = bx.substring(bi);
			Object tmp = i > 0 && i < ls.size() ? ls.get(i) : null;
			if (tmp != null)
				ls.set(i, tmp + bs);
			else
			{
				ls.add(bs);
				i++;
			}
		}
		// lq is now a list of number interpolators with their positions in ls
		if (ls.size() < 2) { // a single part: either one number to interpolate, or a constant string from b
			if (lq.size()>0)
			{
				final Interpolator<?> lq0Interpolator = lq.get(0).x;
				return new Interpolator<String>()
						{
					@Override
					public String interpolate(double t)
					{
						return lq0Interpolator.interpolate(t) + "";
					}
						};
			}
			else 
			{
				final String fb = bx;
				return new Interpolator<String>()
						{
					@Override
					public String interpolate(double t)
					{
						return fb;
					}
						};
			}
		}
		else
		{
			final int lqSize = lq.size();
			return new Interpolator<String>()
			{
				@Override
				public String interpolate(double t)
				{
					// The interpolator writes into the shared ls on each call, so the same list is
					// reused across calls.
					for (int i = 0; i < lqSize; ++i)
					{
						IndexInterpolator o;
						ls.set((o = lq.get(i)).i,
								o.x.interpolate(t));
					}
					return Lang.join(ls,"");
				}
			};
		}
	}
	private static class IndexInterpolator {
		int i; 
		Interpolator<?> x;
		IndexInterpolator(int i, Interpolator<?> interpolator) {
			this.i = i;
			this.x = interpolator;
		}
	}

}
