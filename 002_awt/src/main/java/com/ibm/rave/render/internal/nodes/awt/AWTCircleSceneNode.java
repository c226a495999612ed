package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.CircleSceneItem;

/**
 * The "circle" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTCircleSceneNode extends CircleSceneItem {

	public AWTCircleSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
