package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.nativeImpl.timer.TimerEventWithExceptionHandling;

/**
 * The timer of one image service context. It has no thread: the events that Timer queues wait
 * until flushAll runs them on the calling thread, on a simulated clock that jumps to each due time.
 */
final class ServerTimer extends AbstractServerTimer {

	/** Bounds a flush, since a repeating event may never finish. */
	private static final int MAX_RUNS = 100000;

	ServerTimer() {
		time = System.currentTimeMillis();
	}

	/**
	 * Runs the queued events in due-time order (first added first among equals), including the
	 * events they add, until the queue is empty. An event that returns false runs again one delay
	 * (or one frame) later; one that throws is dropped after its handler, if any, has seen it.
	 */
	@Override
	public void flushAll() {
		time = Math.max(time, System.currentTimeMillis());
		for (int runs = 0; head.next != null && runs < MAX_RUNS; runs++) {
			QueueItem before = head;
			for (QueueItem p = head; p.next != null; p = p.next) {
				if (p.next.execTime < before.next.execTime) {
					before = p;
				}
			}
			QueueItem item = before.next;
			if (item.execTime > time) {
				time = (long) Math.ceil(item.execTime);
			}
			try {
				item.complete = item.callback.run(time - item.time);
			} catch (Throwable t) {
				item.complete = true;
				if (item.callback instanceof TimerEventWithExceptionHandling) {
					((TimerEventWithExceptionHandling) item.callback).handleException(t);
				}
			}
			if (item.complete) {
				before.next = item.next;
				if (tail == item) {
					tail = before;
				}
			} else {
				item.execTime = time + (item.delay <= 0 ? FRAME_RATE : item.delay);
			}
		}
	}
}
