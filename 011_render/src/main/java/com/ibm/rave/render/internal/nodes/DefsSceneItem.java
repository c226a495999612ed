package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

/**
 * This Node type stores all its children groups like ClipPathNode, GradientNode etc, which you might want to store for later use. 
 */
public class DefsSceneItem extends AbstractSceneNode {

	/**
	 * Contributes an empty box at the origin; painting and layout do nothing.
	 */
	public DefsSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public String getName() {
		return "defs"; //$NON-NLS-1$
	}

	@Override
	public int getDrawType() {
		return 1015;
	}

	@Override
	public boolean isDrawable() {
		return false;
	}

	/**
	 * Calculate the bounding box of the natural size of this svg object.
	 * 
	 * @return an RaveRect object.
	 */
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
