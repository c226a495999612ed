/*
 * Callback that builds, for one context node with its data, index and group index, the
 * Interpolator used by attrTween and styleTween.
 */
package com.ibm.rave.core.transition;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.interpolate.Interpolator;

@FunctionClass(value="create", contextInvocation=true)
@SwiftClosure("create")
public interface TransitionInterpolatorFactory<C> {
    Interpolator<?> create(C context, Object data, int index, Object groupIndex);
}
