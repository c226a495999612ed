/*
 * Integer constants for Event.getType: ADD 0, DELETE 1, CHANGE 2.
 */
package com.ibm.rave.openpages.model.events;

public class EventType {
	
	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int CHANGE = 2;

}
