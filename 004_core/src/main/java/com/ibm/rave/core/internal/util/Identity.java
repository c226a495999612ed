/*
 * Supplies a value function that returns each item's data argument, cast unchecked to whatever
 * type the caller asks for.
 */
package com.ibm.rave.core.internal.util;

import com.ibm.rave.core.selector.ValueFunction;

 public final class Identity {
	 public static final <T> ValueFunction<Object,T> create() {
		return new ValueFunction<Object,T>(){
			@Override
			public T getValue(Object context, Object data, int index, int groupIndex) {
				return (T)data;
			}	
		};
	 }
 }
