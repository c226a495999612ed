/*
 * Keeps the event now being handled in the current Rave context under one data key, so code with
 * no event argument can read it. set stores the event, get and unset read it back, and eventSource
 * walks to its root.
 */
package com.ibm.rave.core.nativeImpl.event;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.event.BaseEvent;

public final class EventTracker {
	
	@InlineStringConstant
	private static final String BASEEVENT_KEY = "BASEEVENT_KEY";
	
	private EventTracker() {
	};
	
	public final void set(BaseEvent<?> e) {
		RaveContextManager.INSTANCE.getRaveContext().putData(BASEEVENT_KEY, e);
	}
	
	@SuppressWarnings("unchecked")
	public final <E extends BaseEvent<?>> E get() {
		return (E) RaveContextManager.INSTANCE.getRaveContext().getData(BASEEVENT_KEY);
	}
	
	public final BaseEvent<?> unset() {
		BaseEvent<?> e = (BaseEvent<?>) RaveContextManager.INSTANCE.getRaveContext().getData(BASEEVENT_KEY);		
		RaveContextManager.INSTANCE.getRaveContext().removeData(BASEEVENT_KEY);
		return e;
	}
	
	public final BaseEvent<?> eventSource() {
		// Follows sourceEvent links until one is null: a wrapper whose sourceEvent is a raw mouse
		// event yields that mouse event. An event must have been set first.
		BaseEvent<?> e = get(), s;
		while ((s = e.sourceEvent) != null)
			e = s;
		return e;
	}
	
	public final void preventDefault() {}
	
	public static final EventTracker INSTANCE = new EventTracker();
	
}
