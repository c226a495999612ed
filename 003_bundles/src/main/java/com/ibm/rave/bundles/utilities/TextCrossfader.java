/*
 * Replaces a selection's text, or crossfades it when the selection is a transition. During the
 * transition the old text shows for the first half and the new text for the second. Unless the
 * text is unchanged, fill-opacity also dips to zero around the switch.
 */
package com.ibm.rave.bundles.utilities;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.Tween;

public class TextCrossfader {
	public static Selection<?> textCrossFade( 
			final Selection<?> selection,
			final String oldText,
			final String newText,
			final Object fillOpacity,
			double delay){

		if (!selection.isTransition()) {
			return selection.text(newText);
		}

		Transition _t = ((Transition) selection).tween(
				"text",
				new ValueFunction<SceneNode, Tween<SceneNode>>() {

					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Tween<SceneNode> getValue(
							SceneNode context, Object data, int index, int groupIndex) {

						return new Tween<SceneNode>() {
							public void tween(SceneNode node, double t) {
								node.setText(t < 0.5 ? oldText : newText);
							}
						};
					}
				});

		// The delay is clamped to [0, 0.5]; before t0 and after 1-t0, the given fill opacity is
		// applied unchanged.
		final double t0 = Math.max(0, Math.min(0.5, delay));

		// Same or both-null text, or a delay of 0.5 or more, leaves only the text tween.
		if( t0==0.5 || ((oldText == null && newText == null) || (oldText != null && oldText.equals(newText)))){
			return selection;
		}
		// default to full opacity when no fill opacity is given
		final double opacity = fillOpacity == null ? 1. : ObjectConverter.toDouble(fillOpacity);
		// Scales the fade so opacity is full at t0 and 1-t0 and zero at 0.5; with delay 0.1 and
		// opacity 1, tf is 2.5 and t=0.3 gives 0.5.
		final double tf = 1 / (0.5 - t0);

		return (Selection<?>)_t.tween(
				"fill-opacity",
				new ValueFunction<SceneNode, Tween<SceneNode>>() {

					@Override
					@SwiftMethodOverload(skipParameters = 1)
					public Tween<SceneNode> getValue(SceneNode context,
							Object data, int index, int groupIndex) {

						return new Tween<SceneNode>() {
							@Override
							public void tween(SceneNode context,double t) {
								if(t<=t0||t>=1-t0){
									context.setStyle("fill-opacity", fillOpacity);
								} else {
									context.setStyle("fill-opacity",opacity*Math.abs(t-0.5)*tf);
								}
							}
						};
					}
				});
		
	
	}
	

	
}
