/*
 * Attribute event whose target is a ModelResource rather than an element.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.ModelResource;

public class ResourceEvent extends AttributeEvent {
	public ResourceEvent(ModelResource resource) {
		super(resource);
	}

}
