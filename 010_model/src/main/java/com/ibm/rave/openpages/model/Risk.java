/*
 * A container whose children are its controls; adding or removing a control delegates to the
 * generic child list.
 */
package com.ibm.rave.openpages.model;

import java.util.List;

public class Risk extends ContainerElement {
	public static final String RISK_SUBTYPE = "Risk";

	protected Risk(int typeCategory, String subType) {
		super(typeCategory, subType);
	}
	
	public List<Element> getControls(){
		return this.getChildren();
	}
	
	public void addControl(Control control){
		this.addChild(control);
	}
	
	public void removeControl(Control control){
		this.removeChild(control);
	}

}
