package com.ibm.rave.core.nativeImpl.util;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.time.IDate;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Loose conversions between numbers, strings, dates and booleans.
 */
public class ObjectConverter {
	
	/**
	 * Attempts to convert the argument to a number and then checks if the resulting number is NaN
	 * @param obj    The original object to convert
	 * @return	boolean	true if the converted value is NaN
	 */
	public static boolean isNaN(Object obj) {
		return Double.isNaN(toDouble(obj));
	}
	
	/**
	 * Returns the primitive double argument as a double - returning itself.
 	 * @param d				The original double
	 * @return	double		The double
	 */
	public static double toDouble(double d) {
		return d;
	}
	
	/**
	 * Returns the value as a double - attempting all sorts of conversions
	 * @param d				The original object
	 * @return	double		The double
	 */
	public static double toDouble(Object d) {
		// null and the empty string give 0, while other unparsable text gives NaN; e.g. "12.5"
		// gives 12.5 and "abc" gives NaN.
		if (d == null) {
			return 0;
		} else if (d instanceof Number) {
			return ((Number)d).doubleValue();
		} else if (d instanceof Date) {
			return (double)((Date)d).getTime();
		} else if (d instanceof IDate) {
			return (double)((IDate)d).getTime();
		} else {
			// Any other object is parsed from its toString, so a Boolean gives NaN.
			String val = d.toString();
			if (!val.isEmpty()) {
				try {
					return Double.parseDouble(val);
				} catch(NumberFormatException nfe) {
					return Double.NaN;
				}
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Attempts all sorts of conversions to turn the argument into a date object.
	 * @param     date          The original object to convert
	 * @return    Date           An artifact holding a date object
	 */
	public static IDate toDate(Object date) {
		if (date instanceof Date) {
			// A java.util.Date is copied by its millisecond value, while an IDate is returned as
			// is.
			return new com.ibm.rave.core.nativeImpl.time.Date(((Date)date).getTime());
		} else if (date instanceof IDate) {
			return (IDate)date;
		} else if (date instanceof Number) {
			return new com.ibm.rave.core.nativeImpl.time.Date(toLong(date));
		} else if (date instanceof String) {
			return new com.ibm.rave.core.nativeImpl.time.Date((String)date);
		} else {
			// null and unrecognised types both build a Date from an empty string.
			return new com.ibm.rave.core.nativeImpl.time.Date("");
		}
	}

	/**
	 * Converts an object[] to a double[]
	 * @param     values        The original object array
	 * @return    Object        A double array
	 */
	public static Double[] toDouble(Object[] values) {
		// null elements become 0.0.
		Double[] ret = new Double[values.length];
		for (int i = 0; i<values.length; i++) {
			ret[i] = toDouble(values[i]);
		}
		return ret;
	}
	
	/**
	 * Converts a boolean into a numeric (int).
	 * @param	value	The original boolean value
	 * @return	int		A number (integer)
	 */
	public static int toNumber(boolean value) {
		return value ? 1 : 0;
	}
	
	
	/**
	 * Attempts all sorts of converisons to convert the value into a string type
	 * @param     objectToConvert   The original object to convert
	 * @return    String            The string representation of the object
	 */
	public static String toString(Object objectToConvert) {
		if(objectToConvert instanceof Number) {
			Number n = (Number)objectToConvert;
			// Whole-valued numbers print without a fraction; e.g. 3.0 gives "3" and 3.5 gives
			// "3.5". NaN stays "NaN" because its long value is 0.
			if (n.doubleValue()==n.longValue()) {
				n = n.longValue();
			}
			return String.valueOf(n);
		} else if (objectToConvert instanceof String) {
			return (String)objectToConvert;
		} else if (objectToConvert == null) {
			// Gives the text "null", whereas asString returns null.
			return "null";
		} else if (objectToConvert instanceof List || Lang.isArray(objectToConvert)) {
			final StringBuilder result = new StringBuilder();
			@SuppressWarnings("unchecked")
			final List<Object> array = objectToConvert instanceof List ? (List<Object>)objectToConvert : Arrays.asList((Object[])objectToConvert);
			for (int i = 0; i < array.size(); i++) {
				if (i != 0) {
					result.append(',');
				}
				// Elements are converted recursively, so nested lists flatten into one comma list;
				// e.g. [1.0, [2, 3]] gives "1,2,3".
				result.append(toString(array.get(i)));
			}
			return result.toString();
			
		} else {
			return objectToConvert.toString();
		}
	}
	
	/**
	 * Attempts converting the argument to a long (if it is a number)
	 * @param     obj         The original object to convert
	 * @return    long        The converted object to a long
 	 */
	public static long toLong(Object obj) {
		if (obj instanceof Number) {
			return ((Number)obj).longValue();
		} else if (obj instanceof Date) {
			return ((Date)obj).getTime();
		} else if (obj instanceof IDate) {
			return ((IDate)obj).getTime();
		} else {
			return (long)toDouble(obj);
		}
	}

	public static <T extends Number> ArrayEx<Object> numberArrayAsObjectArray(List<T> range) {
		ArrayEx<Object> objects = new ArrayEx<Object>();
		for (int i = 0; i < range.size(); ++i) {
			objects.add(range.get(i));
		}
		return objects;
	}
	
	/**
	 * null elements stay null through asInteger.
	 */
	public static <T extends Number> ArrayEx<Integer> numberArrayAsIntegerArray(List<T> range) {
		ArrayEx<Integer> ints = new ArrayEx<Integer>();
		for (int i = 0; i < range.size(); ++i) {
			ints.add(asInteger(range.get(i)));
		}
		return ints;
	}
	
	public static <T extends Number> ArrayEx<Double> numberArrayAsDoubleArray(List<T> range) {
		ArrayEx<Double> doubles = new ArrayEx<Double>();
		for (int i = 0; i < range.size(); ++i) {
			doubles.add(asDouble(range.get(i)));
		}
		return doubles;
	}
	
	/**
	 * Attempts converting the argument to a int (if it is a number)
	 * @param     obj       The original object to convert
	 * @return    int  	    The converted object to a int
 	 */
	public static int toInt(Object obj) {
		if (obj instanceof Number) {
			return ((Number)obj).intValue();
		} else if (obj instanceof Date) {
			// Millisecond times exceed the int range, and the double-to-int cast clamps them to
			// Integer.MAX_VALUE or MIN_VALUE.
			return (int)toDouble(((Date)obj).getTime());
		} else if (obj instanceof IDate) {
			return (int)(toDouble(((IDate)obj).getTime()));
		} else {
			return (int)toDouble(obj);
		}
	}
	
	/**
	 * Convert a list of objects to an array
	 * @param list	The list of objects
	 * @param <T> The element type
	 * @return An array containing all of the list's elements, or the list itself if it already is one
	 */
	public static <T> ArrayEx<T> listToArray(List<T> list) {
		if (list == null)
			return null;
		// An ArrayEx is returned without copying, so changes to the result change the argument.
		if(list instanceof ArrayEx) {
			return (ArrayEx<T>)list;
		} else {
			ArrayEx<T> objects = new ArrayEx<T>();
			for(int i=0; i<list.size(); i++) {
				objects.add(list.get(i));
			}
			return objects;
		}
	}

	/**
	 * Convert a double value into a boolean
	 * 
	 * @param value  The double value to check
	 * @return boolean  Returns 'true' if the passed value is not 0 or NaN, otherwise 'false'
	 */
	public static boolean toBoolean(double value) {
		// NaN counts as false, as 0 does.
		return value != 0 && !Double.isNaN(value);
	}
	
	/**
	 * Convert a Number value into a boolean
	 * 
	 * @param value The Number value to check
	 * @return boolean Returns 'true' if the passed value is not null, 0 or NaN, otherwise 'false'
	 */
	public static boolean toBoolean(Number value) {
		return value != null && value.doubleValue() != 0 && !Double.isNaN(value.doubleValue());
	}
	
	public static boolean toBoolean(Object value) {
		if (value instanceof Number) {
			return toBoolean(((Number)value));
		} else if (value instanceof String) {
			// Any non-empty string is true, including "false" and "0".
			return ((String)value).length() >0;
		} else if (value instanceof Boolean) {
			return ((Boolean)value).booleanValue();
		} else {
			return value != null;
		}
	}
	
	/**
	 * The as* variants keep null as null, while the to* variants map it to 0 or "null".
	 */
	public static Double asDouble(Object d) {
		if (d == null) {
			return null;
		} else {
			return toDouble(d);
		}
	}
	
	public static String asString(Object s) {
		if (s == null) {
			return null;
		} else {
			return toString(s);
		}
	}
	
	public static Integer asInteger(Object d) {
		if (d == null) {
			return null;
		} else {
			return toInt(d);
		}
	}
}
