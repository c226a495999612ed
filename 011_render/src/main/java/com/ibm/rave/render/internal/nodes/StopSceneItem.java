package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.scene.SceneNode;

/**
 * Stop Scene Item
 */
public class StopSceneItem extends GradientSceneItem {

    /**
     * Constructor.
     */
	public StopSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	/**
	 * @see com.ibm.rave.render.internal.nodes.AbstractSceneNode#getName()
	 */
	@Override
	public String getName() {
		return "stop";
	}

  
	/**
	 * @see com.ibm.rave.render.internal.nodes.AbstractSceneNode#getDrawType()
	 */
	@Override
	public int getDrawType() {
		// gradient stop draw type
		return 1016;
	}

	/**
	 * @return color
	 */
	public RGB getColor() {
		// Reads only the stop-color attribute, so a stop-color set as a style is not used here.
		return Rave.rgb(getAttribute("stop-color"));
	}

	/**
	 * Returns the stop offset in pixels, computed from the offset style (index 17)
	 * @return double
	 */
	public double getOffset() {
		return getSizePx((CSSSize) computeCSSStyle(17).value);
	}
	
	/**
	 * Returns the stop opacity (style index 41). 0 is transparent, 1 is opaque
	 * @return double
	 */
	public double getOpacity() {
		// Read from the computed styles, so an inherited or default opacity applies.
		return ((Number) getComputedStyleValue(41)).doubleValue();
	}
}
