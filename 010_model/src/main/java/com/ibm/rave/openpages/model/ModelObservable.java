/*
 * Keeps a lazily created list of listeners, broadcasts events to them in registration order and
 * can copy them onto an element. Subclasses use the protected helpers to push listeners down the
 * model and to fire their own events.
 */
package com.ibm.rave.openpages.model;

import com.ibm.rave.openpages.model.events.Event;
import com.ibm.rave.openpages.model.events.Listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModelObservable{
	
	private static final List<Listener> EMPTY = new ArrayList<Listener>(0);
	//keep all the registered listeners 
	private List<Listener> listeners;
	

	//Add the listener unless it is already registered
	public boolean addListener(Listener listener){
		// Returns true only when the listener was newly added, so subclasses can forward it once.
		boolean bRetVal = false;
		if(listeners == null || !listeners.contains(listener)){
			bRetVal = true;
			if(listeners == null)
				listeners = new ArrayList<Listener>(5);
			listeners.add(listener);
		}
		return bRetVal;
	}
	
	public void removeListener(Listener listener){
		if(listeners != null)
			listeners.remove(listener);
	}
	
	protected final void addCurrentListenersToElement(Element element){
		if(listeners != null){
			for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext();) {
				Listener listener = iterator.next();
				element.addListener(listener);
			}
		}
	}
	
	protected final List<Listener> getListeners(){
		// With no listeners yet, callers get the shared empty list rather than null.
		return listeners == null ? EMPTY : listeners;
	}
	
	protected void dispatchEvent(Event attributeEvent){
		if(listeners != null){
			for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext();) {
				Listener listener = iterator.next();
				listener.notify(attributeEvent);
			}
		}
		
	}
}
