/*
 * Builds per-node tween factories for styles and attributes and registers them on a transition.
 * Each factory reads the node's current value as the start and resolves, or asks for, an end
 * value. It then returns a Tween that writes the interpolated value at each eased time, or null
 * when nothing needs animating. tween() runs over every node of a transition and stores a factory
 * under a name in that node's TransitionInfo, where Tweener evaluates it when the transition
 * starts.
 */
package com.ibm.rave.core.internal.transitions;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.selector.SelectorHelper;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.Interpolators;
import com.ibm.rave.core.interpolate.TransformInterpolation;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.TransitionInterpolatorFactory;
import com.ibm.rave.core.transition.Tween;
import com.ibm.rave.core.util.QName;

public final class TweenFunctions {
	/**
	 * Turns a resolved end value into a tween factory; tween() calls it once for a constant value,
	 * or once per node for a ValueFunction.
	 */
	@FunctionClass("getTween")
	@SwiftClosure("getTween")
	public static interface GetTween {
		ValueFunction<SceneNode, Tween<SceneNode>> getTween(Object value);
	};

	/**
	 * The start value is read when the factory runs, which Tweener does at transition start, not
	 * when the style is declared.
	 */
	public static ValueFunction<SceneNode, Tween<SceneNode>> style(final String name, final Object value, final String priority) {
		return new ValueFunction<SceneNode, Tween<SceneNode>>() {
			public Tween<SceneNode> getValue(final SceneNode node, final Object data, final int index, final int groupIndex) {
				final Object startValue = node.getComputedStyle(name);
				Object v = value;
				// A ValueFunction end value is resolved per node with that node's data and
				// indexes.
				if (v instanceof ValueFunction) {
					@SuppressWarnings("unchecked")
					final ValueFunction<SceneNode, ?> valueFunction = (ValueFunction<SceneNode, ?>)v;
					v = valueFunction.getValue(node, data, index, groupIndex);
				}
				// A null end value removes the style at once and animates nothing.
				if (v == null) {
					node.removeStyle(name);
					return null;
				}
				// Values interpolate as numbers only when both ends are numbers; otherwise the end
				// becomes a string. For example, end 20 with start "10px" becomes "20", and
				// Interpolators then chooses an interpolator from those values.
				if (!(Lang.isNumber(v) && Lang.isNumber(startValue))) {
					v = v + "";
				}
				// Equal start and end values give no tween, so nothing is written during the
				// transition.
				if (Lang.isNotEqual(startValue, v)) {
					@SuppressWarnings("unchecked")
					final Interpolator<SceneNode> interpolator = (Interpolator<SceneNode>)Interpolators.INSTANCE.getInterpolator(startValue, v);
					return new Tween<SceneNode>() {
						@Override
						public void tween(SceneNode node, double t) {
							node.setStyle(name, interpolator.interpolate(t), priority);
						}
					};
				}
				return null;
			}
		};
	};

	/**
	 * The caller's factory builds the interpolator from the current computed style; a null
	 * interpolator means no tween.
	 */
	public static ValueFunction<SceneNode, Tween<SceneNode>> styleTween(final String name, final TransitionInterpolatorFactory<SceneNode> factory, final String priority) {
		return new ValueFunction<SceneNode, Tween<SceneNode>>() {
			public Tween<SceneNode> getValue(final SceneNode node, final Object data, final int index, final int groupIndex) {
				Object startValue = node.getComputedStyle(name);
				@SuppressWarnings("unchecked")
				final Interpolator<SceneNode> interpolator = (Interpolator<SceneNode>)factory.create(node, data, index, startValue);
				if (interpolator != null) {
					return new Tween<SceneNode>() {
						@Override
						public void tween(SceneNode node, double t) {
							node.setStyle(name, interpolator.interpolate(t), priority);
						}
					};
				}
				return null;
			}
		};
	};

