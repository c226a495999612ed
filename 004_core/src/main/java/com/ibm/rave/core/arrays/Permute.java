package com.ibm.rave.core.arrays;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.List;

/**
 * Shallow copy reordered by an index list: result[i] = array[indexes[i]].
 */
public class Permute {
	private Permute() {
	}

	public static <T> ArrayEx<T> permute(List<T> array, List<Integer> indexes) {
		ArrayEx<T> permuted = new ArrayEx<T>();
		for (Integer index : indexes) {
			permuted.add(array.get(index));
		}
		return permuted;
	}
}
