package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.PolylineSceneItem;

/**
 * The "polyline" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTPolylineSceneNode extends PolylineSceneItem {

	public AWTPolylineSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
