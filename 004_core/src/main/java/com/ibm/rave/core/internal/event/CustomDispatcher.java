package com.ibm.rave.core.internal.event;

import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.nativeImpl.event.EventTracker;

/**
 * A dispatcher of events of a behaviour (its target). Each dispatched event becomes the current
 * event while its listeners run, with the event current before as its source.
 */
public class CustomDispatcher<E extends BaseEvent<T>, T, N> extends Dispatcher<N> {

	public interface DispatchContext<E, T> {
		void dispatch(E event);
	}

	private final T target;

	private CustomDispatcher(T target) {
		this.target = target;
	}

	public static <E extends BaseEvent<T>, T, N> CustomDispatcher<E, T, N> create(T target, String... types) {
		CustomDispatcher<E, T, N> dispatcher = new CustomDispatcher<E, T, N>(target);
		dispatcher.init(types);
		return dispatcher;
	}

	/**
	 * Listeners get the context node and the arguments (data, index, groupIndex, event).
	 */
	public DispatchContext<E, T> of(final N context, final Object data, final int index, final int groupIndex) {
		return new DispatchContext<E, T>() {
			@Override
			public void dispatch(E event) {
				BaseEvent<?> previous = EventTracker.INSTANCE.get();
				event.sourceEvent = previous;
				event.target = target;
				EventTracker.INSTANCE.set(event);
				try {
					get(event.type).fire(context, data, index, groupIndex, event);
				} finally {
					EventTracker.INSTANCE.set(previous);
				}
			}
		};
	}
}
