/*
 * Holds a line's end points in pixels. doLayout fills them from the computed x1, y1, x2 and y2
 * styles (ids 4, 5, 7 and 8 in SceneNodeStyles); until it runs they stay 0. The getters, the box,
 * hit testing and paint all read these fields, so layout has to happen before any of them reflect
 * the styles. paint sets the stroke and fill, then asks the renderer to draw the line.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

/**
 * A "line" element from (x1,y1) to (x2,y2).
 */
public class LineSceneItem extends AbstractSceneNode {

	protected double x1, y1, x2, y2;

	public LineSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public String getName() {
		return "line";
	}

	@Override
	public int getDrawType() {
		return 1001;
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	@Override
	protected RaveRect calculateBBox() {
		// The box spans the end points whatever their order and ignores the stroke width: (10,20)
		// to (4,30) gives x 4, y 20, width 6, height 10.
		return new RaveRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** Hit when the segment passes within half the stroke width of the rectangle. */
	@Override
	protected boolean intersects(RectStruct rect) {
		// Style 31 is stroke-width. A width of 4 pads the query rectangle by 2 on each side, so
		// (0,0,10,10) is tested as (-2,-2,14,14).
		double half = getComputedSizePx(31) / 2;
		GeometricHelper.PathHandler line = new GeometricHelper.PathHandler();
		line.moveTo(x1, y1);
		line.lineTo(x2, y2);
		// Reads the first shape built from the moveTo/lineTo pair; a hit also needs intersectsClip
		// to agree.
		return line.getShapes().get(0)
				.intersect(new RectStruct(rect.x - half, rect.y - half, rect.width + 2 * half, rect.height + 2 * half))
				&& intersectsClip(rect);
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		// Stroke and fill are set first so that drawLine paints with this node's styles.
		renderer.setStrokeAndFill(this);
		renderer.drawLine(this);
	}

	@Override
	public void doLayout() {
		// Style id 6 (r) lies between y1 and x2 and is skipped.
		x1 = getSizePx((CSSSize) getComputedCSSStyle(4).value);
		y1 = getSizePx((CSSSize) getComputedCSSStyle(5).value);
		x2 = getSizePx((CSSSize) getComputedCSSStyle(7).value);
		y2 = getSizePx((CSSSize) getComputedCSSStyle(8).value);
	}
}
