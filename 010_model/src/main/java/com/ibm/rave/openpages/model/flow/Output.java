/*
 * GRCObject whose sub type name is "Output".
 */
package com.ibm.rave.openpages.model.flow;

public class Output extends GRCObject {
	
	public static final String OUTPUT_SUBTYPE = "Output";

	public Output(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

}
