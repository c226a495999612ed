package com.ibm.rave.render.internal.style;

import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.GradientSceneItem;

/**
 * A paint handed to the renderer: a solid colour or a gradient, with the opacity to apply on top.
 */
public abstract class AbstractStyle {

	/** Opacity from 0 to 1, the product of the paint's opacity styles. */
	public final double opacity;

	protected AbstractStyle(double opacity) {
		this.opacity = opacity;
	}

	/** A solid colour. */
	public static class Solid extends AbstractStyle {
		public final RGB color;

		public Solid(RGB color, double opacity) {
			super(opacity);
			this.color = color;
		}
	}

	/**
	 * A linear or radial gradient element that paints the given node; its coordinates are asked
	 * of the gradient for that node.
	 */
	public static class Gradient extends AbstractStyle {
		public final GradientSceneItem gradient;
		public final SceneNode node;

		public Gradient(GradientSceneItem gradient, SceneNode node, double opacity) {
			super(opacity);
			this.gradient = gradient;
			this.node = node;
		}
	}
}
