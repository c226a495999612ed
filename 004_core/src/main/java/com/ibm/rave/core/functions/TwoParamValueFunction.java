package com.ibm.rave.core.functions;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * A function to accept two arguments
 *
 */
@FunctionClass("getValue")
public interface TwoParamValueFunction<A, B, C> {
    /**
     * Result type A comes first; B and C are the two argument types.
     */
    public A getValue(B object, C param2);

}
