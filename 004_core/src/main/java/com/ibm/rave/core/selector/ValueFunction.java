/*
 * Per-node callback that selector methods such as attr, style and text accept in place of
 * constants, given a context, the data, the index and the group index.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;

/**
 * Generic ValueFunction
 */
@FunctionClass(value = "getValue", contextInvocation = true)
@SwiftClosure("getValue")
public interface ValueFunction<C, R> {
	@SwiftMethodOverload(skipParameters = 1)
	R getValue(C context, Object data, int index, int groupIndex);
}
