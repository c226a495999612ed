/*
 * Returns a Suppress callback for any element, and calling its suppress method with true or false
 * has no effect.
 */
package com.ibm.rave.core.internal.nativeImpl.event;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

public final class DragSuppress {
	@SwiftClosure("suppress")
	@FunctionClass("suppress")
	public static interface Suppress{
		public void suppress(boolean suppress);
	}
	public static Suppress dragSuppress(Object element) {
		return new Suppress() {
			@Override
			public void suppress(boolean suppress) {
			}
		};
	}
}
