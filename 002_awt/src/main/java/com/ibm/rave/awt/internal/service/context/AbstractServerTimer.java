/*
 * Timer base that adds one abstract operation, flushAll, for server-side timers.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.nativeImpl.timer.Timer;

abstract class AbstractServerTimer extends Timer {
	public abstract void flushAll();
}
