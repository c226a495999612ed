package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.EllipseSceneItem;

/**
 * The "ellipse" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTEllipseSceneNode extends EllipseSceneItem {

	public AWTEllipseSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