	/**
	 * Same flow as style but for attributes. A QName with a namespace uses the NS variants for
	 * reading, removing and writing.
	 */
	public static ValueFunction<SceneNode, Tween<SceneNode>> attr(final QName qname, final Object value) {
		return new ValueFunction<SceneNode, Tween<SceneNode>>() {

			@SuppressWarnings("unchecked")
			@Override
			public Tween<SceneNode> getValue(SceneNode node, Object data, int index, int groupIndex) {
				Object startValue = qname.space == null ? node.getAttribute(qname.local) : node.getAttributeNS(qname.space, qname.local);
				Object v = value;
				if (v instanceof ValueFunction) {
					final ValueFunction<SceneNode, ?> valueFunction = (ValueFunction<SceneNode, ?>)v;
					v = valueFunction.getValue(node, data, index, groupIndex);
				}
				if (v == null) {
					if (qname.space == null) {
						node.removeAttribute(qname.local);
					} else {
						node.removeAttributeNS(qname.space, qname.local);
					}
					return null;
				}
				if (!(Lang.isNumber(v) && Lang.isNumber(startValue))) {
					v = v + "";
				}
				if (Lang.isNotEqual(startValue, v)) {
					Interpolator<SceneNode> interpolator;
					// An unnamespaced transform attribute is interpolated as a transform from the
					// string forms of both ends, not through the generic interpolator lookup.
					if ("transform".equals(qname.local) && qname.space == null) {
						interpolator = (Interpolator<SceneNode>)(Interpolator<?>)TransformInterpolation.INSTANCE.create(startValue == null ? null : ObjectConverter.toString(startValue), v == null ? null : ObjectConverter.toString(v));
					} else {
						interpolator = (Interpolator<SceneNode>)Interpolators.INSTANCE.getInterpolator(startValue, v);
					}
					final Interpolator<SceneNode> tweenInterpolator = interpolator;
					if (qname.space == null) {
						return new Tween<SceneNode>() {
							@Override
							public void tween(SceneNode node, double t) {
								node.setAttribute(qname.local, tweenInterpolator.interpolate(t));
							}
						};
					}
					return new Tween<SceneNode>() {
						@Override
						public void tween(SceneNode node, double t) {
							node.setAttributeNS(qname.space, qname.local, tweenInterpolator.interpolate(t));
						}
					};
				}
				return null;
			}
		};
	};

	/**
	 * Attribute counterpart of styleTween, choosing plain or namespaced attribute access from the
	 * QName.
	 */
	public static ValueFunction<SceneNode, Tween<SceneNode>> attrTween(final QName qname, final TransitionInterpolatorFactory<SceneNode> factory) {
		return new ValueFunction<SceneNode, Tween<SceneNode>>() {

			@SuppressWarnings("unchecked")
			@Override
			public Tween<SceneNode> getValue(SceneNode node, Object data, int index, int groupIndex) {
				Object startValue = qname.space == null ? node.getAttribute(qname.local) : node.getAttributeNS(qname.space, qname.local);
				Interpolator<SceneNode> interpolator = (Interpolator<SceneNode>)factory.create(node, data, index, startValue);
				if (interpolator != null) {
					if (qname.space == null) {
						return new Tween<SceneNode>() {
							@Override
							public void tween(SceneNode node, double t) {
								node.setAttribute(qname.local, interpolator.interpolate(t));
							}
						};
					}
					return new Tween<SceneNode>() {
						@Override
						public void tween(SceneNode node, double t) {
							node.setAttributeNS(qname.space, qname.local, interpolator.interpolate(t));
						}
					};
				}
				return null;
			}
		};
	};

	/**
	 * Registers a tween factory under name on every node of the transition, keyed by the
	 * transition's id and namespace; getTransitionInfo creates the node's info if it does not
	 * exist yet.
	 */
	public static Transition tween(Transition groups, String name, Object value, final GetTween getTween) {
		final int id = groups.getId();
		final String namespace = groups.getNamespace();
		CallbackFunction<SceneNode> callback;
		// A ValueFunction is evaluated per node, and getTween is called for each result, so every
		// node gets its own factory.
		if (value instanceof ValueFunction) {
			@SuppressWarnings("unchecked")
			final ValueFunction<SceneNode, Object> valueFunction = (ValueFunction<SceneNode, Object>)value;
			callback = new CallbackFunction<SceneNode>() {
				@Override
				public void run(SceneNode node, Object data, int index, int groupIndex) {
					TransitionUtil.getTransitionInfo(node, namespace, id).addTweenFactory(name, getTween.getTween(valueFunction.getValue(node, data, index, groupIndex)));
				}
			};
		} else {
			// A constant value needs only one factory, created here and shared by all nodes.
			final ValueFunction<SceneNode, Tween<SceneNode>> tweenFactory = getTween.getTween(value);
			callback = new CallbackFunction<SceneNode>() {
				@Override
				public void run(SceneNode node, Object data, int index, int groupIndex) {
					TransitionUtil.getTransitionInfo(node, namespace, id).addTweenFactory(name, tweenFactory);
				}
			};
		}
		return SelectorHelper.each(groups, callback);
	};
}
