package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.TextSceneItem;

/**
 * The "text" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTTextSceneNode extends TextSceneItem {

	public AWTTextSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
