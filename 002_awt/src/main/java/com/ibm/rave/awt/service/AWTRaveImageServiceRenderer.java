/*
 * Renderer for the image service's off-screen root: finish passes the rendered image to the root
 * provider, whose createImage then copies it onto a canvas.
 */
package com.ibm.rave.awt.service;

import com.ibm.rave.render.event.EventManager;
import com.ibm.rave.render.event.NativeEventListener;
import com.ibm.rave.render.internal.nodes.awt.AWTAbstractRenderer;

final class AWTRaveImageServiceRenderer extends AWTAbstractRenderer{
	
	private final AWTRaveImageServiceRootProvider rootProvider;
	AWTRaveImageServiceRenderer(AWTRaveImageServiceRootSceneNode root, AWTRaveImageServiceRootProvider rootProvider){
		super(root);
		this.rootProvider = rootProvider;
	}
	
	public void finish(){
		this.rootProvider.setRenderImage(getRenderImage());
	}
	
	/**
	 * There is no native window, so this event manager registers no native listeners and returns
	 * null as the listener handle.
	 */
	protected EventManager createEventManager(){
		return new EventManager(this){

			@Override
			protected void removeNativeEventListener(String type, Object listener) {
			}

			@Override
			protected Object addNativeEventListener(String type, final NativeEventListener listener) {
				return null;
			}
			
		};
	}

}
