/*
 * Builds and configures animated selections whose scene nodes each hold a TransitionInfo record,
 * looked up by this transition's namespace and integer id. The create factories and transition()
 * copy a selector's group layout and claim each node's record for the new object. They store its
 * index and group index and register the result with Tweener only after all groups are filled.
 * Setters such as delay, duration, ease, attr, style, text and tween change nothing on the
 * Transition object itself; they write into every node's record. New ids come from a counter kept
 * in the current Rave context's data. select, selectAll and filter keep the same id, so derived
 * transitions read and write the same records.
 */
package com.ibm.rave.core.transition;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.ease.Easing;
import com.ibm.rave.core.ease.EasingFunction;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.PlatformInitialization;
import com.ibm.rave.core.internal.nativeImpl.transitions.InheritedTransition;
import com.ibm.rave.core.internal.selector.SelectorHelper;
import com.ibm.rave.core.internal.transitions.TransitionInfo;
import com.ibm.rave.core.internal.transitions.TransitionTracker;
import com.ibm.rave.core.internal.transitions.TransitionUtil;
import com.ibm.rave.core.internal.transitions.TweenFunctions;
import com.ibm.rave.core.internal.transitions.Tweener;
import com.ibm.rave.core.internal.util.NamespaceUtil;
import com.ibm.rave.core.internal.util.QueryUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.QName;

import java.util.List;

public final class Transition extends Selection<Transition> {
	
	/**
	 * Mutable holder stored in the context data, so a pre-increment of idCount persists without
	 * storing the value again.
	 */
	private static class TransitionIdCount {
		int idCount = 0;
	}

	@InlineStringConstant
	private static final String TRANSITION_ID_COUNT_KEY = "TRANSITION_ID_COUNT_KEY";
	
	/**
	 * Creates the counter lazily for each Rave context, so ids are unique only within one context.
	 * A fresh holder starts at 0, so the first id handed out is 1.
	 */
	private static TransitionIdCount getTransitionIdCount() {
		TransitionIdCount transitionIdCount = (TransitionIdCount)RaveContextManager.INSTANCE.getRaveContext().getData(TRANSITION_ID_COUNT_KEY);
		if(transitionIdCount == null) {
			transitionIdCount = new TransitionIdCount();
			RaveContextManager.INSTANCE.getRaveContext().putData(TRANSITION_ID_COUNT_KEY, transitionIdCount);
		}
		return transitionIdCount;
	}
	
	/**
	 * Wraps the document root element in a one-group Selector and delegates to its transition
	 * method with a null namespace.
	 */
	public static Transition newTransition() {
		SceneNode root = PlatformInitialization.getDocumentElement(PlatformInitialization.getDocument());
		
		Selector selector = new Selector().init(root);
		
		return selector.transition(null);
	}
	
	public static Transition newTransition(String namespace) {
		SceneNode root = PlatformInitialization.getDocumentElement(PlatformInitialization.getDocument());
		
		Selector selector = new Selector().init(root);
		
		return selector.transition(namespace);
	}
	
	/**
	 * Only one callback is held; it stays null until transitionEndedCallback is called.
	 */
	private RunFunction<Transition> _endedCallback;

	/**
	 * Key, together with namespace, for every TransitionInfo lookup on a node; derived transitions
	 * built by select, selectAll and filter share it.
	 */
	private final int id;
	public final int getId() {
		return id;
	}
	
	/**
	 * Already normalized by TransitionUtil.transitionNamespace when built through create; select,
	 * selectAll, filter and transition() copy it unchanged.
	 */
	private final String namespace;
	public final String getNamespace() {
		return namespace;
	}
	
	/**
	 * These prefixes form the names that tween factories are stored under; for example, attr("x",
	 * ...) uses "attr.x", while text uses "text" with no suffix.
	 */
	@InlineStringConstant
	private static final String TEXT_PREFIX = "text"; //$NON-NLS-1$
	@InlineStringConstant
	private static final String ATTR_PREFIX = "attr."; //$NON-NLS-1$
	@InlineStringConstant
	private static final String STYLE_PREFIX = "style."; //$NON-NLS-1$
	
