/*
 * Scene node for an ellipse whose center and radii come from computed styles at layout time. Hit
 * testing builds a four-curve Bézier outline of the ellipse and tests the rectangle against that
 * shape and against the node's clip. Painting sets stroke and fill before drawing.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

import java.util.ArrayList;

public class EllipseSceneItem extends AbstractSceneNode {

	protected double cx;
	protected double cy;
	protected double rx;
	protected double ry;

	public EllipseSceneItem(String nsuri, SceneNode owner) {
		super(nsuri, owner);
	}

	@Override
	protected RaveRect calculateBBox() {	
		// Example: cx 50, cy 40, rx 20 and ry 10 give a box at (30, 30) sized 40 by 20.
		return new RaveRect(cx - rx, cy - ry, 2 * rx, 2 * ry);
	}
	
	@Override
	public int getDrawType() {
		return 1013;
	};
	
	@Override
	public String getName() {
		return "ellipse"; //$NON-NLS-1$
	}

	public double getCx() {return this.cx;}
	public double getCy() {return this.cy;}
	public double getRx() {return this.rx;}
	public double getRy() {return this.ry;}

	@Override
	protected boolean intersects(RectStruct rect) {
		// approximate the ellipse with four bezier curves
		double kappa = 0.5522848;
		// Control points sit kappa times each radius away from the axis points; rx 10 gives ox of
		// about 5.52.
		double ox = rx * kappa;
		double oy = ry * kappa;
		
		GeometricHelper.PathHandler pathHandler = new GeometricHelper.PathHandler();
		// Starts at the leftmost point and adds one curve per quarter: to the top, to the right,
		// to the bottom, and back to the left point.
		pathHandler.moveTo(cx - rx, cy);
		pathHandler.bezierCurveTo(cx - rx, cy - oy, cx -  ox, cy - ry, cx, cy - ry);
		pathHandler.bezierCurveTo(cx +  ox, cy - ry, cx + rx, cy - oy, cx + rx, cy);
		pathHandler.bezierCurveTo(cx + rx, cy + oy, cx + ox, cy + ry, cx, cy + ry);
		pathHandler.bezierCurveTo(cx - ox, cy + ry, cx - rx, cy + oy, cx - rx, cy);
		pathHandler.closePath();

		ArrayList<GeometricHelper.PathShape> shapes = pathHandler.getShapes();
		// Only the first shape from the handler is tested, and the clip must intersect as well.
		return shapes.get(0).intersect(rect) && intersectsClip(rect);
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		renderer.setStrokeAndFill(this);
		
		renderer.drawEllipse(this);
	}
	
	@Override
	public void doLayout() {
		// The fields stay 0 until this runs, leaving a degenerate ellipse at the origin.
		cx = getSizePx((CSSSize) getComputedCSSStyle(9).value);
		cy = getSizePx((CSSSize) getComputedCSSStyle(10).value);
		rx = getSizePx((CSSSize) getComputedCSSStyle(12).value);
		ry = getSizePx((CSSSize) getComputedCSSStyle(13).value);
	}
	
}
