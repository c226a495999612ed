package com.ibm.rave.library.action;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.Zoom;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.transitions.TransitionInfo;
import com.ibm.rave.core.internal.transitions.TransitionTracker;
import com.ibm.rave.core.internal.transitions.TransitionUtil;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.framework.internal.BundleContext;

/**
 * Installs the default actions of a view and makes the functions that bind actions to the events
 * of its nodes. Actions the bundle does not declare are left out.
 */
public final class BundleUtils
{
	/**
	 * Binds or unbinds an action.
	 */
	public interface BindingOperation
	{
		void call();
	}

	private static final String[] CLICK = { "click.default", "touchstart.default" };

	/**
	 * Keeps the nodes that are not exiting, that is that no transition is set to remove.
	 */
	public static final ValueFunction<SceneNode, Boolean> notExit = (node, data, i, j) -> {
		Object tracker = node.getProperty(TransitionUtil.transitionNamespace(null));
		if (tracker instanceof TransitionTracker)
			for (Integer id : ((TransitionTracker) tracker).keySet())
			{
				TransitionInfo info = ((TransitionTracker) tracker).get(id);
				// Transition.remove() listens for the end of the transition.
				if (info.getDispatcher() != null && info.getDispatcher().on("end.transition") != null)
					return false;
			}
		return true;
	};

	private BundleUtils()
	{
	}

	/**
	 * Hovering a shape highlights it and leaving it unhighlights it, a click or touch toggles its
	 * selection and one on the background deselects all; style is the shapes' own style that the
	 * operations restore. Sets up zoom as well.
	 */
	public static void setupDefaultActions(final BundleContext ctx, final String shapeSelector, OMap<String, Object> style)
	{
		setup(ctx, "highlight", OperationsUtil.highlight(), shapeSelector, new String[] { "mouseenter.default" }, null);
		setup(ctx, "unhighlight", OperationsUtil.unhighlight(style), shapeSelector, new String[] { "mouseout.default" }, null);
		final ActionImpl toggle = ctx.actions.action("toggleSelect");
		setup(ctx, "toggleSelect", OperationsUtil.toggleSelection(style), shapeSelector, CLICK,
				(node, data, i, j, e) -> toggle.call(Rave.select(node), ctx.node.selectAll(shapeSelector)));
		final ActionImpl deselectAll = ctx.actions.action("deselectAll");
		setup(ctx, "deselectAll", OperationsUtil.deselectAll(style), ".background", CLICK,
				(node, data, i, j, e) -> deselectAll.call(ctx.node.selectAll(shapeSelector)));
		setupZoomAction(ctx);
	}

	/**
	 * The zoom action's get("zoom") is a zoom behaviour, bound to the chart; calling the action
	 * binds it to the selector given.
	 */
	public static void setupZoomAction(final BundleContext ctx)
	{
		ActionImpl action = ctx.actions.action("zoom");
		if (action == null)
			return;
		final Zoom zoom = Rave.behavior.zoom();
		action.setOperation(new ActionOperation()
		{
			@Override
			public void call(Object... context)
			{
				if (context.length > 0 && context[0] instanceof Selector)
					((Selector) context[0]).call(zoom);
			}

			@Override
			public Object get(String id)
			{
				return "zoom".equals(id) ? zoom : null;
			}
		});
		action.setBindFn(() -> ctx.node.selectAll(".chart").call(zoom));
		action.setUnbindFn(() -> ctx.node.selectAll(".chart").on(".zoom", null));
	}

	/**
	 * A click on a breadcrumb calls "breadcrumbSelect" with its datum.
	 */
	public static void setupBreadcrumbDefaultActions(final BundleContext ctx, String selector)
	{
		final ActionImpl action = ctx.actions.action("breadcrumbSelect");
		setup(ctx, "breadcrumbSelect", null, selector, CLICK, (node, data, i, j, e) -> action.call(data));
	}

	/**
	 * Sets the operation (unless null) and binds the action to the events of the nodes; a null
	 * listener calls the action with the node.
	 */
	private static void setup(BundleContext ctx, String name, ActionOperation op, String selector, String[] events,
			SelectorEventListener<Event> listener)
	{
		ActionImpl action = ctx.actions.action(name);
		if (action == null)
			return;
		if (op != null)
			action.setOperation(op);
		action.setBindFn(listener != null ? bindOrUnbindActionFunctionCreater(ctx, selector, events, listener)
				: bindAction(ctx, selector, action, events));
		action.setUnbindFn(bindOrUnbindActionFunctionCreater(ctx, selector, events, null));
	}

	/**
	 * Each event on the nodes calls the action with the node.
	 */
	public static BindingOperation bindAction(BundleContext ctx, String selector, final ActionImpl action, String[] events)
	{
		return bindOrUnbindActionFunctionCreater(ctx, selector, events, (node, data, i, j, e) -> action.call(Rave.select(node)));
	}

	/**
	 * Sets the listener for the events on the nodes of the chart matching selector; a null
	 * listener unbinds them.
	 */
	public static BindingOperation bindOrUnbindActionFunctionCreater(final BundleContext ctx, final String selector, final String[] events,
			final SelectorEventListener<Event> listener)
	{
		return () -> {
			for (String event : events)
				ctx.node.selectAll(selector).on(event, listener);
		};
	}
}
