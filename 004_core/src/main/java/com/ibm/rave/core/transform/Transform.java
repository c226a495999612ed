package com.ibm.rave.core.transform;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * A 2-D transform decomposed into translate, rotate (degrees), skewX (degrees) and scale, applied
 * in that order. The default is the identity.
 */
public class Transform {
	public double[] translate = { 0, 0 };
	public double rotate;
	public double skew;
	public double[] scale = { 1, 1 };

	/**
	 * @return "translate(x,y)rotate(r)skewX(k)scale(x,y)"
	 */
	@Override
	public String toString() {
		return "translate(" + ObjectConverter.toString(new Object[] { translate[0], translate[1] }) + ")rotate("
				+ ObjectConverter.toString(rotate) + ")skewX(" + ObjectConverter.toString(skew) + ")scale("
				+ ObjectConverter.toString(new Object[] { scale[0], scale[1] }) + ")";
	}
}
