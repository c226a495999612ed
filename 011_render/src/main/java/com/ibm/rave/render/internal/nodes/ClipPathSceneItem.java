/*
 * Group node whose children define a clipping region rather than visible content. It is not
 * drawable, and painting hands it to the renderer as a clip. Layout is delegated to each child,
 * and intersection succeeds when any child intersects the rectangle.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

public class ClipPathSceneItem extends GroupSceneItem {

	public ClipPathSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}
	
	@Override
	public boolean isDrawable() {
		return false;
	}	
	
	@Override
	public int getDrawType() {
		return 1014;
	}

	@Override
	public String getName() {
		return "clipPath"; //$NON-NLS-1$
	}

	@Override
	public void paint(AbstractRenderer renderer) {
		// Adds a clip to the renderer instead of drawing the children.
		renderer.addClip(this);
	}
	
	@Override
	public void doLayout() {
		for (SceneNode child : getChildNodes()) {
			((AbstractSceneNode) child).doLayout();
		}
	}

	@Override
	public boolean intersects(RectStruct rect) {
		// With no children, or when either checked style resolves to "none", the result is false.
		if (hasChildNodes()) {
			// no intersection when either of these styles is "none"
			if ("none".equals(computeStyleValue(26)) || "none".equals(getComputedStyleValue(42))) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			
			for (SceneNode child : getChildNodes()) {
				if (((AbstractSceneNode) child).intersects(rect)) {
					return true;
				}
			}
		}
		return false;
	}
}
