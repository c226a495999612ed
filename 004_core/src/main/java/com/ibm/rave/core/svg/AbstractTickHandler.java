/*
 * Axis tick callback: subclasses implement run, and reset is an empty hook that subclasses may
 * override for a selection.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;

/**
 * Abstract handler for ticks on axis.
 */
public abstract class AbstractTickHandler implements RunFunction<Object> {

	@Override
	public abstract Object run(Object thiz, Object... params);
	
	public void reset(Selection<?> g) {
	}
}
