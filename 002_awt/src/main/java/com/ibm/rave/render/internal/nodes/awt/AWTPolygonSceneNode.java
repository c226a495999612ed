package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.PolygonSceneItem;

/**
 * The "polygon" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTPolygonSceneNode extends PolygonSceneItem {

	public AWTPolygonSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
