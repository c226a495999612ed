package com.ibm.rave.core.functions;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * A function to accept an object argument
 *
 */
@FunctionClass("getValue")
public interface SingleValueFunction<A, B> {
    /**
     * Mind the generic order: result type A comes first and argument type B second.
     */
    public A getValue(B object);
}
