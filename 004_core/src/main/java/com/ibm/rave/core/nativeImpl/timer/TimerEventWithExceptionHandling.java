package com.ibm.rave.core.nativeImpl.timer;

/**
 * Timer passes any Throwable from run here and then drops the event.
 */
public interface TimerEventWithExceptionHandling extends TimerEvent {
	/**
	 * A handle error method
	 * 
	 * @param t	The throwable that can be handled
	 */
	public void handleException(Throwable t);
}
