package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;

/**
 * Represents an event that occurred on an attribute of an element
 *
 */
public class ElementAttributeEvent extends AttributeEvent {
	
	/**
	 * Attribute ID and old and new values are set by EventFactory.createAttributeEvent.
	 */
	public ElementAttributeEvent(Element targetElement) {
		super(targetElement);
	}

}
