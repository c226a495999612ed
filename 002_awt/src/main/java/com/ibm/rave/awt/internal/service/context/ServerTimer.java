package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.timer.TimerEventWithExceptionHandling;

import java.util.ArrayList;
import java.util.List;

/**
 * The timer of one image service context. It has no thread: events wait in a queue until
 * flushAll runs them on the calling thread, on a simulated clock that jumps to each due time.
 */
final class ServerTimer extends AbstractServerTimer {

	/** Bounds a flush, since a repeating event may never finish. */
	private static final int MAX_RUNS = 100000;

	private static final class Item {
		final TimerEvent callback;
		final double time;
		final double delay;
		double due;

		Item(TimerEvent callback, double delay, double start) {
			this.callback = callback;
			this.delay = delay;
			this.time = start + delay;
			this.due = time;
		}
	}

	private final List<Item> queue = new ArrayList<Item>();

	ServerTimer() {
		time = System.currentTimeMillis();
	}

	/** The one- and two-argument forms of Timer come here too. */
	@Override
	public void addEvent(TimerEvent callback, double delay, double startTime) {
		queue.add(new Item(callback, delay, startTime));
	}

	/**
	 * Runs the queued events in due-time order (first added first among equals), including the
	 * events they add, until the queue is empty. An event that returns false runs again one delay
	 * (or one frame) later; one that throws is dropped after its handler, if any, has seen it.
	 */
	@Override
	public void flushAll() {
		time = Math.max(time, System.currentTimeMillis());
		for (int runs = 0; !queue.isEmpty() && runs < MAX_RUNS; runs++) {
			Item item = queue.get(0);
			for (Item each : queue) {
				if (each.due < item.due) {
					item = each;
				}
			}
			if (item.due > time) {
				time = (long) Math.ceil(item.due);
			}
			boolean complete;
			try {
				complete = item.callback.run(time - item.time);
			} catch (Throwable t) {
				complete = true;
				if (item.callback instanceof TimerEventWithExceptionHandling) {
					((TimerEventWithExceptionHandling) item.callback).handleException(t);
				}
			}
			if (complete) {
				queue.remove(item);
			} else {
				item.due = time + (item.delay <= 0 ? FRAME_RATE : item.delay);
			}
		}
	}
}
