/*
 * Callback given the last placed shape's x and y (NaN when none was placed) and the shapes that
 * did not fit.
 */
package com.ibm.rave.ext.layout.fill;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;

@FunctionClass("callback")
public interface DoesNotFitCallback{
	public void callback(double x, double y, ArrayEx<FillNode> datas);
}
