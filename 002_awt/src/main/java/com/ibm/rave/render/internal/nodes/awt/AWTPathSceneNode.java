package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.PathSceneItem;

/**
 * The "path" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTPathSceneNode extends PathSceneItem {

	public AWTPathSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
