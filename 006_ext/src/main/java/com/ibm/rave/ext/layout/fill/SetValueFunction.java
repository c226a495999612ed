/*
 * Callback that changes its argument in place; the fill layout uses it to size nodes.
 */
package com.ibm.rave.ext.layout.fill;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("set")
public interface SetValueFunction<T>{

	public void set(T data);
}
