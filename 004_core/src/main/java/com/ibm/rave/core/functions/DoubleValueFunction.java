package com.ibm.rave.core.functions;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

/**
 * A function to accept an object argument and the callback will return a double
 * value
 *
 */
@FunctionClass("getValue")
@SwiftClosure("getValue")
public interface DoubleValueFunction<T> {
    /**
     * Maps one object to a double; the annotations expose it as closure getValue.
     */
    public double getValue(T object);
}
