package com.ibm.rave.render.internal.query;

import com.ibm.rave.render.internal.nodes.AbstractSceneNode;

/**
 * Told of a change to a scene node, such as an attribute or a style update.
 */
public interface SceneNodeNotificationListener {

	void afterUpdate(int type, int subType, String key, Object newValue, Object oldValue, AbstractSceneNode originNode);
}
