/*
 * Each Bisector holds a left and a right binary search over one comparator, built by create from a
 * comparator or from a numeric accessor. The static bisectLeft, bisectRight and bisect use
 * Sort.ascending, and bisect is the same object as bisectRight.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.functions.DoubleValueFunction;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;

import java.util.List;

/**
 * Binary search in a sorted list: the index in [lo, hi) where x would be inserted, before equal
 * elements (left) or after them (right).
 */
public class Bisector<T> {

	public interface BisectorFunction<T> {
		int bisect(List<? extends T> a, Object x, int lo, int hi);
	}

	public static final BisectorFunction<Object> bisectLeft, bisectRight, bisect;

	static {
		Bisector<Object> ascending = create(Sort.ascending);
		bisectLeft = ascending.left;
		bisect = bisectRight = ascending.right;
	}

	public final BisectorFunction<T> left, right;

	private Bisector(final Comparator<Object> compare) {
		// compare gets an element of the list and x.
		left = new BisectorFunction<T>() {
			@Override
			public int bisect(List<? extends T> a, Object x, int lo, int hi) {
				while (lo < hi) {
					// The unsigned shift keeps the midpoint correct even when lo + hi overflows
					// int.
					int mid = (lo + hi) >>> 1;
					// Elements less than x are skipped, so the result lands before any equal run:
					// [1,2,2,3] with x=2 gives 1.
					if (compare.compare(a.get(mid), x) < 0) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				return lo;
			}
		};
		right = new BisectorFunction<T>() {
			@Override
			public int bisect(List<? extends T> a, Object x, int lo, int hi) {
				while (lo < hi) {
					int mid = (lo + hi) >>> 1;
					// Only a greater element moves hi down, so the result lands after equal
					// elements: [1,2,2,3] with x=2 gives 3.
					if (compare.compare(a.get(mid), x) > 0) {
						hi = mid;
					} else {
						lo = mid + 1;
					}
				}
				return lo;
			}
		};
	}

	public static <T> Bisector<T> create(final Comparator<T> comparator) {
		return new Bisector<T>(new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object d, Object x) {
				return comparator.compare((T) d, (T) x);
			}
		});
	}

	public static <T> Bisector<T> create(final DoubleValueFunction<T> accessor) {
		return new Bisector<T>(new Comparator<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object d, Object x) {
				// Only the list element goes through the accessor; x is converted to a double
				// directly.
				return Sort.ascending.compare(accessor.getValue((T) d), ObjectConverter.toDouble(x));
			}
		});
	}
}
