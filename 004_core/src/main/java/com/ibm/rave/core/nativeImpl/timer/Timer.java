package com.ibm.rave.core.nativeImpl.timer;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.context.RaveOperationalMode;

//declare a class to handle global timer operations directly
@FunctionClass("addEvent")
public class Timer {
	
	//singleton instance of the timer class
	public static Timer INSTANCE = new Timer();
	
	//static timing information
	public static final long FRAME_RATE = 15;
	
	//queue items to hold the queue 
	protected final QueueItem head = new QueueItem(null, 0, 0); //represents the first node in the queue
	/**
	 * An empty queue has head.next == null and tail == head, so addEvent can always append after
	 * tail.
	 */
	protected QueueItem tail = head; //represenets the last node in the queue
	
	//the simulated time that is used for this frame's animation
	protected long time;
	
	//the thread that executes framed callbacks
	private final Thread timerThread;
	
	//the runnable that contains the callback information
	private final Runnable timerThreadRunnable = new Runnable() {
		@SuppressWarnings("synthetic-access")
		@Override
		public void run() {
			while(true) {
				// Holds the tail captured under the lock, which marks the end of the items this
				// pass may run.
				QueueItem last = null;
				try {
					//wait until there is an item in the queue
					synchronized(head) {
						// Waits only when the queue is empty; addEvent and flush notify head to
						// end the wait.
						if(head.next == null) {
							head.wait();
						}
						
						last = tail;
					}
					
					final long now1 = System.currentTimeMillis();
					
					//set the current simulated time in milliseconds
					time = now1; 
					
					//execute all of the items in the queue with the proper timing information
					QueueItem item;
					for(item = head.next; item != null; item = item.next) {
						//check if the item is ready to be executed
						if (now1 >= item.execTime) {
							try {
								// The callback gets the time since its scheduled time (start plus
								// delay), not since the last frame; e.g. added at 1000 with delay
								// 50 and run at 1065, it gets 15. Returning true marks the item
								// for removal.
								item.complete = item.callback.run(now1 - item.time);
							} catch(Throwable t) {
								// A callback that throws is treated as finished and is removed
								// later in this pass.
								item.complete = true;
								//if the event has defined an exception handler, then call it. 
								if(item.callback instanceof TimerEventWithExceptionHandling) {
									((TimerEventWithExceptionHandling)(item.callback)).handleException(t);
								}
							}
							
							//if the item is not completed, reset its next execution time
							if (!item.complete) {
								//if the item has no delay time, then set it to the minimum frame rate time
								double d = item.delay <= 0 ? FRAME_RATE : item.delay;
								// Time spent in this pass is subtracted so the period holds; e.g.
								// with FRAME_RATE 15 and 4 ms used, execTime becomes now1 + 11.
								final double delay = d - (System.currentTimeMillis()-now1);
								//if the animation is running behind, execute it on the next pass
								if (delay>0) {
									item.execTime = now1 + delay;
								} else {
									item.execTime = now1;
								}
							}
						}
						
						// Items appended after the snapshot wait for the next pass.
						if (item == last) {
							break;
						}
					}
					
					final long now2 = System.currentTimeMillis();
					
					//remove all of the complete events from the queue
					//and find the next frame's expiration time
					synchronized(head) {
						// Smallest time until a remaining item is due; MAX_VALUE stays if nothing
						// is left.
						double nextTime = Double.MAX_VALUE;
						QueueItem prev0 = head;
						for(item = head.next; item != null; item = item.next) {
							if (item.complete) {
								prev0.next = item.next;
							} else {
								prev0 = item;
								// Once an item is already due, nextTime is 0 or less and further
								// comparisons are skipped; the loop still continues to unlink
								// completed items.
								if (nextTime > 0) {
									final double delta = item.execTime - now2;
									if(delta < nextTime) {
										nextTime = delta;
									}
								}
							}
						}
						
						//if there are still items in the queue, then reset the tail and determine the delay time,
						//otherwise reset the tail to the head.
						if (head.next != null) {
							// prev0 is the last surviving item, so later appends attach after it.
							tail = prev0;
							
							// Waits only if more than 1 ms remains, otherwise runs the next pass
							// at once. The wait releases the lock, so addEvent or flush can cut it
							// short.
							if(nextTime > 1.0) {
								head.wait((long)nextTime);
							}
						} else {
							tail = head;
						}
					}
					
				} catch(InterruptedException e) {
					//continue
				}
			}
		}
	};
	
	//a linked node that is a part of the queue
	protected static class QueueItem {
		/**
		 * time stays fixed; execTime starts equal to it and moves forward after each incomplete
		 * run.
		 */
		public final double time;	//the scheduled time of this item (start plus delay)
		public final double delay;
		public final TimerEvent callback;
		public boolean complete;
		public double execTime;
		public QueueItem next;
	
		QueueItem(TimerEvent callback, double delay, double start) {
			this.callback = callback;
			this.delay = delay;
			this.time = start+delay;
			this.execTime = this.time;
		}
	}
	
	/**
	 * constructs a new timer and associated thread
	 */
	public Timer() {
		// In mode 1 no thread is started, so isTimerThread always returns false.
		if (RaveOperationalMode.MODE != 1) {
			timerThread = new Thread(timerThreadRunnable,"RaveTimer");
			timerThread.start();
		} else {
			timerThread = null;
		}
	}
	
	/**
	 * Invoke a callback as soon as possible and prior to
	 * invoking any callbacks added with a timeout
	 * 
	 * @param callback - callback to invoke user method
	 */
	public void addEvent(TimerEvent callback) {
		this.addEvent(callback, 0);
	}
	
	/**
	 * Invoke a callback after the specified amount of time has passed.
	 * 
	 * @param callback - callback to invoke
	 * @param delay    - delay in milliseconds to wait until callback is called
	 */
	public void addEvent(TimerEvent callback, double delay) {
		this.addEvent(callback, delay, System.currentTimeMillis());
	}
	
	/**
	 * Adds a time queue item.
	 * 
	 * @param callback - callback to invoke
	 * @param delay	   - delay in milliseconds to wait until callback is called
	 * @param startTime	 - The internal start time.
	 */
	public void addEvent(final TimerEvent callback, double delay, double startTime) {
		synchronized(head) {
			// Appends under the same lock the timer thread holds while unlinking items, so the
			// links stay consistent.
			tail.next = new QueueItem(callback, delay, startTime);
			tail = tail.next;
			head.notify();
		}
	}
	
	
	/**
	 * Checks to see if the current execution context is within the timer thread
	 * 
	 * @return true, if the timer thread is the current thread
	 */
	public boolean isTimerThread() {
		return Thread.currentThread() == timerThread;
	}
	
	/**
	 * wakes the timer thread to process the event queue
	 */
	public void flush() {
		synchronized(head) {
			head.notify();
		}
	}
	
	/**
	 * Returns the timer configured time in milliseconds
	 * 
	 * @return Time in milliseconds
	 */
	public double currentTime() {
		return time;
	}
}
