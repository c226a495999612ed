/*
 * Callback that updates one context object for a progress value t while a transition runs.
 */
package com.ibm.rave.core.transition;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value="tween", contextInvocation=true)
@SwiftClosure("tween")
public interface Tween<C> {
    void tween(C context, double t);
}
