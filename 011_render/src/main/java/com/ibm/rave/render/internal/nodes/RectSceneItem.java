/*
 * Holds a rectangle's position, size and corner radii, copied from computed CSS sizes in doLayout
 * and then read by calculateBBox, hit testing and the renderer's drawRect. Hit testing builds a
 * rounded outline from cubic curves when a radius is at least 1.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

import java.util.ArrayList;

public class RectSceneItem extends AbstractSceneNode {

	protected double x = 0.0;
	protected double y = 0.0;
	protected double width = 0.0;
	protected double height = 0.0;
	protected double rx = 0.0;
	protected double ry = 0.0;
	
	public RectSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	
	@Override
	protected RaveRect calculateBBox() {
		return new RaveRect(x,y,width,height);
	}
	
    @Override
	public int getDrawType() {
		return 1000;
	}

    @Override
	public String getName() {
		return "rect";
	}
	
	public double getX(){
		return this.x;
	}
	
	public double getY(){
		return this.y;
	}
	
	public double getWidth(){
		return this.width;
	}
	
	public double getHeight(){
		return this.height;
	}
	
	public double getRx(){
		return this.rx;
	}
	
	public double getRy(){
		return this.ry;
	}

	@Override
	protected boolean intersects(RectStruct rect) {
		double rx = getRx();
		double ry = getRy();
		
		// When both radii are below 1 the corners are treated as square and the base intersection
		// test is used.
		if (rx < 1 && ry < 1){
			return super.intersects(rect);
		}
		double x = getX();
		double y = getY();
		double w = getWidth();
		double h = getHeight();
		
		// A single given radius is copied to the other axis, then each is clamped to half its
		// side; with w=10, h=4, rx=3, ry=0 this gives rx=3 and ry=2.
		rx = rx == 0 ? ry : rx;
		ry = ry == 0 ? rx : ry;
		if (rx > w / 2){
			rx = w / 2;
		}
		if (ry > h / 2){
			ry = h / 2;
		}
		
		// approximate the rounded corners with cubic bezier curves
		double kappa = 0.5522848;
		// Control-point offsets along each axis for the quarter-ellipse corner curves.
		double ox = rx * kappa;
		double oy = ry * kappa;
		
		double xe = x + w;
		double ye = y + h;
		GeometricHelper.PathHandler pathHandler = new GeometricHelper.PathHandler();
		// Traces clockwise from the end of the top-left corner, alternating straight edges and
		// corner curves, into one closed shape.
		pathHandler.moveTo(x + rx, y);
		pathHandler.lineTo(x + w - rx, y);
		pathHandler.bezierCurveTo(xe - rx + ox, y, xe, y + ry - oy, xe, y + ry);
		pathHandler.lineTo(x + w, y + h - ry);
		pathHandler.bezierCurveTo(xe, ye - ry + oy, xe - rx + ox, ye, xe - rx, ye);
		pathHandler.lineTo(x + rx, y + h);
		pathHandler.bezierCurveTo(x + rx - ox, ye, x, ye - ry + oy, x, ye - ry);
		pathHandler.lineTo(x, y + ry);
		pathHandler.bezierCurveTo(x, y + ry - oy, x + rx - ox, y, x + rx, y);
		pathHandler.closePath();
		
		ArrayList<GeometricHelper.PathShape> shapes = pathHandler.getShapes();
		// Only one subpath is built, so the first shape is the whole outline; a hit still counts
		// only when it is also inside the clip.
		if (shapes.get(0).intersect(rect)){
			if (intersectsClip(rect)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		renderer.setStrokeAndFill(this);
		renderer.drawRect(this);
	}

	/**
	 * Until this runs every field stays 0, so the bounding box is empty and corners are square.
	 */
	@Override
	public void doLayout() {
		
		//SVG RectSceneItem
		this.x = getSizePx((CSSSize) getComputedCSSStyle(0).value);
		this.y = getSizePx((CSSSize) getComputedCSSStyle(1).value);
		this.width = getSizePx((CSSSize) getComputedCSSStyle(2).value);
		this.height = getSizePx((CSSSize) getComputedCSSStyle(3).value);
		this.rx = getSizePx((CSSSize) getComputedCSSStyle(12).value);
		this.ry = getSizePx((CSSSize) getComputedCSSStyle(13).value);
	}

}
