package com.ibm.rave.core.collections;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftGeneratedVariadic;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.arrays.Sort;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An extension class to allow ArrayList to be used as an Array
 *
 * Most functionality is internal to produce JS compatible methods for Array
 * handling.
 * 
 */
public class ArrayEx<E> extends ArrayList<E> {

	public ArrayEx() {
	}

	/**
	 * Creates an array of size, filled with nulls.
	 * 
	 * @param size the size to initialise to 
	 */
	public ArrayEx(int size) {
		// The int constructor of ArrayList only reserves capacity, so the loop is still needed to
		// make length() equal size. A negative size throws IllegalArgumentException.
		super(size);
		for (int i = 0; i < size; i++)
			add(null);
	}

	/**
	 * Creates an array of the given length, filled with nulls.
	 * 
	 * If the value is not a whole number that fits in an int
	 * then it is ignored and a zero length array is created.
	 * 
	 * @param size the length to allocate
	 */
	@Deprecated
	public ArrayEx(double size) {
		// Only whole numbers pass this check. For example, 2.5 casts to 2, NaN casts to 0, and
		// huge values clamp to Integer.MAX_VALUE, so none of them compare equal and the array
		// stays empty. Negative whole numbers also give an empty array.
		if (size == (int)size) {
			for (int i = 0; i < (int)size; i++)
				add(null);
		}			
	}
	
	/**
	 * Creates arrays given a set of initial parameters 
	 * 
	 * A null array of elements adds a single null to the array
	 * 
	 * @param elements the elements to add
	 */
	@SwiftGeneratedVariadic("\toverride public init(_ elements : /*E*/JObject!...) {\n\t\tsuper.init(elements)\n\t}\n")
	public ArrayEx(E... elements) {
		// A null varargs array comes from passing a single null argument. It is stored as one null
		// element, so capacity 1 is reserved for it.
		super(elements == null ? 1 : elements.length);

		if (elements == null) {
			add(null);
		} else {
			for (E element : elements) {
				add(element);
			}
		}
	}

	/**
	 * Gets the length of the array
	 * 
	 * @return the size of the array
	 */
	public int length() {
		return super.size();
	}

	/**
	 * Because JS allows array to have length adjusted even if they are
	 * smaller, this works by running call to set on an empty element.
	 * Thus they require us to check length and extend the array first.
	 * 
	 * So add that here
	 * 
	 * @param index the index to put the element into
	 * @param element the element to insert
	 * 
	 * @return the original element in the array
	 */
	@Override
	public E set(int index, E element) {
		// This pads with nulls so the index exists before super.set runs. For example, with size
		// 2, set(4, x) adds 3 nulls at indices 2 to 4 and returns null. A negative index still
		// throws.
		if (index >= size()) {
			int increase = index + 1 - size();
			for (int i = 0; i < increase; i++)
				add(null);
		}
		return super.set(index, element);
	}

	/**
	 * Allows for a callback function to
	 * transform each value and return a new
	 * ArrayEx<R>. This preforms the value function
	 * for the sets of items with actual values in them.
	 * If no value it not copied to the output and thus
	 * the returned array could be shorter. Use setLength
	 * to set the length to the same value as this
	 * if required.
	 * 
	 * @return the transformed values
	 */
	public <R> ArrayEx<R> map(ArrayValueFunction<E, R> callback) {
		int len = length();
		ArrayEx<R> mappedArray = new ArrayEx<R>();

		for (int i = 0; i < len; i++) {
			E currentValue = get(i);

			// Nulls are skipped, so output positions can shift. The callback still receives the
			// source index.
			if (currentValue != null) {
				mappedArray.add(callback.getValue(currentValue, i, this));
			}
		}
		return mappedArray;
	}

	/**
	 * Allows for a callback function to transform each value inside a list
	 * and return a new ArrayEx<R>.
	 * 
	 * The map function preforms the value function for all items with actual
	 * values inside the list. Null values are not added to the output.
	 * 
	 * @return the transformed values ArrayEx<R>
	 */
	public static <R,E> ArrayEx<R> map(List<E> input,
			ArrayValueFunction<E, R> callback) {
		int len = input.size();
		ArrayEx<R> mappedArray = new ArrayEx<R>();
		// A plain list is copied once, so the callback always gets an ArrayEx.
		ArrayEx<E> array = ObjectConverter.listToArray(input);

		for (int i = 0; i < len; i++) {
			E currentValue = input.get(i);

			if (currentValue != null) {
				mappedArray.add(callback.getValue(currentValue, i,
						array));
			}
		}
		return mappedArray;
	}

