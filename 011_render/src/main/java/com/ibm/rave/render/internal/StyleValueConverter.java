/*
 * Functional contract for turning a style value, given its numeric style id and name, into the
 * object the renderer stores.
 */
package com.ibm.rave.render.internal;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("convert")
@SwiftClosure("convert")
public interface StyleValueConverter {

    Object convert(int style, String name, Object value);
}
