/*
 * Stores and reads the inherited TransitionInfo under one fixed key in the current Rave context's
 * data. A value stored by set is what later get calls return while that same context is current.
 */
package com.ibm.rave.core.internal.nativeImpl.transitions;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.transitions.TransitionInfo;

public final class InheritedTransition {
    @InlineStringConstant
    private static final String INHERITED_TRANSITION_KEY = "INHERITED_TRANSITION_KEY";

    public static TransitionInfo get() {
        return (TransitionInfo) RaveContextManager.INSTANCE.getRaveContext().getData(INHERITED_TRANSITION_KEY);
    }

    public static void set(TransitionInfo transition) {
        RaveContextManager.INSTANCE.getRaveContext().putData(INHERITED_TRANSITION_KEY, transition);
    }
}
