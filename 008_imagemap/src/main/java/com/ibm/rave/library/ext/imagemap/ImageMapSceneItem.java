/*
 * One mapped scene node, with its item type, data-type code, attached data and the outline points
 * computed for it.
 */
package com.ibm.rave.library.ext.imagemap;

import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.scene.SceneNode;

import java.util.List;

public interface ImageMapSceneItem {
	
	public abstract SceneNode node();
	public abstract String type();
	public abstract int dataType();
	public abstract Object data();
	public abstract List<PointStruct> points();
}
