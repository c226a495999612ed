/*
 * Narrows java.util.Comparator to its one compare method, named by the FunctionClass annotation.
 */
package com.ibm.rave.core.util;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("compare")
public interface Comparator<T> extends java.util.Comparator<T>{
	
	@Override
	public int compare(T a, T b);

}
