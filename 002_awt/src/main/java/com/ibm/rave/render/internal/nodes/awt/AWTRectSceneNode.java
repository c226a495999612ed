package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.RectSceneItem;

/**
 * The "rect" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTRectSceneNode extends RectSceneItem {

	public AWTRectSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
