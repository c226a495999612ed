package com.ibm.rave.core.functions;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

/**
 * A function whose callback will return a boolean value
 *
 */
@FunctionClass("getValue")
@SwiftClosure("getValue")
public interface BooleanValueFunction {
    /**
     * Takes no arguments; the annotations expose it as a closure named getValue.
     */
    public boolean getValue();
}
