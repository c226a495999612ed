package com.ibm.rave.core.internal.css.om;

/**
 * A parsed value, e.g. one transform function such as "rotate(45deg)".
 */
public class CSSValue {

	/**
	 * W3C CSSValue numbering: 1 = primitive, 2 = list.
	 */
	public int getType() {
		return 1;
	}
}
