package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.scene.SceneNode;

/**
 * A "linearGradient" element; its vector runs from (x1,y1) to (x2,y2), by default from the left to
 * the right edge of the painted node.
 */
public class LinearGradientSceneItem extends GradientSceneItem {

	public LinearGradientSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public String getName() {
		return "linearGradient";
	}

	@Override
	public int getDrawType() {
		return 1011;
	}

	/** The style's size, or the fallback when the gradient does not set the attribute. */
	private double value(String name, int id, double fallback) {
		return getAttribute(name) == null ? fallback : getSizePx((CSSSize) computeCSSStyle(id).value);
	}

	public double getX1(SceneNode node) {
		return getLocalXValue(value("x1", 4, 0), node);
	}

	public double getY1(SceneNode node) {
		return getLocalYValue(value("y1", 5, 0), node);
	}

	public double getX2(SceneNode node) {
		return getLocalXValue(value("x2", 7, 1), node);
	}

	public double getY2(SceneNode node) {
		return getLocalYValue(value("y2", 8, 0), node);
	}
}
