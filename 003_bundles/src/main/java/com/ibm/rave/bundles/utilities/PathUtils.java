/*
 * Swaps the path data of a selection by fading each path out and back in when the selection is a
 * transition, or sets the path data at once when it is not. The opacity tween stores each node's
 * starting opacity on the node. It maps transition time to opacity through a four-point linear
 * scale and sets the path data once, after the point where the node is fully transparent. An end
 * callback then removes the stored opacity.
 */
package com.ibm.rave.bundles.utilities;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.TransitionInterpolatorFactory;

public class PathUtils {
	@InlineStringConstant
	private static final String OPACITY = "opacity";

	@InlineStringConstant
	private static final String ORIGINAL_OPACITY = "__rave_originalOpacity__";

	@InlineStringConstant
	private static final String PATH_DATA = "d";

	@InlineStringConstant
	private static final String EASE_LINEAR = "linear";
	
	public static void fadeOutIn(Selection<?> selection, ValueFunction<Object, String> pathFunction) {
		if (selection.isTransition()) {
			Transition transition = (Transition) selection;
			transition
					.ease(EASE_LINEAR)
					.styleTween(OPACITY,
							new TransitionInterpolatorFactory<SceneNode>() {
								@Override
								public Interpolator<?> create(
										final SceneNode context,
										Object data,
										int index,
										Object value) {

									final Selector path = Rave.select(context);

									// The opacity is stored only once, so a tween that starts
									// while the property is still present reuses the stored value
									// instead of reading the current style.
									if (!context.hasProperty(ORIGINAL_OPACITY))
										context.setProperty(ORIGINAL_OPACITY,
												path.style(OPACITY));

									// the original opacity is kept on the node
									// until the transition ends
									Object styleOpacity = context
											.getProperty(ORIGINAL_OPACITY);
									// A missing stored opacity counts as fully opaque.
									Double opacity = styleOpacity != null ? Lang
											.parseNumber(ObjectConverter
													.toString(styleOpacity))
											: 1;
									final double mid1 = 0.45;
									final double mid2 = 0.55;

									// Maps t=0 to the original opacity, 0.45 through 0.55 to zero,
									// and 1 back to the original; with opacity 0.8, t=0.225 gives
									// 0.4.
									final LinearScale s = Rave.scale
											.linear()
											.domain(
													new ArrayEx<Object>(
															0.,
															mid1, 
															mid2, 
															1.
															))
											.range(
													new ArrayEx<Object>(opacity, 
															0., 
															0., 
															opacity));
									// A one-element array lets the anonymous interpolator flip
									// this flag, so the path data is set only once per node.
									final boolean[] setPath = new boolean[] {false};
									return new Interpolator<Double>() {
										@Override
										public Double interpolate(double t) {
											if (t > mid1 && !setPath[0]) {
												path.attr(PATH_DATA, pathFunction);
												setPath[0] = true;
											}
											return ObjectConverter.toDouble(s
													.getValue(null, t, 0, 0));
										}
									};
								}

							});

			transition.each("end", new RunFunction<SceneNode>() {
				@Override
				public Object run(SceneNode context, Object... args) {
					context.removeProperty(ORIGINAL_OPACITY);
					return null;
				}
			});

		} else {
			selection.attr(PATH_DATA, pathFunction);
		}
	}

}
