/*
 * Root scene node whose name and geometry all come from its root provider: the name is the
 * provider id, and the client rect and both bounding boxes span from the origin to the provider's
 * width and height.
 */
package com.ibm.rave.awt.service;

import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

final class AWTRaveImageServiceRootSceneNode extends RootSceneItem{

	private final AWTRaveImageServiceRootProvider rootProvider;
	AWTRaveImageServiceRootSceneNode(AWTRaveImageServiceRootProvider rootProvider){
		super("awt", null);
		this.rootProvider = rootProvider;
	}

	@Override
	public String getName(){
		return this.rootProvider.getId();
	}
	
	@Override
	public NodeRect getBoundingClientRect(){
		return new NodeRect(0.0, this.rootProvider.getWidth(), this.rootProvider.getHeight(), 0.0,
				this.rootProvider.getWidth(), this.rootProvider.getHeight());
	}
	
	 @Override
	public RaveRect getBBox() {
		 return new RaveRect(0.0, 0.0, rootProvider.getWidth(), rootProvider.getHeight());
	}

	@Override
	public RaveRect calculateBBox() {
		// Returns the same fixed rectangle as getBBox rather than measuring child nodes.
		return new RaveRect(0.0, 0.0, rootProvider.getWidth(), rootProvider.getHeight());
	}
}
