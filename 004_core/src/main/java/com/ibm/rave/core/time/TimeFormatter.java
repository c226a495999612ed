package com.ibm.rave.core.time;

import com.ibm.rave.core.selector.ValueFunction;

/**
 * Formatters act as value functions that map a date object to a string.
 */
public interface TimeFormatter extends ValueFunction<Object,String>{

	public String toString();
	
	/**
	 * parse the string using the given format and return the according date object or null
	 */
	public IDate parse(String s);
	
}
