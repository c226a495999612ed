/*
 * Holds two shared comparators built on Lang's lessThan and greaterThan tests; a pair for which
 * neither test holds compares as 0.
 */
package com.ibm.rave.core.arrays;

import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.util.Comparator;

/**
 * Contains special comparators for use in sortBy operations
 */
public final class Sort {
	private Sort() {
	};
	
	public static final Comparator<Object> descending = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			// The arguments are swapped relative to ascending, so larger values sort first.
			return Lang.lessThan(o2, o1)
			? -1
			: Lang.greaterThan(o2, o1)
				? 1
				: 0;
		}
	};
	
	public static final Comparator<Object> ascending = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			return Lang.lessThan(o1, o2)
			? -1
			: Lang.greaterThan(o1, o2)
				? 1
				: 0;
		}
	};
}
