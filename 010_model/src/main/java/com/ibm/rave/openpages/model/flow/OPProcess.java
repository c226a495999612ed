/*
 * Container for a process's GRC objects; they are kept as its children, and getGRCObjects returns
 * that child list.
 */
package com.ibm.rave.openpages.model.flow;

import com.ibm.rave.openpages.model.ContainerElement;
import com.ibm.rave.openpages.model.Element;

import java.util.List;

public class OPProcess extends ContainerElement {
    
    public static final String PROCES_SUBTYPE = "OPProcess";
    
    public OPProcess(int typeCategory, String subType) {
        super(typeCategory, subType);
    }
  
    public List<Element> getGRCObjects(){
    	return getChildren();
    }
    
    public void addGRCObject(GRCObject objectToAdd){
    	addChild(objectToAdd);
    }
}
