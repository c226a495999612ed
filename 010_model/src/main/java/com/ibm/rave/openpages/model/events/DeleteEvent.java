/*
 * Collection event of type DELETE that records the element removed from the target's collection.
 * EventFactory sets that element, the collection ID and the index.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;

public class DeleteEvent extends CollectionEvent {

	private Element deletedElement;
	
	
	public DeleteEvent(Element target) {
		super(target);
		setType(EventType.DELETE);
	}

	/**
	 * @return the element that was deleted
	 */
	public Element getDeletedElement() {
		return deletedElement;
	}

	protected void setDeletedElement(Element deletedElement) {
		this.deletedElement = deletedElement;
	}

}
