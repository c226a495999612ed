package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.List;

/**
 * Concatenates a list of lists, one level deep, in order.
 */
public class Merge {
	private Merge() {
	}

	public static <E> ArrayEx<E> merge(List<? extends List<E>> arrays) {
		ArrayEx<E> merged = new ArrayEx<E>();
		for (List<E> array : arrays) {
			merged.addAll(array);
		}
		return merged;
	}
}
