/*
 * Declares a void callback invoked with a context, a datum and two int indices, like
 * ValueFunction.getValue but without a result.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value = "run", contextInvocation = true)
@SwiftClosure("run")
public interface CallbackFunction<C> {
	public void run(C context, Object data, int i, int j);
}
