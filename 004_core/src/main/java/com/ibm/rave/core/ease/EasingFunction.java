/*
 * A single-method callback that maps an easing progress value k to an eased value.
 */
package com.ibm.rave.core.ease;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

@FunctionClass("ease")
@SwiftClosure("ease")
public interface EasingFunction {

	double ease(double k);
}
