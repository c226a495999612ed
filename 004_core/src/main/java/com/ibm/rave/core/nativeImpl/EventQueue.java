package com.ibm.rave.core.nativeImpl;

import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;

/**
 * This class instances participate in the global event queue and provide a Runnable interface to Timer.
 *
 */
public final class EventQueue {

	/**
	 * Executes a timer task.
	 * 
	 * @param runnable
	 *            Function to execute as timer
	 * @param timeout
	 *            integer (msecs) timeout
	 * @return Returns the scheduled timer task, usable as a key for clearTimeout.
	 */
	public static Object setTimeout(com.ibm.rave.core.util.Runnable runnable, int timeout) {
		// The task itself is the handle. clearTimeout and clearInterval act only on these handles
		// and ignore anything else.
		RunnableTimerTask timerTask = new RunnableTimerTask(runnable, false);
		Timer.INSTANCE.addEvent(timerTask, timeout);
		return timerTask;
	}

	public static void clearTimeout(Object timer) {
		if (timer instanceof RunnableTimerTask) {
			((RunnableTimerTask) timer).cancel();
		}
	}

	public static Object setInterval(com.ibm.rave.core.util.Runnable function, int interval) {
		RunnableTimerTask timerTask = new RunnableTimerTask(function, true);
		Timer.INSTANCE.addEvent(timerTask, interval);
		return timerTask;
	}

	/**
	 * Same as clearTimeout, so either call cancels either kind of task.
	 */
	public static void clearInterval(Object id) {
		if (id instanceof RunnableTimerTask) {
			((RunnableTimerTask) id).cancel();
		}
	}

	/**
	 * Cancelling only sets a flag. The task is dropped the next time the Timer calls run and gets
	 * true back.
	 */
	private static class RunnableTimerTask implements TimerEvent {
		private boolean cancelled;
		private final com.ibm.rave.core.util.Runnable runnable;
		private final boolean repeating;

		RunnableTimerTask(com.ibm.rave.core.util.Runnable runnable, boolean repeating) {
			this.runnable = runnable;
			this.repeating = repeating;
		}

		synchronized void cancel() {
			this.cancelled = true;
		}

		@Override
		public boolean run(double time) {
			// Only the flag read is locked, so runnable runs unlocked. A cancel made during a run
			// takes effect at the next firing.
			synchronized (this) {
				if (this.cancelled) {
					return true; // Remove from the queue
				}
			}
			runnable.run();
			// A one-shot task is removed after its first run.
			return !repeating; // remove from queue unless repeating
		}
	}
}
