package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.FiltersUtil;
import com.ibm.rave.library.property.CommonPropertyConstants;

/**
 * The operations of the default actions. The style maps they take are the shapes' own style,
 * which they restore.
 */
public final class OperationsUtil
{
	/**
	 * A stroke darkened from the node's colour before any action changed it: the stroke of a path,
	 * else the fill, cached in the node.
	 */
	static final ValueFunction<SceneNode, Object> DARKER = (node, data, i, j) -> Rave.rgb(initialColor(node)).darker(0.3);

	/**
	 * The cached colour of the node, else its stroke as it is.
	 */
	private static final ValueFunction<SceneNode, Object> INITIAL = (node, data, i, j) -> {
		Object color = node.getProperty(CommonPropertyConstants.INITIAL_COLOR);
		return color != null ? color : node.getStyle("stroke");
	};

	/**
	 * The node's own stroke width, cached while selection widens it; "" when it had none.
	 */
	private static final String INITIAL_WIDTH = "_rave_initialStrokeWidth";

	/**
	 * The stroke width of a selected shape, 2px; the node's own width is cached first.
	 */
	private static final ValueFunction<SceneNode, Object> WIDENED = (node, data, i, j) -> {
		if (node.getProperty(INITIAL_WIDTH) == null)
		{
			Object width = node.getStyle("stroke-width");
			node.setProperty(INITIAL_WIDTH, width != null ? width.toString() : "");
		}
		return "2px";
	};

	/**
	 * The cached width of the node, taken from the cache (null, removing the style, when it had
	 * none), else its width as it is.
	 */
	private static final ValueFunction<SceneNode, Object> INITIAL_STROKE_WIDTH = (node, data, i, j) -> {
		Object width = node.getProperty(INITIAL_WIDTH);
		if (width == null)
			return node.getStyle("stroke-width");
		node.removeProperty(INITIAL_WIDTH);
		return width.toString().isEmpty() ? null : width;
	};

	private OperationsUtil()
	{
	}

	private static Object initialColor(SceneNode node)
	{
		Object color = node.getProperty(CommonPropertyConstants.INITIAL_COLOR);
		if (color == null)
		{
			color = "path".equals(node.getName()) ? node.getStyle("stroke") : null;
			if (color == null || color.toString().length() == 0)
				color = node.getStyle("fill");
			if (color != null)
				node.setProperty(CommonPropertyConstants.INITIAL_COLOR, color.toString());
		}
		return color;
	}

	/**
	 * A trailing Number of the context, or the default.
	 */
	static double duration(Object[] context, double defaultDuration)
	{
		Object last = context.length > 0 ? context[context.length - 1] : null;
		return last instanceof Number ? ((Number) last).doubleValue() : defaultDuration;
	}

	@SuppressWarnings("unchecked")
	static OMap<String, Object> style(Object[] context, int index, OMap<String, Object> defaultStyle)
	{
		return context.length > index && context[index] instanceof OMap ? (OMap<String, Object>) context[index] : defaultStyle;
	}

	/**
	 * Transitions the nodes to the styles, later styles winning.
	 */
	@SafeVarargs
	static void apply(Selector nodes, String namespace, double duration, OMap<String, Object>... styles)
	{
		Transition t = nodes.transition(namespace).duration(duration);
		for (OMap<String, Object> style : styles)
			if (style != null)
				for (String key : style.keySet())
					t.style(key, style.get(key));
	}

	public static ActionOperation highlight()
	{
		return new HighlightOperation();
	}

	public static ActionOperation unhighlight(OMap<String, Object> style)
	{
		return new Unhighlight(style);
	}

	public static ActionOperation deselectAll(OMap<String, Object> style)
	{
		return new DeselectAllOperation(style);
	}

	public static ActionOperation toggleSelection(OMap<String, Object> style)
	{
		return new Select(TOGGLE, style);
	}

	public static ActionOperation select()
	{
		return new Select(SELECT, null);
	}

