package com.ibm.rave.openpages.model.events;

/**
 * Base for change events: which attribute of the target changed, and its old and new values.
 * Attribute ID and values are set by EventFactory.
 */
public class AttributeEvent extends Event {

	private int attributeID;
	private Object oldValue;
	private Object newValue;

	public AttributeEvent(Object target) {
		super(target);
		setType(EventType.CHANGE);
	}

	public int getAttributeID() {
		return attributeID;
	}

	protected void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	public Object getOldValue() {
		return oldValue;
	}

	protected void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	protected void setNewValue(Object newValue) {
		this.newValue = newValue;
	}
}
