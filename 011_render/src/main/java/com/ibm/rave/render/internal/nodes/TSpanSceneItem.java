package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.style.FontStyle;

/**
 * TSpan Scene Item.
 */
public class TSpanSceneItem extends TextSceneItem {

	/**
	 * @see com.ibm.rave.render.internal.nodes.AbstractSceneNode#getName()
	 */
	@Override
	public String getName() {
		return "tspan";
	}

	/**
	 * Constructor.
	 */
	public TSpanSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
		
		// Start with an invalid layout
		invalidLayout = true;
	}

	/**
	 * Catch a layout at the child level and send it to the parent element if 
	 * its layout is invalid.
	 * @see com.ibm.rave.render.internal.nodes.AbstractSceneNode#doLayout()
	 */
	@Override
	public void doLayout() {  
		SceneNode parent = getParentNode();
		// While the parent's layout is invalid, the parent is laid out instead. That layout sets
		// the parent's nextX and nextY, which calculateDimensions reads.
		if ((parent != null) && ((AbstractSceneNode) parent).invalidLayout) {
			((AbstractSceneNode) parent).doLayout();
		} 
		else {
			super.doLayout();
		}
	}

	/**
	 * Returns the parent element's bounding rectangle if there is a parent.
	 * @return NodeRect
	 */
	@Override
	public NodeRect getBoundingClientRect() {  
		SceneNode parent = getParentNode();
		if (parent != null) {
			// A tspan reports its parent's rectangle, not its own.
			return ((AbstractSceneNode) parent).getBoundingClientRect();
		}
		else {
			return super.getBoundingClientRect();
		}
	}

	/**
	 * @see com.ibm.rave.render.internal.nodes.AbstractSceneItem#getBBox()
	 */
	@Override
	public RaveRect getBBox() {
		SceneNode parent = getParentNode();
		if (parent != null) {
			return ((AbstractSceneNode) parent).getBBox();
		}
		else {
			return super.getBBox();
		}
	}
	
	/**
	 * Get the font style for this text item's drawing style.
	 * @see com.ibm.rave.render.internal.nodes.TextSceneItem#getFontStyle()
	 */
	@Override
	public FontStyle getFontStyle() {
		SceneNode parent = getParentNode();
		if (parent != null && parent instanceof TextSceneItem) {
			// Inside a text item, the parent's font is used, so the tspan's own font styles do not
			// apply.
			return ((TextSceneItem) parent).getFontStyle();
		}
		else {
			return super.getFontStyle();
		}
	}

	/**
	 * @see com.ibm.rave.render.internal.nodes.TextSceneItem#calculateDimensions()
	 */
	@Override
	protected void calculateDimensions() {
		super.calculateDimensions();
		
		SceneNode parent = getParentNode();
		if ((parent != null) && (parent instanceof TextSceneItem)) {
			TextSceneItem parentItem = (TextSceneItem) parent;
			
			// Without an explicit x, the position follows on from the parent's running offset. For
			// example, x 5 with parent nextX 40 gives 45.
			if (getAttribute("x") == null) {
				x += parentItem.nextX;
			}
			if (getAttribute("y") == null) {
				y += parentItem.nextY;
			}
		}
	}

}
