/*
 * Checks that a CustomDispatcher made for one behaviour object and the types "start" and "end"
 * runs a listener registered under a namespaced type. While the listener runs, the dispatched
 * event is EventTracker's current event, and the earlier event is current again afterwards. The
 * listener copies what it sees into seen, so the checks can run after the tracker is cleared.
 */
package com.ibm.rave.core.internal.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.selector.RunFunction;

public class CustomDispatcherTest {

	@Test
	public void dispatchMakesTheEventCurrentWhileListenersRun() {
		final Object behaviour = new Object();
		// seen[0] receives the node and the tracked event, and seen[1] the listener's raw
		// arguments.
		final Object[][] seen = new Object[2][];
		CustomDispatcher<BaseEvent<Object>, Object, String> dispatcher = CustomDispatcher.create(behaviour, "start", "end");
		dispatcher.on("start.test", new RunFunction<String>() {
			@Override
			public Object run(String node, Object... args) {
				seen[0] = new Object[] { node, EventTracker.INSTANCE.get() };
				seen[1] = args;
				return null;
			}
		});
		BaseEvent<Object> outer = new BaseEvent<Object>("outer"), start = new BaseEvent<Object>("start");
		// The outer event is made current first so that it can later be found as the dispatched
		// event's sourceEvent.
		EventTracker.INSTANCE.set(outer);
		try {
			dispatcher.of("node", "datum", 2, 1).dispatch(start);
			// No listener is registered for "end", so seen keeps what the start dispatch wrote.
			dispatcher.of("node", "datum", 2, 1).dispatch(new BaseEvent<Object>("end"));
			assertSame(outer, EventTracker.INSTANCE.get());
		} finally {
			EventTracker.INSTANCE.unset();
		}
		assertArrayEquals(new Object[] { "node", start }, seen[0]);
		// The dispatched event is appended after the arguments given to of().
		assertArrayEquals(new Object[] { "datum", 2, 1, start }, seen[1]);
		assertSame(behaviour, start.target);
		assertSame(outer, start.sourceEvent);
	}
}
