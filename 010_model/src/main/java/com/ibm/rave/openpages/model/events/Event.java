package com.ibm.rave.openpages.model.events;

/**
 * base class for all model events (ADD, DELETE, ATTRIBUTE CHANGE etc.)
 * 
 *
 */
public class Event {
	/**
	 * Stays 0 until setType is called. 0 is also EventType.ADD, so AddEvent and DeleteEvent set
	 * their own type in the constructor.
	 */
	private int type;
	private Object target;
	
	public Event(Object target) {
		this.target = target;
	}

	/**
	 * Type of the event, see EventType
	 */
	public int getType() {
		return type;
	}

	protected void setType(int type) {
		this.type = type;
	}

	/**
	 * the object that the event occurred on
	 */
	public Object getTarget() {
		return target;
	}	

}
