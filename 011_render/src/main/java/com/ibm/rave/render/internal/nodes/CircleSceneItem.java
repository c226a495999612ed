/*
 * Scene node for a circle whose center and radius are read from computed styles during layout.
 * Bounds, hit testing and painting all use those cached pixel values.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

public class CircleSceneItem extends AbstractSceneNode {

	protected double cx;
	protected double r;
	protected double cy;

	public CircleSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	
	@Override
	protected RaveRect calculateBBox() {
		// Example: cx 10, cy 20 and r 5 give a box at (5, 15) sized 10 by 10.
		return new RaveRect(cx - r, cy - r, 2 * r, 2 * r);
	}
	
	@Override
	public int getDrawType() {
		return 1002;
	};
	
	@Override
	public String getName() {
		return "circle"; //$NON-NLS-1$
	}

	public double getCx() {
		return cx;
	}

	public double getCy() {
		return cy;
	}

	public double getR() {
		return r;
	}

	@Override
	protected boolean intersects(RectStruct rect) {
		// The rectangle must hit both the circle geometry and the node's clip.
		return GeometricHelper.circleIntersect(cx, cy, r, rect) && intersectsClip(rect);
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		// Stroke and fill are set on the renderer before the shape is drawn.
		renderer.setStrokeAndFill(this);
		
		renderer.drawCircle(this);
	}

	@Override
	public void doLayout() {
		// Until this runs the fields stay 0, so bbox and intersection tests see a zero-radius
		// circle at the origin.
		cx = getSizePx((CSSSize) getComputedCSSStyle(9).value);
		cy = getSizePx((CSSSize) getComputedCSSStyle(10).value);
		r = getSizePx((CSSSize) getComputedCSSStyle(6).value);
	}
	
}
