package com.ibm.rave.library.action;

import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;

/**
 * Keeps the interaction state of the nodes of a view in their classes "highlighted", "selected"
 * and "deemphasized": while any node of the context is selected, the others are deemphasized.
 * After each change the state-change callback gets the context to restyle it.
 */
public class SelectionManager
{
	private RunFunction<Selection<?>> _onStateChange;
	private Selection<?> _context;

	public void onStateChange(RunFunction<Selection<?>> callback)
	{
		_onStateChange = callback;
	}

	/**
	 * All the nodes whose state is kept.
	 */
	public void updateContext(Selection<?> all)
	{
		_context = all;
	}

	public void highlight(Selection<?> s)
	{
		set(s, "highlighted", true);
	}

	public void unHighlight(Selection<?> s)
	{
		set(s, "highlighted", false);
	}

	public void toggleSelect(Selection<?> s)
	{
		s.each((node, data, i, j) -> {
			if (node.containsClass("selected"))
				node.removeClass("selected");
			else
				node.addClass("selected");
		});
		changed();
	}

	public void deSelect(Selection<?> s)
	{
		set(s, "selected", false);
	}

	private void set(Selection<?> s, final String state, final boolean on)
	{
		s.each((node, data, i, j) -> {
			if (on)
				node.addClass(state);
			else
				node.removeClass(state);
		});
		changed();
	}

	private void changed()
	{
		if (_context == null)
			return;
		final boolean[] any = { false };
		_context.each((node, data, i, j) -> any[0] |= node.containsClass("selected"));
		_context.each((node, data, i, j) -> {
			if (any[0] && !node.containsClass("selected"))
				node.addClass("deemphasized");
			else
				node.removeClass("deemphasized");
		});
		if (_onStateChange != null)
			_onStateChange.run(_context);
	}
}
