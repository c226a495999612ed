package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.LineSceneItem;

/**
 * The "line" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTLineSceneNode extends LineSceneItem {

	public AWTLineSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
