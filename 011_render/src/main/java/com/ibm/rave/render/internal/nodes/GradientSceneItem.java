package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the gradient elements and their stops: not drawn, only referenced by url(#id) paints.
 */
public abstract class GradientSceneItem extends AbstractSceneNode {

	public GradientSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public boolean isDrawable() {
		return false;
	}

	/** The stop children, in order. */
	public List<StopSceneItem> getStops() {
		List<StopSceneItem> stops = new ArrayList<StopSceneItem>();
		for (SceneNode child : getChildrenArray()) {
			if (child instanceof StopSceneItem) {
				stops.add((StopSceneItem) child);
			}
		}
		return stops;
	}

	private boolean userSpace() {
		return "userSpaceOnUse".equals(getAttribute("gradientUnits"));
	}

	/**
	 * A gradient x in the space of the painted node: a fraction of its box by default
	 * (objectBoundingBox), unchanged for gradientUnits="userSpaceOnUse".
	 */
	protected double getLocalXValue(double value, SceneNode node) {
		if (userSpace()) {
			return value;
		}
		RaveRect box = node.getBBox();
		return box.x + value * box.width;
	}

	protected double getLocalYValue(double value, SceneNode node) {
		if (userSpace()) {
			return value;
		}
		RaveRect box = node.getBBox();
		return box.y + value * box.height;
	}

	@Override
	protected RaveRect calculateBBox() {
		return new RaveRect(0, 0, 0, 0);
	}

	@Override
	public void paint(AbstractRenderer renderer) {
	}

	@Override
	public void doLayout() {
	}
}
