package com.ibm.rave.render.internal.nodes.awt;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.TextPathSceneItem;

/**
 * The "textPath" element of AWT scenes; AWTAbstractRenderer draws it with Java2D.
 */
public class AWTTextPathSceneNode extends TextPathSceneItem {

	public AWTTextPathSceneNode(String nsuri, SceneNode parentContext) {
		super(nsuri, parentContext);
	}
}
