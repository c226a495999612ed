package com.ibm.rave.core.arrays;

/**
 * Adjacent pairs {a[0],a[1]}, {a[1],a[2]}, ...; none for fewer than two elements.
 */
public class Pairs {
	private Pairs() {
	}

	public static Object[] pairs(Object[] array) {
		Object[] pairs = new Object[Math.max(0, array.length - 1)];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new Object[] { array[i], array[i + 1] };
		}
		return pairs;
	}
}
