/*
 * A NamedElement that adds only a constant subtype name.
 */
package com.ibm.rave.openpages.model;

public class Control extends NamedElement {
	
	public static final String CONTROL_SUBTYPE = "Control"; //$NON-NLS-1$

	public Control(int typeCategory, String subType) {
		super(typeCategory, subType);
	}
}
