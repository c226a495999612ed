/*
 * Attribute event on an element that also records the key of the changed property.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;

public class PropertyEvent extends ElementAttributeEvent {

	private String key;
	public PropertyEvent(Element targetELement) {
		super(targetELement);
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

}
