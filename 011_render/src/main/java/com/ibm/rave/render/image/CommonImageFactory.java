/*
 * Asks the root provider that owns this node's scene to create an image and hand it to the
 * callback. When no registered provider matches, nothing happens and the callback is not invoked.
 */
package com.ibm.rave.render.image;

import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.ImageFactory;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.RootProvider;

public class CommonImageFactory implements ImageFactory {

	@Override
	public void create(SceneNode node, final ImageCreatedCallback callback) {
		RootProvider rp = RendererConfiguration.INSTANCE.getRootProviderForNode(node);
		if (rp != null) {
			rp.createImage(callback);
		}
	}

}
