/*
 * GRCObject whose sub type name is "SubProcess".
 */
package com.ibm.rave.openpages.model.flow;

public class SubProcess extends GRCObject {
	
	public static final String SUBPROCESS_SUBTYPE = "SubProcess";

	public SubProcess(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

}