	/**
	 * Reduces the non null values of the array, starting from the initial value
	 */
	public <R> R reduce(Accumulator<R, E> accumulator, R initialValue) {
		int len = length();

		if (len == 0)
			return initialValue;

		R reduced = initialValue;

		// Null elements are skipped, so an array of only nulls returns initialValue.
		for (int i = 0; i < len; i++) {
			E currentVal = get(i);

			if (currentVal != null) {
				reduced = accumulator.reduce(reduced, currentVal, i, this);
			}
		}
		return reduced;
	}

	/**
	 * Removes range of elements from array. Emulating JS array logic, returns
	 * removed elements. The given elements are inserted in place of the
	 * removed range.
	 * 
	 * @param index
	 *            start index, negative counts from the end
	 * @param howmany
	 *            number of elements to remove
	 * @param es
	 *            - optional elements to insert inplace of removed elements
	 * @return the removed elements
	 */
	public ArrayEx<E> splice(final int index, final int howmany, E... es) {
		int _index = index;
		int _howmany = howmany;

		// emulate javascript behavior and prevent indexoutofbounds

		if (_index < 0) {
			// A negative index counts from the end. For example, with length 5, an index of -2
			// becomes 3.
			_index = length() + _index;
		}

		// The MAX_VALUE test comes first because adding MAX_VALUE to _index would overflow. For
		// example, with length 5, index 3 and howmany 10, only 2 elements are removed.
		if (_howmany == Integer.MAX_VALUE
				|| _howmany + _index > length()) {
			_howmany = length() - _index;
		}

		// The removed range and the new contents are both built from the current elements, before
		// clear() empties this list.
		ArrayEx<E> removedElements = slice(_index, _index + _howmany);

		// build new copy
		ArrayEx<E> newContents = slice(0, _index);

		if (es != null) {
			for (int addIndex = 0; addIndex < es.length; addIndex++) {
				newContents.add(es[addIndex]);
			}
		}

		newContents.addAll(slice(_index + _howmany));

		this.clear();
		addAll(newContents);

		return removedElements;
	}

	/**
	 * Same as above but has no initial parameter.
	 */
	public <R> R reduce(Accumulator<R, E> accumelator) {
		int len = length();

		// With no seed value, an empty array throws UnsupportedOperationException.
		if (len == 0)
			throw new UnsupportedOperationException();

		int i = -1;
		R reduced = null;
		// scan to find first valid item to start with
		while (++i < len && reduced == null)
			reduced = (R) get(i);

		for (; i < len; i++) {
			E currentVal = get(i);

			if (currentVal != null) {
				reduced = accumelator.reduce(reduced, currentVal, i, this);
			}
		}
		return reduced;
	}

	/**
	 * Unlike map and filter, this passes null elements to the callback and ignores its result.
	 */
	public <R> void forEach(ArrayValueFunction<E, R> callback) {
		int len = length();
		for (int i = 0; i < len; i++) {
			callback.getValue(get(i), i, this);
		}
	}

	/**
	 * Returns a new array with the non null values accepted by the callback
	 * 
	 * @param callback the filter function
	 * @return the filtered values
	 */
	public ArrayEx<E> filter(ArrayValueFunction<E, Boolean> callback) {
		int len = length();
		ArrayEx<E> mappedArray = new ArrayEx<E>();

		for (int i = 0; i < len; i++) {
			final E currentValue = get(i);

			if (currentValue != null) {
				Boolean res = callback.getValue(currentValue, i, this);
				// A null result from the callback throws NullPointerException when it is unboxed.
				if (res) {
					mappedArray.add(currentValue);
				}
			}
		}
		return mappedArray;
	}

	@SuppressWarnings("unchecked")
	public ArrayEx<E> concat(Object... args) {
		ArrayEx<E> newArray = new ArrayEx<E>();

		// adds original array
		newArray.addAll(this);

		// then adds/concats arrays and values
		for (Object obj : args) {
			// Only ArrayEx arguments are flattened, and only one level deep. Other lists and null
			// are added as single elements.
			if (obj instanceof ArrayEx<?>) {
				newArray.addAll((ArrayEx<E>) obj);
			} else {
				newArray.add((E) obj);
			}

		}
		return newArray;
	}

