package com.ibm.rave.core.selector;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.RegistryService;
import com.ibm.rave.core.arrays.Sort;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.PlatformInitialization;
import com.ibm.rave.core.internal.nativeImpl.transitions.InheritedTransition;
import com.ibm.rave.core.internal.selector.EmptySceneNode;
import com.ibm.rave.core.internal.selector.InternalEventListener;
import com.ibm.rave.core.internal.selector.SelectorHelper;
import com.ibm.rave.core.internal.selector.mirror.MirroredSelector;
import com.ibm.rave.core.internal.transitions.TransitionInfo;
import com.ibm.rave.core.internal.transitions.TransitionUtil;
import com.ibm.rave.core.internal.util.NamespaceUtil;
import com.ibm.rave.core.internal.util.QueryUtil;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.core.util.QName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A selection of scene nodes: a list of groups, each with a parent node and slots that may be null.
 * Setters apply to every non-null node and return this; getters read the first non-null node. A
 * value that is a ValueFunction is evaluated per node with (node, data, index, groupIndex), and a
 * null value removes the attribute, style or property. Operations that yield another selection
 * create it through getSelectorFactory(), so subclasses keep their type along a chain.
 */
@SuppressWarnings("nls")
public class Selector extends Selection<Selector> {

	private static final ExtensionFactory<Selector> FACTORY = Selector::new;

	/** The selector plug-ins, kept per Rave context. */
	private static final RegistryService EXTENSIONS = new RegistryService() {
		@Override
		public String getServiceId() {
			return "SELECTOR_EXTENSIONS_KEY";
		}
	};

	/** Marks a data key that has already been bound in the current group. */
	private static final Object BOUND = new Object();

	/** When true, nodes this selection creates are run through Configuration.extend. */
	protected boolean needsNodeExtension;

	/** Set on the update selection returned by a data join. */
	private EnterSelector enter;
	private Selector exit;

	public Selector() {
	}

	protected ExtensionFactory<Selector> getSelectorFactory() {
		return FACTORY;
	}

	// ----- initialisation

	public Selector init(SceneNode node) {
		return initGroup(Collections.singletonList(node));
	}

	public Selector init(String query) {
		return initGroup(Collections.singletonList(Configuration.INSTANCE.filter(QueryUtil.getQueryEngine(null).querySelector(query), query)));
	}

	public Selector initAll(List<SceneNode> nodes) {
		return initGroup(nodes);
	}

	public Selector initAll(String query) {
		return initGroup(Configuration.INSTANCE.filterArray(QueryUtil.getQueryEngine(null).querySelectorAll(query)));
	}

	/** One group holding the nodes; its parent is the document root of the first node. */
	private Selector initGroup(List<SceneNode> nodes) {
		clear();
		SelectorGroup group = new SelectorGroup();
		if (nodes != null) {
			group.addAll(nodes);
		}
		group.parentNode = PlatformInitialization.getDocumentElement(group.isEmpty() ? null : group.get(0));
		add(group);
		return this;
	}

	// ----- sub-selection

	@Override
	public Selector select(Object query) {
		return select(SelectorHelper.selector(query));
	}

