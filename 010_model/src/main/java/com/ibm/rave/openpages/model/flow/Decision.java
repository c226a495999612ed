/*
 * Linkable flow element with the sub type name "Decision"; it adds no behavior.
 */
package com.ibm.rave.openpages.model.flow;

import com.ibm.rave.openpages.model.Linkable;

public class Decision extends Linkable {

	public static final String DECISION_SUBTYPE = "Decision";
	
	public Decision(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

}
