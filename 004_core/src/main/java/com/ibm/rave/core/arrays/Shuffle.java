package com.ibm.rave.core.arrays;

import com.ibm.rave.core.math.Random;

import java.util.List;

/**
 * Randomizes the order of the elements of an array
 */
public class Shuffle {
	private Shuffle() {
	}

	/**
	 * Shuffle an array, modifying the array in place, returning a reference
	 * to the same array, but with it shuffled
	 * 
	 * @param inputArray the array to shuffle
	 * @return the shuffled array.
	 */
	public static <T> List<T> shuffle(List<T> inputArray) {
		return shuffle(inputArray, 0);
	}
	
	/**
	 * Shuffle an array, modifying the array in place, returning a reference
	 * to the same array, but with it shuffled. Only the items from the
	 * provided {@code startIndex} on will be shuffled
	 * 
	 * @param inputArray the array to shuffle
	 * @param startIndex the index from which elements will be shuffled
	 * @return the shuffled array.
	 */	
	public static <T> List<T> shuffle(List<T> inputArray, int startIndex) {
		return shuffle(inputArray, startIndex, inputArray.size());
	}
	
	/**
	 * Shuffle an array, modifying the array in place, returning a reference
	 * to the same array, but with it shuffled. Only the items from the
	 * provided {@code startIndex} up to endIndex will be shuffled
	 * 
	 * @param inputArray the array to shuffle
	 * @param startIndex the index from which elements will be shuffled
	 * @param endIndex the index that serves as an upper boundary of indices to be shuffled
	 * @return the shuffled array.
	 */
	public static <T> List<T> shuffle(List<T> inputArray, int startIndex, int endIndex) {
		T temporaryValue;
		int randomIndex;
		// endIndex is exclusive; e.g. start 2 and end 5 shuffle indices 2 to 4, and an empty range
		// does nothing.
		int ci = endIndex - startIndex;
        while (0 != ci) {
            // The product uses ci before the decrement, so a draw in [0,1) picks an offset from 0
            // to the old ci minus one, and that element is swapped into the new ci, the last
            // unshuffled slot. The trailing | 0 leaves the int unchanged.
            randomIndex = (int)(Random.INSTANCE.randomizer().randomize() * ci--) | 0;
            temporaryValue = 
            	inputArray.get(ci + startIndex);
            inputArray.set(ci + startIndex, inputArray.get(randomIndex + startIndex));
            inputArray.set(randomIndex + startIndex, temporaryValue);
        }
		return inputArray;
	}
}