	/** Keeps the group structure; a selected node takes the data of its source node when it has any. */
	@Override
	public Selector select(ValueFunction<? super SceneNode, SceneNode> valueFunction) {
		Selector subgroups = getSelectorFactory().create();
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroup.parentNode = group.parentNode;
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node = group.get(i), subnode = null;
				if (node != null && (subnode = valueFunction.getValue(node, node.getData(), i, j)) != null && node.hasData()) {
					subnode.setData(node.getData());
				}
				subgroup.add(subnode);
			}
		}
		return subgroups;
	}

	@Override
	public Selector selectAll(String query) {
		return selectAll(SelectorHelper.selectorAll(query));
	}

	/** One group per non-null node, whose parent is that node. */
	@Override
	public Selector selectAll(ValueFunction<? super SceneNode, List<SceneNode>> valueFunction) {
		Selector subgroups = getSelectorFactory().create();
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node = group.get(i);
				if (node != null) {
					SelectorGroup subgroup = new SelectorGroup();
					List<SceneNode> nodes = valueFunction.getValue(node, node.getData(), i, j);
					if (nodes != null) {
						subgroup.addAll(nodes);
					}
					subgroup.parentNode = node;
					subgroups.add(subgroup);
				}
			}
		}
		return subgroups;
	}

	@Override
	public Selector filter(String filter) {
		return filter((node, data, i, j) -> QueryUtil.getQueryEngine(node).matches(node, filter));
	}

	/** Keeps the groups but only the nodes for which the function returns true. */
	@Override
	public Selector filter(ValueFunction<? super SceneNode, Boolean> filterFunction) {
		Selector subgroups = getSelectorFactory().create();
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroup.parentNode = group.parentNode;
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node = group.get(i);
				if (node != null && Boolean.TRUE.equals(filterFunction.getValue(node, node.getData(), i, j))) {
					subgroup.add(node);
				}
			}
		}
		return subgroups;
	}

	// ----- data join

	/** The data of the first group's slots, null for empty slots. */
	public ArrayEx<Object> data() {
		ArrayEx<Object> result = new ArrayEx<Object>();
		if (length() > 0) {
			for (SceneNode node : get(0)) {
				result.add(node != null ? node.getData() : null);
			}
		}
		return result;
	}

	public Selector data(Object[] value) {
		return bind(value, null, null);
	}

	public Selector data(Object[] value, ValueFunction<Object, Object> key) {
		return bind(value, null, key);
	}

	public Selector data(List<?> value) {
		return data(value.toArray());
	}

	public Selector data(List<?> value, ValueFunction<Object, Object> key) {
		return data(value.toArray(), key);
	}

	/** The function gets each group's parent node and its data and returns that group's values. */
	public Selector data(ValueFunction<? super SceneNode, ? super Object[]> value) {
		return bind(null, value, null);
	}

	public Selector data(ValueFunction<? super SceneNode, ? super Object[]> value, ValueFunction<Object, Object> key) {
		return bind(null, value, key);
	}

	/**
	 * Joins the values to the nodes of each group, by index or, with a key, by the key's string
	 * form (the first node with a key wins). Returns the update selection; enter() holds
	 * placeholders for values without a node and exit() the nodes without a value.
	 */
	private Selector bind(Object[] values, ValueFunction<? super SceneNode, ?> valueFunction, ValueFunction<Object, Object> key) {
		Selector update = getSelectorFactory().create();
		EnterSelector enterSelector = new EnterSelector().setSelectorFactory(getSelectorFactory());
		enterSelector.needsNodeExtension = needsNodeExtension;
		Selector exitSelector = getSelectorFactory().create();
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			Object[] data = values;
			if (valueFunction != null) {
				Object v = valueFunction.getValue(group.parentNode, group.parentNode.getData(), j, 0);
				data = v instanceof List ? ((List<?>) v).toArray() : (Object[]) v;
			}
			int n = group.size(), dataLength = data.length, i;
			SelectorGroup updateNodes = new SelectorGroup(dataLength), enterNodes = new SelectorGroup(dataLength), exitNodes = new SelectorGroup(n);
			if (key != null) {
				Map<String, Object> nodeByKey = new HashMap<String, Object>();
				String[] keys = new String[n];
				for (i = 0; i < n; i++) {
					SceneNode node = group.get(i);
					if (node != null) {
						keys[i] = ObjectConverter.toString(key.getValue(node, node.getData(), i, j));
						if (nodeByKey.containsKey(keys[i])) {
							exitNodes.set(i, node);
						} else {
							nodeByKey.put(keys[i], node);
						}
					}
				}
				for (i = 0; i < dataLength; i++) {
					String k = ObjectConverter.toString(key.getValue(data, data[i], i, j));
					Object node = nodeByKey.get(k);
					if (node == null) {
						enterNodes.set(i, new EmptySceneNode(data[i]));
					} else if (node != BOUND) {
						updateNodes.set(i, (SceneNode) node);
						((SceneNode) node).setData(data[i]);
					}
					nodeByKey.put(k, BOUND);
				}
				for (i = 0; i < n; i++) {
					if (keys[i] != null && nodeByKey.get(keys[i]) != BOUND) {
						exitNodes.set(i, group.get(i));
					}
				}
			} else {
				for (i = 0; i < Math.min(n, dataLength); i++) {
					SceneNode node = group.get(i);
					if (node != null) {
						node.setData(data[i]);
						updateNodes.set(i, node);
					} else {
						enterNodes.set(i, new EmptySceneNode(data[i]));
					}
				}
				for (; i < dataLength; i++) {
					enterNodes.set(i, new EmptySceneNode(data[i]));
				}
				for (; i < n; i++) {
					exitNodes.set(i, group.get(i));
				}
			}
			enterNodes.update = updateNodes;
			enterNodes.parentNode = updateNodes.parentNode = exitNodes.parentNode = group.parentNode;
			enterSelector.add(enterNodes);
			update.add(updateNodes);
			exitSelector.add(exitNodes);
		}
		update.enter = enterSelector;
		update.exit = exitSelector;
		return update;
	}

	/** The placeholders of the last data join; null when this selection is not a join result. */
	public Selector enter() {
		return enter;
	}

	/** The nodes left without data by the last data join; null when this selection is not a join result. */
	public Selector exit() {
		return exit;
	}

	public Object datum() {
		return property(SceneNode.DATA_PROPERTY);
	}

	public Selector datum(Object value) {
		return property(SceneNode.DATA_PROPERTY, value);
	}

	public Selector datum(ValueFunction<? super SceneNode, ?> valueFn) {
		return property(SceneNode.DATA_PROPERTY, valueFn);
	}

	// ----- node creation and structure

	public Selector append(String type) {
		return append(creator(type));
	}

	public Selector append(ValueFunction<Object, SceneNode> elementFunction) {
		return insert(elementFunction, (ValueFunction<SceneNode, SceneNode>) null);
	}

	/** Like append on a plain selection; EnterSelector inserts before the next update node. */
	public Selector insert(String type) {
		return insert(type, (String) null);
	}

	public Selector insert(ValueFunction<Object, SceneNode> type) {
		return insert(type, (String) null);
	}

	public Selector insert(String type, String before) {
		return insert(creator(type), SelectorHelper.selector(before));
	}

	public Selector insert(String type, ValueFunction<SceneNode, SceneNode> beforeFunction) {
		return insert(creator(type), beforeFunction);
	}

	public Selector insert(ValueFunction<Object, SceneNode> elementFunction, String before) {
		return insert(elementFunction, SelectorHelper.selector(before));
	}

	/**
	 * Creates a child of each node (of the group's parent for an enter selection) and inserts it
	 * before the node the before function returns, or appends it when that is null.
	 */
	public Selector insert(ValueFunction<Object, SceneNode> nameFunction, ValueFunction<SceneNode, SceneNode> beforeFunction) {
		final boolean extend = needsNodeExtension;
		return select((parent, data, i, j) -> {
			SceneNode child = nameFunction.getValue(parent, data, i, j);
			SceneNode before = beforeFunction != null ? beforeFunction.getValue(parent, data, i, j) : null;
			if (extend) {
				Configuration.INSTANCE.extend(child, parent);
			}
			if (before == null) {
				parent.appendChild(child);
			} else {
				parent.insertBefore(child, before);
			}
			return child;
		});
	}

	/**
	 * Creates a node named by a possibly prefixed name (see NamespaceUtil) with the factory of its
	 * namespace, which defaults to the parent's namespace. The parent's owner (or the parent) is
	 * passed as the creation context.
	 */
	private static ValueFunction<Object, SceneNode> creator(String name) {
		final QName qname = NamespaceUtil.getQName(name);
		return (context, data, i, j) -> {
			SceneNode parent = (SceneNode) context;
			String ns = qname.space != null ? qname.space : parent.getNamespaceURI();
			SceneNode owner = parent.getOwner();
			return Configuration.INSTANCE.getSceneNodeFactory(ns).create(ns, qname.local, owner != null ? owner : parent);
		};
	}

	@Override
	public Selector remove() {
		return SelectorHelper.each(this, (node, data, i, j) -> {
			SceneNode parent = node.getParentNode();
			if (parent != null) {
				parent.removeChild(node);
			}
		});
	}

	/** Moves nodes so that, within each group, document order follows selection order. */
	public Selector order() {
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			SceneNode next = null;
			for (int i = group.size() - 1; i >= 0; i--) {
				SceneNode node = group.get(i);
				if (node != null) {
					if (next != null && next != node.getNextSibling()) {
						next.getParentNode().insertBefore(node, next);
					}
					next = node;
				}
			}
		}
		return this;
	}

	/** Sorts each group by ascending data, then orders the nodes. */
	@Override
	public Selector sort() {
		return sort2(Sort.ascending);
	}

	/** Sorts each group by comparing the nodes' data (null slots last), then orders the nodes. */
	public Selector sort2(Comparator<Object> c) {
		for (int j = 0, m = length(); j < m; j++) {
			Collections.sort(get(j), (a, b) -> a != null && b != null ? c.compare(a.getData(), b.getData()) : (a == null ? 1 : 0) - (b == null ? 1 : 0));
		}
		return order();
	}

	// ----- node content

	@SuppressWarnings("unchecked")
	private static Object value(Object value, SceneNode node, Object data, int i, int j) {
		return value instanceof ValueFunction ? ((ValueFunction<SceneNode, ?>) value).getValue(node, data, i, j) : value;
	}

	public Object attr(String attribute) {
		QName qname = NamespaceUtil.getQName(attribute);
		return qname.space == null ? node().getAttribute(qname.local) : node().getAttributeNS(qname.space, qname.local);
	}

	@Override
	public Selector attr(String attribute, Object value) {
		final QName qname = NamespaceUtil.getQName(attribute);
		return SelectorHelper.each(this, (node, data, i, j) -> {
			Object v = value(value, node, data, i, j);
			if (qname.space == null) {
				if (v == null) {
					node.removeAttribute(qname.local);
				} else {
					node.setAttribute(qname.local, v);
				}
			} else if (v == null) {
				node.removeAttributeNS(qname.space, qname.local);
			} else {
				node.setAttributeNS(qname.space, qname.local, v);
			}
		});
	}

	@Override
	public Selector attr(String attribute, ValueFunction<? super SceneNode, ?> valueFunction) {
		return attr(attribute, (Object) valueFunction);
	}

	/** The computed value of the style on the first node. */
	public Object style(String styleName) {
		return node().getComputedStyle(styleName);
	}

	@Override
	public Selector style(String styleName, Object value) {
		return style(styleName, value, null);
	}

	@Override
	public Selector style(String styleName, ValueFunction<? super SceneNode, ?> valueFunction) {
		return style(styleName, (Object) valueFunction, null);
	}

	@Override
	public Selector style(String styleName, ValueFunction<? super SceneNode, ?> valueFunction, String priority) {
		return style(styleName, (Object) valueFunction, priority);
	}

	/** A null priority is passed on as an empty string, as Transition does. */
	@Override
	public Selector style(String styleName, Object value, String priority) {
		final String p = priority != null ? priority : "";
		return SelectorHelper.each(this, (node, data, i, j) -> {
			Object v = value(value, node, data, i, j);
			if (v == null) {
				node.removeStyle(styleName);
			} else {
				node.setStyle(styleName, v, p);
			}
		});
	}

	/** True when the first node has every whitespace-separated class of the name. */
	public boolean classed(String className) {
		SceneNode node = node();
		for (String c : className.trim().split("\\s+")) {
			if (!node.containsClass(c)) {
				return false;
			}
		}
		return true;
	}

	public Selector classed(String className, boolean add) {
		return classes(className, add);
	}

	public Selector classed(String className, ValueFunction<? super SceneNode, Boolean> valueFunction) {
		return classes(className, valueFunction);
	}

	/** Each key is a class name; each value a boolean or a ValueFunction giving one. */
	public Selector classed(OMap<String, Object> value) {
		for (String key : value.keySet()) {
			classes(key, value.get(key));
		}
		return this;
	}

	private Selector classes(String className, Object value) {
		final String[] names = className.trim().split("\\s+");
		return SelectorHelper.each(this, (node, data, i, j) -> {
			boolean add = ObjectConverter.toBoolean(value(value, node, data, i, j));
			for (String name : names) {
				if (add) {
					node.addClass(name);
				} else {
					node.removeClass(name);
				}
			}
		});
	}

	public Object property(String key) {
		SceneNode node = node();
		return node != null ? node.getProperty(key) : null;
	}

	public Selector property(String key, Object value) {
		return SelectorHelper.each(this, (node, data, i, j) -> {
			Object v = value(value, node, data, i, j);
			if (v == null) {
				node.removeProperty(key);
			} else {
				node.setProperty(key, v);
			}
		});
	}

	public Selector property(String key, ValueFunction<? super SceneNode, ?> valueFunction) {
		return property(key, (Object) valueFunction);
	}

	public Selector property(OMap<String, Object> value) {
		for (String key : value.keySet()) {
			property(key, value.get(key));
		}
		return this;
	}

	public String text() {
		return node().getText();
	}

	/** Values are converted as JavaScript would (3.0 gives "3"); null gives an empty text. */
	@Override
	public Selector text(Object value) {
		return SelectorHelper.each(this, (node, data, i, j) -> {
			Object v = value(value, node, data, i, j);
			node.setText(v == null ? "" : ObjectConverter.toString(v));
		});
	}

	@Override
	public Selector text(ValueFunction<? super SceneNode, ?> valueFunction) {
		return text((Object) valueFunction);
	}

	public String html() {
		return node().getHtml();
	}

	public Selector html(Object value) {
		return SelectorHelper.each(this, (node, data, i, j) -> {
			Object v = value(value, node, data, i, j);
			node.setHtml(v == null ? "" : ObjectConverter.toString(v));
		});
	}

	public Selector html(ValueFunction<? super SceneNode, ?> valueFunction) {
		return html((Object) valueFunction);
	}

	public SceneNode owner() {
		return node().getOwner();
	}

	public Selector owner(SceneNode owner) {
		return owners(owner);
	}

	public Selector owner(ValueFunction<? super SceneNode, ? extends SceneNode> owner) {
		return owners(owner);
	}

	private Selector owners(Object owner) {
		return SelectorHelper.each(this, (node, data, i, j) -> node.setOwner((SceneNode) value(owner, node, data, i, j)));
	}

	// ----- iteration

	@Override
	public Selector each(CallbackFunction<? super SceneNode> callback) {
		return SelectorHelper.each(this, callback);
	}

	/**
	 * Transition event listeners ("start", "end", ...) live on a transition's dispatcher; a plain
	 * selection has none, so this does nothing.
	 */
	@Override
	public Selector each(String param, RunFunction<? super SceneNode> callbackFunction) {
		return this;
	}

	/** Calls the function with this selection as context and as first argument, followed by args. */
	@Override
	public Selector call(RunFunction<? super Selector> callback, Object... args) {
		List<Object> list = Lang.toList(args);
		list.add(0, this);
		callback.run(this, list.toArray());
		return this;
	}

	// ----- events

	/** The listener registered on the first node for "type[.name]", or null. */
	public SelectorEventListener<? extends Event> on(String eventName) {
		EventListener<?> listener = node().getEventListener(eventName);
		return listener instanceof InternalEventListener ? ((InternalEventListener<?>) listener)._listener : null;
	}

	public Selector on(OMap<String, SelectorEventListener<? extends Event>> value) {
		for (String key : value.keySet()) {
			on(key, value.get(key));
		}
		return this;
	}

	public Selector on(String eventName, SelectorEventListener<? extends Event> listener) {
		return on(eventName, listener, false);
	}

	/**
	 * Sets the listener of "type[.name]" on every node, the name after the dot (or null) being the
	 * listener's id; nodes replace a listener of the same type and id. A null listener removes it,
	 * and ".name" with null removes every listener with that id. While the listener runs, Rave.event
	 * holds the event; it gets the node's current data and the node's indexes at registration.
	 */
	public <E extends Event> Selector on(String eventName, SelectorEventListener<E> listener, boolean useCapture) {
		final int dot = eventName.indexOf('.');
		final String type = dot < 0 ? eventName : eventName.substring(0, dot);
		final String id = dot < 0 ? null : eventName.substring(dot + 1);
		return SelectorHelper.each(this, (node, data, i, j) -> {
			if (listener == null) {
				if (dot == 0) {
					node.removeEventListeners(eventName);
				} else {
					node.removeEventListener(type, id);
				}
			} else if (dot != 0) {
				InternalEventListener<E> wrapper = new InternalEventListener<E>() {
					@Override
					public void onEvent(SceneNode target, E event) {
						BaseEvent<?> previous = EventTracker.INSTANCE.get();
						EventTracker.INSTANCE.set(event);
						try {
							listener.onEvent(node, node.getData(), i, j, event);
						} finally {
							EventTracker.INSTANCE.set(previous);
						}
					}
				};
				wrapper._listener = listener;
				node.addEventListener(type, wrapper, useCapture, id);
			}
		});
	}

	// ----- transitions

	@Override
	public Transition transition() {
		return transition(null);
	}

	/** Inside a transition callback the new transition takes over the inherited timing. */
	@Override
	public Transition transition(String name) {
		TransitionInfo inherited = InheritedTransition.get();
		return inherited != null ? Transition.create(this, name, inherited) : Transition.create(this, name);
	}

	@Override
	public boolean isTransition() {
		return false;
	}

	public Selector interrupt() {
		return interrupt(null);
	}

	public Selector interrupt(String name) {
		final String namespace = TransitionUtil.transitionNamespace(name);
		return SelectorHelper.each(this, (node, data, i, j) -> TransitionUtil.interruptNS(node, namespace));
	}

	// ----- extensions and mirroring

	/**
	 * Registers a selector plug-in under the id in the current Rave context; false (keeping the
	 * first) when the id is taken.
	 */
	public static boolean extension(String key, ExtensionFactory<SelectorDelegate> factory) {
		return EXTENSIONS.extension(key, factory);
	}

	/** This selection wrapped by the plug-in registered under the id, or null when there is none. */
	public Selector extension(String key) {
		SelectorDelegate delegate = (SelectorDelegate) EXTENSIONS.extension(key);
		return delegate != null ? delegate.setDelegate(this) : null;
	}

	/** A mirrored selection over the same groups, with mirroring switched on or off. */
	public Selector mirror(boolean mirror) {
		final MirroredSelector mirrored = new MirroredSelector();
		mirrored.addAll(this);
		SelectorHelper.each(this, (node, data, i, j) -> mirrored.register(node));
		return mirrored.mirror(mirror);
	}

	/** Releases the groups of this selection; the nodes are left as they are. */
	public Selector dispose() {
		clear();
		return this;
	}
}