	public ArrayEx<E> slice() {
		return slice(0, length());
	}

	public ArrayEx<E> slice(int begin) {
		return slice(begin, length());
	}

	public ArrayEx<E> slice(final int begin, final int end) {
		// Only a negative end counts from the back. For example, with length 5, slice(1, -1) gives
		// indices 1 to 3. A negative begin, or an end past length(), makes get throw.
		int e = end < 0 ? length() + end : end;

		ArrayEx<E> arr = new ArrayEx<E>();
		for (int i = begin; i < e; i++)
			arr.add(get(i));
		return arr;
	}

	/**
	 * Warning reverses inline, therefore return will be the same list
	 * 
	 * @return again the same arrayex
	 */
	public ArrayEx<E> reverse() {
		Collections.reverse(this);
		return this;
	}

	/**
	 * Sorts the list inline 
	 * 
	 * @return the same list but in sorted order
	 */
	public ArrayEx<E> sort() {
		Collections.sort(this, new Comparator<E>() {
			@Override
			public int compare(E o1, E o2) {
				// Elements are compared by their ObjectConverter string form, not by their own
				// type.
				return Sort.ascending.compare(ObjectConverter.toString(o1), ObjectConverter.toString(o2));
			}
		});
		return this;
	}

	/**
	 * Sorts using a comparator 
	 * 
	 * Similar behaviour to the JS sort function
	 * 
	 * @param c the comparator object
	 * 
	 * @return the same array in the new order
	 */
	public ArrayEx<E> sort(final com.ibm.rave.core.util.Comparator<E> c) {
		Collections.sort(this, new Comparator<E>() {
			@Override
			public int compare(E o1, E o2) {
				return c.compare(o1,  o2);
			}
		});
		return this;
	}
	
	/**
	 * Similar behaviour to the JS join method
	 */
	public String join() {
		return join(",");
	}

	/**
	 * Does a join between elements. Empty elements give empty values.
	 * 
	 * @param separator the separator placed between elements
	 * @return the joined string
	 */
	@SwiftMethodOverload(overloads = "String")
	public String join(Object separator) {
		int len = length();

		if (len == 0)
			return "";

		// A null separator becomes the text "null".
		String sep = String.valueOf(separator);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			E currentValue = get(i);

			// Separators are still written around null elements, so [a, null, b] gives "a,,b".
			if (currentValue != null) {
				sb.append(currentValue);
			}

			if (i != len - 1) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	public E pop() {
		// An empty array returns null, while shift() throws IndexOutOfBoundsException when empty.
		return length() > 0 ? remove(length() - 1) : null;
	}

	public E shift() {
		return remove(0);
	}

	public int unshift(E... objects) {
		splice(0, 0, objects);
		return length();
	}

	public void push(E... elements) {
		for (E element : elements) {
			add(element);
		}
	}

	/**
	 * Sets the length of the array, removing elements or padding with nulls
	 * 
	 * @param length the new length
	 */
	public void setLength(int length) {
		int len = length();
		if (len != length) {
			if (length < len) {
				// Removing from the end keeps the remaining indices valid for each remove call.
				for (int i = len - 1; i >= length; i--) {
					remove(i);
				}
			} else {
				for (int i = len; i < length; i++)
					add(null);
			}
		}
	}

	/**
	 * Clears the underlying list
	 */
	@Override
	public void clear() {
		super.clear();
	}

	@FunctionClass("getValue")
	@SwiftClosure("getValue")
	public interface ArrayValueFunction<E, R> {
		R getValue(E value, int index, ArrayEx<E> arrayEx);
	}

	@FunctionClass("reduce")
	@SwiftClosure("reduce")
	public interface Accumulator<R, E> {
		/**
		 * Reduces object one by one
		 * 
		 * @param previous
		 *            the previously reduced value
		 * @param current
		 *            returns current value
		 * @param index
		 *            returns index possition in the original array
		 * @param arrayEx
		 *            returns array itself
		 * 
		 * @return the new reduced value
		 */
		R reduce(R previous, E current, int index, ArrayEx<E> arrayEx);
	}

	@Override
	public String toString() {
		// Gives the comma-joined form, as JS does.
		return join();
	}
}
