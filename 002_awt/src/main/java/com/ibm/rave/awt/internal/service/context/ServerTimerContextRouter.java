package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;

/**
 * Timer.INSTANCE in the image service: forwards to the calling thread's ServerTimer. Timer's
 * one- and two-argument addEvent end in the three-argument form.
 */
final class ServerTimerContextRouter extends Timer implements AWTRaveImageServiceContextRouter {

	private static ServerTimer timer() {
		return AWTRaveImageServiceContextManager.getInstance().getRaveContext().getTimer();
	}

	@Override
	public void addEvent(TimerEvent callback, double delay, double startTime) {
		timer().addEvent(callback, delay, startTime);
	}

	@Override
	public boolean isTimerThread() {
		return timer().isTimerThread();
	}

	@Override
	public void flush() {
		timer().flush();
	}

	@Override
	public double currentTime() {
		return timer().currentTime();
	}
}
