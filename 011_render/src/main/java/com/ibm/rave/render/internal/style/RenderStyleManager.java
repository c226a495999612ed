package com.ibm.rave.render.internal.style;

import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;
import com.ibm.rave.render.internal.nodes.GradientSceneItem;
import com.ibm.rave.render.internal.nodes.NodeUtil;

/**
 * Builds the fill, stroke and font of a node from its computed styles.
 */
public final class RenderStyleManager {

	/** Draw types of the paint servers a url(#id) paint may name. */
	private static final int[] GRADIENTS = { 1011, 1012 };

	private RenderStyleManager() {
	}

	/**
	 * @return the fill, with fill-opacity and opacity combined, or null when there is none
	 */
	public static AbstractStyle getFill(AbstractSceneNode node) {
		return paint(node, node.getComputedStyleValue(28), number(node, 30) * number(node, 33));
	}

	/**
	 * @return the stroke, or null when its paint is none or its width is not positive
	 */
	public static StrokeStyle getStroke(AbstractSceneNode node) {
		AbstractStyle paint = paint(node, node.getComputedStyleValue(29), number(node, 32) * number(node, 33));
		double width = node.getComputedSizePx(31);
		if (paint == null || !(width > 0)) {
			return null;
		}
		return new StrokeStyle(paint, width, node.getComputedStyleValue(34), node.getComputedSizePx(35), text(node, 36),
				text(node, 37), number(node, 38));
	}

	/**
	 * @return the font given by the font longhands
	 */
	public static FontStyle getFont(AbstractSceneNode node) {
		return new FontStyle(text(node, 23), text(node, 25), text(node, 24),
				AbstractSceneNode.toPx((CSSSize) node.getComputedStyleValue(22)), text(node, 14), text(node, 21));
	}

	/**
	 * A colour becomes a solid paint, a url(#id) naming a gradient of the same tree a gradient paint.
	 */
	private static AbstractStyle paint(AbstractSceneNode node, Object value, double opacity) {
		if (value instanceof RGB) {
			return new AbstractStyle.Solid((RGB) value, opacity);
		}
		if (value != null && !"none".equals(value)) {
			SceneNode gradient = NodeUtil.findSceneNode(node, CSSUtil.parseIdUrlLink(value), GRADIENTS);
			if (gradient != null) {
				return new AbstractStyle.Gradient((GradientSceneItem) gradient, node, opacity);
			}
		}
		return null;
	}

	private static double number(AbstractSceneNode node, int id) {
		Object value = node.getComputedStyleValue(id);
		return value == null ? 1 : ObjectConverter.toDouble(value);
	}

	private static String text(AbstractSceneNode node, int id) {
		Object value = node.getComputedStyleValue(id);
		return value == null ? null : value.toString();
	}
}
