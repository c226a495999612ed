/*
 * Supplies geometry for a radial gradient, converting the computed CSS sizes for centre, focus and
 * radius into pixel values relative to the node being painted. It is never drawn itself; callers
 * query it with the target node as argument.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;

public class RadialGradientSceneItem extends GradientSceneItem {
	

	public RadialGradientSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	

	@Override
	public String getName() {
		return "radialGradient";
	}
	
	@Override
    public boolean isDrawable() {
    	return false;
    }

	@Override
	public int getDrawType() {
		return 1012;
	}

	
	/**
	 * Each accessor takes the painted node because the result is mapped into that node's local
	 * coordinates rather than the gradient's.
	 */
	public double getCX(SceneNode node) {
		double cx = getSizePx((CSSSize) computeCSSStyle(9).value);
		return getLocalXValue(cx, node);
	}
	
	public double getCY(SceneNode node) {
		double cy = getSizePx((CSSSize) computeCSSStyle(10).value);
		return getLocalYValue(cy, node);
	}
	
	public double getR(SceneNode node) {
		double r = getSizePx((CSSSize) computeCSSStyle(6).value);
		RaveRect rect = node.getBBox();

		// scale the radius onto the width of the node's bounding box
		return ObjectConverter.asDouble(Rave.scale.linear()
				.range(new ArrayEx(0,rect.width))
				.getValue(this, r, -1, -1));
	}
	
	public double getFX(SceneNode node){
		double fx = getSizePx((CSSSize) computeCSSStyle(18).value);
		return getLocalXValue(fx, node);
	}
	
	public double getFY(SceneNode node){
		double fy = getSizePx((CSSSize) computeCSSStyle(19).value);
		return getLocalYValue(fy, node);
	}
}
