/*
 * Linkable flow element whose children are its risks; the risk methods map directly to the child
 * list.
 */
package com.ibm.rave.openpages.model.flow;

import com.ibm.rave.openpages.model.Element;
import com.ibm.rave.openpages.model.Linkable;
import com.ibm.rave.openpages.model.Risk;

import java.util.List;

public class GRCObject extends Linkable {
	
	public GRCObject(int typeCategory, String subType) {
		super(typeCategory, subType);
	}
	
	public List<Element> getRisks() {
		return getChildren();
	}
	
	public void addRisk(Risk risk) {
		addChild(risk);
	}
	
	public void removeRisk(Risk risk) {
		removeChild(risk);
	}

}
