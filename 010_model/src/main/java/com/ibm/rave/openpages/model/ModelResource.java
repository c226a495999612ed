/*
 * Holds the model's root element, keeps the registered listeners on that root and announces each
 * root change as attribute 23.
 */
package com.ibm.rave.openpages.model;

import com.ibm.rave.openpages.model.events.EventFactory;
import com.ibm.rave.openpages.model.events.Listener;

public class ModelResource extends ModelObservable{

	private Element root;
	public final void setRoot(Element element){
		// Identity check, so setting the same root again fires no event. The previous root keeps
		// its listeners, since nothing here removes them.
		if(element != root){
			Element oldValue = this.root;
			this.root = element;
			if(root != null){
				this.addCurrentListenersToElement(root);
			}
			this.dispatchEvent(EventFactory.createResourceAttributeEvent(this, 23, oldValue, this.root));
		}
	}
	
	
	public final Element getRoot(){
		return root;
	}
	
	@Override
	public boolean addListener(Listener listener) {
		boolean bRetVal = super.addListener(listener);
		if(bRetVal && root != null){
			root.addListener(listener);
		}
		return bRetVal;
	}
	
	/**
	 * Only attribute 23 is handled; other ids are ignored.
	 */
	public void setObjectValueForAttribute(int attributeID, Object value) {
		switch (attributeID) {
		case 23:
			this.setRoot((Element)value);
			break;
		default:
			break;
		}
		
	}
}
