/*
 * Generic single-method factory whose create call yields a value of type T.
 */
package com.ibm.rave.core;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("create")
@SwiftClosure("create")
public interface ExtensionFactory<T> {
	T create();
}
