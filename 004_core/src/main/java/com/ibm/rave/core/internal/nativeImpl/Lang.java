/*
 * Helpers that reproduce script-language behaviour in Java. Relational comparisons compare two
 * strings lexically and convert any other pair to doubles through ObjectConverter. The or-equal
 * forms combine a strict comparison with an equality check through the same path. The class also
 * converts between arrays, lists, boxed and primitive numbers and JSON arrays, tests value kinds,
 * joins values into strings, and parses numbers.
 */
package com.ibm.rave.core.internal.nativeImpl;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;
import java.util.List;

public final class Lang {

	/**
	 * Selects which relation compareNumbers tests.
	 */
	private enum CompareTypes {
		LESS_THAN, GREATER_THAN, EQUAL
	};

	public static boolean greaterThan(Object valueA, Object valueB) {
		return compareObjects(valueA, valueB, CompareTypes.GREATER_THAN);
	}

	public static boolean lessThan(Object valueA, Object valueB) {
		return compareObjects(valueA, valueB, CompareTypes.LESS_THAN);
	}

	/**
	 * Both checks go through compareObjects, so each operand is converted twice.
	 */
	public static boolean greaterThanOrEqual(Object valueA, Object valueB) {
		return Lang.greaterThan(valueA, valueB)
				|| Lang.equalTo(valueA, valueB);
	}

	private static boolean equalTo(Object valueA, Object valueB) {
		return compareObjects(valueA, valueB, CompareTypes.EQUAL);
	}

	public static boolean lessThanOrEqual(Object valueA, Object valueB) {
		return Lang.lessThan(valueA, valueB) || Lang.equalTo(valueA, valueB);
	}

	private static boolean compareObjects(Object valueA, Object valueB,
			CompareTypes compareType) {
		// Lexical order applies only when both operands are strings; a string compared with a
		// number is converted to a double.
		if (valueA instanceof String && valueB instanceof String) {
			String _valueA = (valueA == null ? "" : ObjectConverter
					.toString(valueA));
			String _valueB = (valueB == null ? "" : ObjectConverter
					.toString(valueB));
			return compareStrings(_valueA, _valueB, compareType);
		} else {
			double _valueA = ObjectConverter.toDouble(valueA);
			double _valueB = ObjectConverter.toDouble(valueB);
			return compareNumbers(_valueA, _valueB, compareType);
		}
	}

	private static boolean compareStrings(String a, String b,
			CompareTypes compareType) {
		// compareTo returns a negative, zero or positive int, which is then compared against 0.
		// For example, "apple" against "banana" is negative, so LESS_THAN holds.
		int result = a.compareTo(b);
		return compareNumbers(result, 0, compareType);
	}

	private static boolean compareNumbers(double _a, double _b,
			CompareTypes compareType) {
		double a = _a;
		double b = _b;
		// If either value is NaN, all three relations are false, so lessThanOrEqual and
		// greaterThanOrEqual are false too.
		switch (compareType) {
		case LESS_THAN:
			return a < b;
		case GREATER_THAN:
			return a > b;
		case EQUAL:
			return a == b;
		}
		// Java requires a return after a switch on an enum, even when the switch covers every
		// constant.
		return false;
	}

	/**
	 * Two nulls are equal. Otherwise the first value's equals decides, so Integer 1 and Double 1.0
	 * are not equal.
	 */
	public static boolean isEqual(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public static boolean isNotEqual(Object a, Object b) {
		return !isEqual(a,b);
	}
	
	public static <T> List<T> toList(T[] array) {
		List<T> list = new ArrayList<T>(array.length);
		for (T a : array) {
			list.add(a);
		}
		return list;
	}

	public static <T> ArrayEx<T> toArray(T[] array) {
		ArrayEx<T> arr = new ArrayEx<T>(array.length);
		int i = 0;
		for (T a : array) {
			arr.set(i++,a);
		}
		return arr;
	}

	public static double[] asPrimitiveDouble(List<Double> list) {
		double[] arr = new double[list.size()];
		int i = 0;
		for (Double a : list) {
			arr[i++] = ObjectConverter.asDouble(a);
		}
		return arr;
	}

	public static <E> JSONArray toJSONArray(List<E> array) {
		JSONArray jsonArray = new JSONArray();
		for (E a : array) {
			// Nested lists become nested JSON arrays at any depth; all other elements are added
			// unchanged.
			if (a instanceof List<?>) {
				jsonArray.add(toJSONArray((List<?>) a));
			} else {
				jsonArray.add(a);
			}
		}
		return jsonArray;
	}

	public static Integer[] asInteger(double[] range) {
		Integer[] ints = new Integer[range.length];
		for (int index = 0; index < range.length; index++) {
			// The cast truncates toward zero: 2.9 gives 2, -2.9 gives -2, and NaN gives 0.
			ints[index] = (int)range[index];
		}
		return ints;
	}

	public static Double[] asDouble(double[] range) {
		Double[] arr = new Double[range.length];
		for (int i = 0; i < range.length; i++) {
			arr[i] = range[i];
		}
		return arr;
	}

	public static boolean isNumber(Object o) {
		return o instanceof Number;
	}

	public static boolean isBoolean(Object o) {
		return o instanceof Boolean;
	}

	public static boolean isArray(Object o) {
		return o!=null && o.getClass().isArray();
	}

	public static boolean isList(Object o) {
		return o instanceof List<?>;
	}
	
	public static boolean isString(Object o){
		return o instanceof String;
	}

	public static boolean isObject(Object o) {
		// null is not a number, boolean, array or string, so it counts as an object here.
		return !(isNumber(o) || isBoolean(o) || isArray(o) || isString(o));
	}

	// We're mapping JavaScript undefined as a Java null reference
	// since we have no other meaningful representation.
	public static Object undefined() {
		return null;
	}
	
	public static boolean isFinite(Double d) {
		return !(Double.isInfinite(d) || Double.isNaN(d));
	}
	
	public static String join(Object[] a, String s){
		// An empty input gives ""; for example, ["a", "b"] joined with "," gives "a,b", with no
		// separator before the first element.
		if (a.length==0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(a[0]);
		for (int i=1;i<a.length;i++){
			sb.append(s);
			sb.append(a[i]);
		}
		return sb.toString();
	}
	
	public static String join(List<?> a, String s){
		if (a.size()==0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(a.get(0));
		for (int i=1;i<a.size();i++){
			sb.append(s);
			sb.append(a.get(i));
		}
		return sb.toString();
	}
	
	public static double now(){
		// Milliseconds since the epoch, widened to double.
		return java.lang.System.currentTimeMillis();
	}
	
	public static double parseNumber(String n){
		try{
			return Double.parseDouble(n);
		}catch(NumberFormatException e){
			// Unparsable text yields NaN instead of an exception, so "abc" gives NaN.
			return Double.NaN;
		}
	}
	
	public static String substring(String s, int begin, int end){
		// Both bounds are capped at the string length, so substring("abc", 1, 10) gives "bc".
		return s.substring(Math.min(begin, s.length()),Math.min(end, s.length()));
	}
}
