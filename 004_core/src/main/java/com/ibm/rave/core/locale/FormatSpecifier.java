/*
 * Single-method interface that turns a format string into a function mapping any value to its
 * formatted string.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.selector.ValueFunction;

@FunctionClass(value="create", contextInvocation=false)
@SwiftClosure("create")
public interface FormatSpecifier {
    ValueFunction<Object, String> create(String formatString);
}
