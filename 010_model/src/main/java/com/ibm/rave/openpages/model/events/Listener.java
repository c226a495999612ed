package com.ibm.rave.openpages.model.events;

/**
 * Receives model events from objects it was registered with.
 */
public interface Listener {
	
	/**
	 * Invoked when an event occurs on an object that the listener is registered with
	 * @param event 
	 */
	public void notify(Event event);

}
