/*
 * Declares a callback that takes a context and variable arguments and returns an Object.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value = "run", contextInvocation = true)
@SwiftClosure("run")
public interface RunFunction<C> {
	public Object run(C context, Object... args);
}
