/*
 * Base for named line interpolators: each holds a key, a closed flag and an optional paired
 * reverse interpolator. Subclasses turn a list of points and a parameter t into a string through
 * getValue.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;

@FunctionClass("getValue")
public abstract class AbstractLineInterpolator {
	private String key = "";
	private boolean closed = false;

	@SwiftWeak(false)
	private AbstractLineInterpolator reverse = null;

	public AbstractLineInterpolator(String strKey, boolean bClosed) {
		key = strKey;
		closed = bClosed;
	}

	public final String getKey() {
		return key;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final AbstractLineInterpolator getReverse() {
		return reverse;
	}

	public final void setReverse(AbstractLineInterpolator reverseIntepolator) {
		this.reverse = reverseIntepolator;
	}


	/**
	 * The meaning of t is left to each subclass; the key and closed flag are fixed at
	 * construction.
	 */
	public abstract String getValue(ArrayEx<Point> points, double t);
}
