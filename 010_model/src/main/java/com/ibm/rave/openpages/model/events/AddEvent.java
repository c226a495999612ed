/*
 * Collection event of type ADD that carries the element added to the target's collection.
 * EventFactory fills it in.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;

public class AddEvent extends CollectionEvent {

	private Element addedElement;
	
	
	public AddEvent(Element target) {
		super(target);
		setType(EventType.ADD);
	}

	/** 
	 * @return the element that was added
	 */
	public Element getAddedObject(){
		return addedElement;
	}

	protected void setAddedElement(Element addedObject) {
		this.addedElement = addedObject;
	}

	
}
