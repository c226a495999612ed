/*
 * Gets a scene node's bounding client rectangle by asking the node itself for it.
 */
package com.ibm.rave.core.internal.nativeImpl.scene;

import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.scene.SceneNode;

public class SceneNodeUtil {

    public static NodeRect getOwnerBoundingClientRect(SceneNode owner) {
        return owner.getBoundingClientRect();
    }

}
