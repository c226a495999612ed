/*
 * Base event carrying a type name, the event it came from, and a typed target.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;

public class BaseEvent<T> {

	public String type;
	
	@SwiftWeak(false)
	public BaseEvent<?> sourceEvent;
	
	@SwiftWeak(false)
	public T target;

	public BaseEvent(String type) {
		super();
		this.type = type;
	}
}