	public static Selection<?> newTransition(Selection<?> selection) {
		return newTransition(selection, null);
	}
	
	/**
	 * Returns the selection unchanged when it is null or when no inherited TransitionInfo is set,
	 * which is the case outside a Transition.each callback. Otherwise it returns
	 * selection.transition(namespace).
	 */
	public static Selection<?> newTransition(Selection<?> selection, String transitionNamespace) {
		if (selection == null || InheritedTransition.get() == null) {
			return selection;
		}
		return selection.transition(transitionNamespace);
	}

	/**
	 * Creates a new Transition based on the provided {@link Selector} and
	 * with the type/namespace specified by transitionNamespace.
	 */
	public static Transition create(Selector selector, String transitionNamespace) {
		// Pre-increment gives each call a fresh id, 1 for the first call in a context.
		TransitionIdCount transitionIdCount = getTransitionIdCount();
		int newTransitionId = ++transitionIdCount.idCount;
		String namespace = TransitionUtil.transitionNamespace(transitionNamespace);
		// The constructor adds the object to TransitionCollector before any node is claimed.
		Transition subgroups = new Transition(newTransitionId, namespace);

		// Null slots are still added to the subgroup, so node positions match the source selector
		// and the recorded indices stay valid.
		for (int j = 0, m = selector.length(); j < m; j++) {
			SelectorGroup group = selector.get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					TransitionInfo info = TransitionUtil.getTransitionInfo(node, namespace, newTransitionId);
					Transition trans = info.getTransition();
					// When the node's record belonged to another Transition object, that object is
					// dropped from the collector list before the record is reassigned to the new
					// one.
					if((trans != null) && (trans != subgroups)) {
						TransitionCollector.removeTransition(trans);
					}
					info.setTransition(subgroups);
					// The index and group index are stored so that later per-node callbacks and
					// value functions receive the node's original position.
					info.setIndex(i);
					info.setGroupIndex(j);
				}
				subgroup.add(node);
			}
		}

		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}

	/**
	 * Creates a new Transition based on the provided {@link Selector} and
	 * assigns it the {@link TransitionInfo} provided by transitionInfo.
	 */
	public static Transition create(Selector selector, TransitionInfo transitionInfo) {
		// Delegates with a null namespace, which is normalized the same way as in the other
		// factories.
		return create(selector, null, transitionInfo);
	}

	/**
	 * Creates a new Transition based on the provided {@link Selector} and
	 * with the type/namespace specified by transitionNamespace. The new
	 * transition takes its time properties (delay, duration, and easing)
	 * from transitionInfo (assigns these values to the new transition).
	 */
	public static Transition create(Selector selector, String transitionNamespace, TransitionInfo transitionInfo) {
		String namespace = TransitionUtil.transitionNamespace(transitionNamespace);
		// Reuses the given info's id instead of drawing from the counter, so the counter does not
		// advance here.
		Transition subgroups = new Transition(transitionInfo.getTransitionId(), namespace);

		for (int j = 0, m = selector.length(); j < m; j++) {
			SelectorGroup group = selector.get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					TransitionInfo info = TransitionUtil.getTransitionInfo(node, namespace, transitionInfo.getTransitionId());
					info.setIndex(i);
					Transition trans = info.getTransition();
					if((trans != null) && (trans != subgroups)) {
						TransitionCollector.removeTransition(trans);
					}
					info.setTransition(subgroups);
					info.setGroupIndex(j);
					// Only the timing fields are copied from the template; tween factories and
					// listeners are not copied.
					info.setDelay(transitionInfo.getDelay());
					info.setDuration(transitionInfo.getDuration());
					info.setEase(transitionInfo.getEase());
				}
				subgroup.add(node);
			}
		}

		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}

	/**
	 * Every Transition, including derived ones, is registered here; addTransition only stores it
	 * while collection is active in the current context.
	 */
	private Transition(int id, String namespace) {
		this.namespace = namespace;
		this.id = id;
		
		TransitionCollector.addTransition(this);
	}

	/**
	 * Reads the record of the node returned by node(); returns 0 when there is no node.
	 */
	public double delay() {
		SceneNode node = node();
		return node != null  ? TransitionUtil.getTransitionInfo(node, namespace, this.id).getDelay() : 0;
	}

	/**
	 * Converts the value once before iterating, so every node gets the same delay.
	 */
	public Transition delay(Object delay) {
		final double d = ObjectConverter.toDouble(delay);
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).setDelay(d);					
			}
		});
	}

	/**
	 * The function is evaluated per node and receives that node's own getData() as its data
	 * argument.
	 */
	public Transition delay(final ValueFunction<? super SceneNode, ?> delayFunction) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).setDelay(ObjectConverter.toDouble(delayFunction.getValue(context, context.getData(), index, groupIndex)));	
			}
		});
	}

	/**
	 * Returns 250 when there is no node to read from.
	 */
	public double duration() {
		SceneNode node = node();
		return node != null ? TransitionUtil.getTransitionInfo(node, namespace, id).getDuration() : 250;
	}

	public Transition duration(Object duration) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		// Clamps to at least 1, so 0 or -5 becomes 1, while 300 stays 300.
		final double d = Math.max(1, ObjectConverter.toDouble(duration));
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).setDuration(d);
			}
		});
	}

	public Transition duration(final ValueFunction<? super SceneNode, ?> durationFunction) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				// Evaluated per node with the data argument SelectorHelper passes; each result is
				// clamped to at least 1 before it is stored.
				double d = ObjectConverter.toDouble(durationFunction.getValue(context, data, index, groupIndex));
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).setDuration(Math.max(1,d));
			}
		});
	}

	/**
	 * Falls back to Easing.DEFAULT when there is no node.
	 */
	public EasingFunction ease() {
		SceneNode node = node();
		return node != null ? TransitionUtil.getTransitionInfo(node, namespace, id).getEase() : Easing.DEFAULT;
	}

	/**
	 * Resolves the named easing with its arguments through Easing.INSTANCE, then applies the one
	 * resulting function to all nodes.
	 */
	public Transition ease(String name, Object... args) {
		return ease(Easing.INSTANCE.ease(name, args));
	}

	/**
	 * The same EasingFunction instance is stored on every node's record.
	 */
	public Transition ease(final EasingFunction easeFunction) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).setEase(easeFunction);
			}
		});
	}
	
	
	@Override
	public Transition attr(String attribute, Object value) {
		// The QName is resolved once, outside the per-node work, and captured by the GetTween.
		final QName qname = NamespaceUtil.getQName(attribute);
		// TweenFunctions.tween receives the raw value, which may be a constant or a ValueFunction,
		// and the GetTween turns it into the per-node attribute tween factory.
		return TweenFunctions.tween(this, ATTR_PREFIX + attribute, value, new TweenFunctions.GetTween() {
			@Override
			public ValueFunction<SceneNode, Tween<SceneNode>> getTween(Object v) {
				return TweenFunctions.attr(qname, v);
			}

		});
	}
	
	@Override
	public Transition attr(String attribute, ValueFunction<? super SceneNode, ?> value) {
		// The cast selects attr(String, Object), so the function itself is passed on as the value.
		return attr(attribute, (Object) value);
	}
	
	/**
	 * Uses the same "attr." key as attr, so both methods target the same tween slot for an
	 * attribute.
	 */
	public Transition attrTween(String attribute, TransitionInterpolatorFactory<SceneNode> factory) {
		final QName qname = NamespaceUtil.getQName(attribute);
		return tween(ATTR_PREFIX + attribute, TweenFunctions.attrTween(qname, factory));
	}
	
	@Override
	public Transition text(Object value) {
		// The factory sets the text directly when it is evaluated for a node and returns null
		// instead of a Tween, so text is not interpolated. A null value becomes the empty string.
		return TweenFunctions.tween(this, TEXT_PREFIX, value, new TweenFunctions.GetTween() {
			@Override
			public ValueFunction<SceneNode, Tween<SceneNode>> getTween(final Object v) {
				final String textValue = v == null ? "" : ObjectConverter.toString(v); //$NON-NLS-1$
				return new ValueFunction<SceneNode, Tween<SceneNode>>() {
					@Override
					public Tween<SceneNode> getValue(SceneNode context, Object data, int index, int groupIndex) {
						context.setText(textValue);
						return null;
					}					
				};
			}

		});
	}
	
	@Override
	public Transition text(ValueFunction<? super SceneNode, ?> value) {
		return text((Object) value);
	}
	
	@Override
	public Transition style(final String styleName, Object value) {
		return style(styleName, value, null);
	}
	
	@Override
	public Transition style(final String styleName, Object value, String priority) {
		// A null priority is replaced by an empty string before it reaches TweenFunctions.style.
		final String p = priority != null ? priority : ""; //$NON-NLS-1$
		return TweenFunctions.tween(this, STYLE_PREFIX + styleName, value, new TweenFunctions.GetTween() {
			@Override
			public ValueFunction<SceneNode, Tween<SceneNode>> getTween(Object v) {
				return TweenFunctions.style(styleName, v, p);
			}

		});
	}
	
	@Override
	public Transition style(String attribute, ValueFunction<? super SceneNode, ?> value) {
		// The casts route to style(String, Object, String) with a null priority.
		return style(attribute, (Object) value, (String) null);
	}
	
	@Override
	public Transition style(String attribute, ValueFunction<? super SceneNode, ?> value, String priority) {
		return style(attribute, (Object) value, priority);
	}

	
	public Transition styleTween(String styleName, TransitionInterpolatorFactory<SceneNode> factory) {
		return styleTween(styleName, factory, null);
	}
	
	public Transition styleTween(String styleName, TransitionInterpolatorFactory<SceneNode> factory, String priority) {
		// The style tween shares the "style." key with style, and a null priority becomes an empty
		// string.
		return tween(STYLE_PREFIX + styleName, TweenFunctions.styleTween(styleName, factory, priority != null ? priority : "")); //$NON-NLS-1$
	}

	/**
	 * A null factory removes the named tween from each node's record; otherwise the factory is
	 * added under that name, for this id and namespace only.
	 */
	public Transition tween(final String name, ValueFunction<SceneNode, Tween<SceneNode>> factory) {
		final int transitionId = this.id;
		final String transitionName = this.namespace;
		return SelectorHelper.each(this, factory == null ? new CallbackFunction<SceneNode>() {

			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionName, transitionId).removeTweenFactory(name);
			}

		} : new CallbackFunction<SceneNode>() {

			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				TransitionUtil.getTransitionInfo(context, transitionName, transitionId).addTweenFactory(name, factory);
			}

		});
	}

	/**
	 * Reads from the node returned by node(); returns null when there is no node.
	 */
	public ValueFunction<SceneNode, Tween<SceneNode>> tween(String name) {
		SceneNode node = node();
		return node != null ? TransitionUtil.getTransitionInfo(node, namespace, id).getTweenFactory(
				name) : null;
	}
	
	@Override
	public Transition each(final CallbackFunction<? super SceneNode> callback) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		// The previous inherited info is saved and restored in finally, so nested each calls and
		// exceptions thrown by the callback leave the outer value in place.
		TransitionInfo inherit = InheritedTransition.get();
		try {
			return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {

				@Override
				public void run(SceneNode context, Object data, int index, int groupIndex) {
					TransitionInfo info = TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId);
					// Setting the node's own record lets newTransition(Selection) inside the
					// callback see an active transition and chain from it.
					InheritedTransition.set(info);
					callback.run(context, data, index, groupIndex);
					
				}
				
			});
		} finally {
			InheritedTransition.set(inherit);
		}
	}
	
	@Override
	public Transition each(String type, final RunFunction<? super SceneNode> listener) {
		final int transitionId = this.id;
		final String transitionNamespace = this.namespace;
		return SelectorHelper.each(this, new CallbackFunction<SceneNode>() {

			@Override
			public void run(SceneNode context, Object data, int index, int groupIndex) {
				// The listener is registered on each node's dispatcher for this id and namespace;
				// remove uses this with the "end.transition" type.
				TransitionUtil.getTransitionInfo(context, transitionNamespace, transitionId).getOrCreateDispatcher().on(type, listener);	
			}

		});
	}
	
	@Override
	public Transition remove() {
		final String transitionNamespace = this.namespace;

		return each("end.transition",  new RunFunction<SceneNode>() { //$NON-NLS-1$
			@Override
			public Object run(SceneNode node, Object... eventArgs) {
				SceneNode p = node.getParentNode();
				TransitionTracker t = TransitionUtil.getTransitionTracker(node, transitionNamespace);
				// On the end event the node is detached only when the namespace tracker's count is
				// below 2 and the node still has a parent.
				if (t.count < 2 && p != null) {
					p.removeChild(node);
				}
				return null;
			}
		});
	}

	@Override
	public Transition call(RunFunction<? super Transition> callback, Object... args) {
		List<Object> list = Lang.toList(args);
		// The callback receives this as its context and again as the first element of the argument
		// array, followed by the caller's arguments.
		list.add(0, this);
		
		callback.run(this, list.toArray());
		
		return this;
	}

	@Override
	public Transition transition() {
		// Kept so that each node's record from this transition can be read as the parent timing.
		int parentId = this.id;
		
		TransitionIdCount transitionIdCount = getTransitionIdCount();
		int newId = ++transitionIdCount.idCount;
		
		String ns = this.namespace;
		Transition subgroups = new Transition(newId, ns);
		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					TransitionInfo info = TransitionUtil.getTransitionInfo(node, ns, newId);
					Transition trans = info.getTransition();
					if((trans != null) && (trans != subgroups)) {
						TransitionCollector.removeTransition(trans);
					}
					info.setTransition(subgroups);
					info.setIndex(i);
					info.setGroupIndex(j);
					
					TransitionInfo pinfo = TransitionUtil.getTransitionInfo(node, ns, parentId);
					// The chained transition starts when the parent ends: a parent delay of 100
					// and duration of 250 give a delay of 350. The duration of 250 is copied, and
					// the start time is copied from the parent as well.
					info.setDelay(pinfo.getDelay() + pinfo.getDuration());
					info.setDuration(pinfo.getDuration());
					info.setEase(pinfo.getEase());
					info.setStartTime(pinfo.getStartTime());
				}
				subgroup.add(node);
			}
		}

		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}
	
	@Override
	public Transition transition(String transitionNamespace) {
		// The argument is not used; the chained transition always keeps this.namespace.
		return transition();
	}
	
	@Override
	public boolean isTransition() {
		return true;
	}
	
	@Override
	public Transition select(Object query) {
		return select(SelectorHelper.selector(query));
	}
	
	@Override
	public Transition select(ValueFunction<? super SceneNode, SceneNode> valueFunction) {
		// Same id and namespace, so the selected subnodes' records share this transition's key.
		Transition subgroups = new Transition(id, namespace);

		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					SceneNode subnode;
					// A null result is stored as well, keeping positions aligned with the parent
					// group.
					subgroup.add(subnode = valueFunction.getValue(node, node.getData(), i, j));
					if (subnode != null) {
						// Data is copied to the subnode only when the parent actually has data, so
						// a subnode's existing data is otherwise kept.
						if (node.hasData()) {
							subnode.setData(node.getData());
						}
						// The parent node's record supplies the delay, duration and ease that are
						// copied to the subnode.
						TransitionInfo inherit = TransitionUtil.getTransitionInfo(node, namespace, id);
						TransitionInfo info = TransitionUtil.getTransitionInfo(subnode, namespace, id);
						Transition trans = info.getTransition();
						if((trans != null) && (trans != subgroups)) {
							TransitionCollector.removeTransition(trans);
						}
						info.setTransition(subgroups);
						info.setIndex(i);
						info.setGroupIndex(j);
						info.setDelay(inherit.getDelay());
						info.setDuration(inherit.getDuration());
						info.setEase(inherit.getEase());
					}
				} else {
					subgroup.add(null);
				}
			}
		}

		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}
	
	@Override
	public Transition selectAll(String query) {
		return selectAll(SelectorHelper.selectorAll(query));
	}
	
	@Override
	public Transition selectAll(ValueFunction<? super SceneNode, List<SceneNode>> selector) {
		Transition subgroups = new Transition(id, namespace);

		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup group = get(j);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node;
				if ((node = group.get(i)) != null) {
					// One new group is created per non-null node, and null nodes produce no group,
					// so the group count can differ from the source.
					SelectorGroup subgroup = new SelectorGroup();
					List<SceneNode> subnodes = selector.getValue(node, node.getData(), i, j);
					subgroups.add(subgroup);
					TransitionInfo inherit = TransitionUtil.getTransitionInfo(node, namespace, id);
					// The selector must return a non-null list for every node, because size() is
					// called on it directly.
					for (int k = 0, o = subnodes.size(); k < o; k++) {
						SceneNode subnode = subnodes.get(k);
						if (subnode != null) {
							TransitionInfo info = TransitionUtil.getTransitionInfo(subnode, namespace, id);
							Transition trans = info.getTransition();
							if((trans != null) && (trans != subgroups)) {
								TransitionCollector.removeTransition(trans);
							}
							info.setTransition(subgroups);
							info.setIndex(k);
							// The group index is the parent's position i within its group, not j;
							// for example, children of the second node in a group get group index
							// 1.
							info.setGroupIndex(i);
							info.setDelay(inherit.getDelay());
							info.setDuration(inherit.getDuration());
							info.setEase(inherit.getEase());
						}
						subgroup.add(subnode);
					}
				}
			}
		}

		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}
	
	@Override
	public Transition filter(String filter) {
		final String f = filter;
		return filter(new ValueFunction<SceneNode, Boolean>() {

			@Override
			public Boolean getValue(SceneNode context, Object data, int index, int groupIndex) {
				return QueryUtil.getQueryEngine(context).matches(context, f);
			}			
		});
	}
	
	@Override
	public Transition filter(ValueFunction<? super SceneNode, Boolean> filterFunction) {
		// The group count is preserved, but rejected or null nodes are dropped rather than kept as
		// null slots, so positions shift. The records of the kept nodes are not updated and keep
		// the index and owner they already had.
		Transition subgroups = new Transition(id, namespace);

		for (int j = 0, m = length(); j < m; j++) {
			SelectorGroup subgroup = new SelectorGroup();
			subgroups.add(subgroup);
			SelectorGroup group = get(j);
			for (int i = 0, n = group.size(); i < n; i++) {
				SceneNode node = group.get(i);
				// The Boolean result is unboxed, so a filter that returns null throws a
				// NullPointerException.
				if (node != null && filterFunction.getValue(node, node.getData(), i, j)) {
					subgroup.add(node);
				}
			}
		}
		// Scheduled only once its groups are filled: the timer thread may run the event at once.
		Tweener.schedule(subgroups);
		return subgroups;
	}
	
	@Override
	public boolean isEmpty() {
		// True when every group is null or empty, and also when there are no groups at all.
		boolean empty = true;
		for (int i = 0; i < length(); i++) {
			if (get(i) != null && !get(i).isEmpty()) {
				empty = false;
				break;
			}
		}
		return empty;
	}
	
	/**
	 * Registers a callback that is run by {@link #nodeTransitionComplete()}.
	 */
	@Deprecated
	public void transitionEndedCallback(RunFunction<Transition> callback) {
		// Replaces any callback set earlier.
		_endedCallback = callback;
	}
	
	/**
	 * Runs the callback registered with {@link #transitionEndedCallback(RunFunction)}, if any.
	 */
	@Deprecated
	public void nodeTransitionComplete() {
		// Does nothing when no callback has been set.
		if (_endedCallback != null) _endedCallback.run(this);
	}
	
}
