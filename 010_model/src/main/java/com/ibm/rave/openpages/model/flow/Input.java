/*
 * GRCObject whose sub type name is "INPUT".
 */
package com.ibm.rave.openpages.model.flow;

public class Input extends GRCObject {

	public static final String INPUT_SUBTYPE = "INPUT";
	
	public Input(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

}
