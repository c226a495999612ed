/*
 * Single-method interface that builds a LocaleFormatter from a LocaleObject, so it can be passed
 * as a function value.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass(value="locale", contextInvocation=false)
@SwiftClosure("locale")
public interface LocaleValueFunction {
    LocaleFormatter locale(LocaleObject locale);
}
