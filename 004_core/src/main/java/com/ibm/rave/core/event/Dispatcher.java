/*
 * Keeps a map from event type to a DispatcherEvent. Each DispatcherEvent holds its own listener
 * list and a name index. Listeners are keyed by "type.name" strings. The dispatcher's on methods
 * split that string and forward to the matching per-type event. fire on a per-type event calls its
 * current listeners in registration order and passes the context and arguments to each.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.selector.RunFunction;

/**
 * Dispatch facility for custom events.
 */
public class Dispatcher<C> extends OMap<String, Dispatcher.DispatcherEvent<C>>	{
	
	@FunctionClass(value="fire", contextInvocation=true)
	public static interface DispatcherEvent<C>	{
		public RunFunction<? super C> on(String name);
		public Dispatcher<C> on(String name, RunFunction<? super C> listener);
		public Dispatcher<C> fire(C context, Object...args);
	}
	
	private static class ListenerWrapper<C>	{
		RunFunction<? super C> on;
		
		ListenerWrapper(RunFunction<? super C> on)	{
			super();
			this.on = on;
		}
	}

	/**
	 * Construct a dispatcher with the specified event types.
	 */
	public static <C> Dispatcher<C> create(String...types)	{
		Dispatcher<C> dispatch = new Dispatcher<C>();
		dispatch.init(types);
		return dispatch;
	}
	
	protected void init(String... types) {
		// Each type gets its own event object. A repeated type name replaces the earlier entry
		// through put.
		for (int i = -1, n = types.length; ++i < n; put(types[i], createEvent(this)));
	}
	
	private static <C> DispatcherEvent<C> createEvent(@SwiftWeak final Dispatcher<C> dispatch)	{
		@SuppressWarnings("unchecked")
		final ArrayEx<ListenerWrapper<C>>[] listeners = new ArrayEx[] {new ArrayEx<ListenerWrapper<C>>()};
		@SuppressWarnings("unchecked")
		final OMap<String, ListenerWrapper<C>>[] listenerByName = new OMap[] {new OMap<String, ListenerWrapper<C>>()};
		
		return new DispatcherEvent<C>()	{
			public Dispatcher<C> fire(C context, Object... args) {
				ArrayEx<ListenerWrapper<C>> z = listeners[0];
				// The size is read once, so listeners appended during a fire are not called in
				// that pass.
				for (int i = -1, n = z.size(); ++i < n;)	{
					ListenerWrapper<C> l;
					// A wrapper whose on was nulled by removal is skipped, even if the loop still
					// holds it.
					if ((l = z.get(i)).on != null)	{
						l.on.run(context, args);
					}
				}
				return dispatch;
			}
			
			public RunFunction<? super C> on(String name)	{
				ListenerWrapper<C> l = listenerByName[0].get(name);
				return l != null && l.on != null ? l.on : null;
			}
			
			public Dispatcher<C> on(String name, RunFunction<? super C> listener)	{
				ListenerWrapper<C> l = listenerByName[0].get(name);
				if (l != null)	{
					// The wrapper is cleared before being dropped, so a fire already iterating the
					// list will skip it.
					l.on = null;

					int i;
					// The list is rebuilt without the removed wrapper by joining the slices before
					// and after its index.
					listeners[0] = listeners[0].slice(0, i = listeners[0].indexOf(l)).concat(listeners[0].slice(i + 1));
					listenerByName[0].remove(name);
				}
				// Registering under an existing name therefore replaces the old listener and moves
				// it to the end. Passing null only removes it.
				if (listener != null)	{
					l = new ListenerWrapper<C>(listener);
					listenerByName[0].put(name, l);
					listeners[0].add(l);
				}
				return dispatch;
			}
		};
	}
	
	protected Dispatcher() {
		super();
	}
	
	public RunFunction<? super C> on(String type)	{
		String t = type, name = "";
		// "click.foo" gives type "click" and name "foo". With no dot, the name is "", which is the
		// unnamed listener slot for that type.
		int i = t.indexOf(".");
		if (i >= 0)	{
			name = t.substring(i + 1);
			t = t.substring(0, i);
		}
		if (t.length() > 0)	{
			return get(t).on(name);
		}
		return (RunFunction<C>)Lang.undefined();
	}
	
	public Dispatcher<C> on(String type, RunFunction<? super C> listener)	{
		String t = type, name = "";
		int i = t.indexOf(".");
		if (i >= 0)	{
			name = t.substring(i + 1);
			t = t.substring(0, i);
		}
		if (t.length() > 0)	{
			return get(t).on(name, listener);
		}
		else if (listener == null)	{
			for (String key : keySet())	{
				if (containsKey(key))	{
					get(key).on(name, null);
				}
			}
		}
		return this;
	}
}
