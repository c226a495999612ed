/*
 * Static builders for model events. Each one creates the event for its target and then copies in
 * the details the constructor does not take. For collection events these are the collection ID,
 * element and index. For attribute events they are the attribute ID and the new and old values,
 * plus a key for property events. Callers get a fully filled event, and listeners read it through
 * the getters.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;
import com.ibm.rave.openpages.model.ModelResource;

public class EventFactory {
	
	public static AddEvent createAddEvent(Element target, int collectionID, Element addedElement, int index) {
		AddEvent event = new AddEvent(target);
        event.setIndex(index);
		event.setTargetCollectionID(collectionID);
		event.setAddedElement(addedElement);
		return event;		
	}
	
	public static DeleteEvent createDeleteEvent(Element target, int collectionID, Element deletedELement,int index) {
		DeleteEvent event = new DeleteEvent(target);
        event.setIndex(index);
		event.setTargetCollectionID(collectionID);
		event.setDeletedElement(deletedELement);
		return event;
	}

	public static ElementAttributeEvent createAttributeEvent(Element target, int attributeID, Object oldValue, Object newValue) {
		ElementAttributeEvent event = new ElementAttributeEvent(target);
		event.setAttributeID(attributeID);
		// The new value is set before the old one; the two setters are independent, so the order
		// has no effect.
		event.setNewValue(newValue);
		event.setOldValue(oldValue);
		return event;					
	}

	public static ResourceEvent createResourceAttributeEvent(ModelResource resource, int attributeID, Object oldValue, Object newValue) {
		ResourceEvent event = new ResourceEvent(resource);
		event.setAttributeID(attributeID);
		event.setNewValue(newValue);
		event.setOldValue(oldValue);
		return event;
	}
	
	public static PropertyEvent createPropertyEvent(Element target, int attributeID, Object oldValue, Object newValue, String key) {
		PropertyEvent event = new PropertyEvent(target);
		event.setAttributeID(attributeID);
		event.setNewValue(newValue);
		event.setOldValue(oldValue);
		// The key identifies which property changed, in addition to the attribute ID.
		event.setKey(key);
		return event;		
	}

	
}
