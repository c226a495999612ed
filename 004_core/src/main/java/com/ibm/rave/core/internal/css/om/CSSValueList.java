package com.ibm.rave.core.internal.css.om;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one declaration, e.g. each function of a transform list.
 */
public class CSSValueList extends CSSValue {

	public final List<CSSValue> values = new ArrayList<CSSValue>();

	public void append(CSSValue v) {
		values.add(v);
	}

	@Override
	public int getType() {
		return 2;
	}
}