	public static ActionOperation deselect()
	{
		return new Select(DESELECT, null);
	}

	public static ActionOperation chordHighlight()
	{
		return new ChordHighlightOperation();
	}

	public static ActionOperation chordUnhighlight(OMap<String, Object> chordsStyle, OMap<String, Object> groupsStyle)
	{
		return new ChordUnhighlightOperation(chordsStyle, groupsStyle);
	}

	public static ActionOperation chordDeselectAll(OMap<String, Object> chordsStyle, OMap<String, Object> groupsStyle)
	{
		return new ChordDeselectAllOperation(chordsStyle, groupsStyle);
	}

	public static ActionOperation chordToggle(OMap<String, Object> chordsStyle, OMap<String, Object> groupsStyle)
	{
		return new ChordToggleSelectionOperation(chordsStyle, groupsStyle);
	}

	/**
	 * Ends a hover: the node in context[0] is no longer "highlighted" and, unless selected, goes
	 * back to its own stroke colour and the style (context[1] when given).
	 */
	private static final class Unhighlight extends ActionOperation
	{
		private final OMap<String, Object> _style = new OMap<String, Object>();

		Unhighlight(OMap<String, Object> style)
		{
			_style.put("stroke", INITIAL);
			if (style != null)
				for (String key : style.keySet())
					_style.put(key, style.get(key));
		}

		@Override
		public void call(Object... context)
		{
			Selector node = (Selector) context[0];
			node.property("highlighted", null);
			apply(FiltersUtil.INSTANCE.selectionFilter(node, true), CommonOperationNamespaces.ACTION_NAMESPACE_HIGHLIGHT,
					duration(context, 100), _style, style(context, 1, null));
		}
	}

	private static final int TOGGLE = 0, SELECT = 1, DESELECT = 2;

	/**
	 * Selects, deselects or toggles the nodes in context[0] among all shapes (context[1], else the
	 * nodes). Selected shapes take the primary style (context[2]) and the others are dimmed with
	 * the secondary style (context[3]); with nothing selected, all return to their own colour and
	 * style at full opacity. A trailing Number is the duration, by default 50.
	 */
	private static final class Select extends ActionOperation
	{
		private final int _mode;
		private final OMap<String, Object> _original = new OMap<String, Object>(), _primary = new OMap<String, Object>(),
				_secondary = new OMap<String, Object>();

		Select(int mode, OMap<String, Object> originalStyle)
		{
			_mode = mode;
			_original.put("stroke", INITIAL);
			_original.put("stroke-width", INITIAL_STROKE_WIDTH);
			if (originalStyle != null)
				for (String key : originalStyle.keySet())
					_original.put(key, originalStyle.get(key));
			_original.put("opacity", 1.0);
			_primary.put("stroke", DARKER);
			_primary.put("stroke-width", WIDENED);
			_primary.put("opacity", 1.0);
			_secondary.put("opacity", 0.3);
		}

		@Override
		public void call(Object... context)
		{
			Selector nodes = (Selector) context[0];
			Selector all = context.length > 1 && context[1] instanceof Selector ? (Selector) context[1] : nodes;
			nodes.each((node, data, i, j) -> {
				if (_mode == SELECT || _mode == TOGGLE && !ObjectConverter.toBoolean(node.getProperty("selected")))
					node.setProperty("selected", true);
				else
					node.removeProperty("selected");
			});
			double duration = duration(context, 50);
			String ns = CommonOperationNamespaces.ACTION_NAMESPACE_SELECTION;
			Selector selected = FiltersUtil.INSTANCE.selectionFilter(all, false);
			if (selected.size() == 0)
				apply(all, ns, duration, _original);
			else
			{
				apply(FiltersUtil.INSTANCE.selectionFilter(all, true), ns, duration, _original, style(context, 3, _secondary));
				apply(selected, ns, duration, style(context, 2, _primary));
			}
		}
	}
}
