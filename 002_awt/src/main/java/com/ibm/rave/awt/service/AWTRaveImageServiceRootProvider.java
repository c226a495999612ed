/*
 * Owns the scene root, cache manager and renderer for one run, registering itself with the global
 * renderer configuration when built and unregistering in dispose. The constructor wires root,
 * renderer and cache together and sets the root's id, width and height attributes. createImage
 * repaints, copies the image the renderer delivered through setRenderImage onto a new canvas of
 * the same size, and passes that canvas image to the callback.
 */
package com.ibm.rave.awt.service;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.RootProvider;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

final class AWTRaveImageServiceRootProvider implements RootProvider {
	
	private final AWTRaveImageServiceRenderer renderer;
	private final AWTRaveImageServiceRootSceneNode sceneRoot;
	private final SceneNodeCacheManager cacheManager;
	
	private BufferedImage renderImage;
	
	final private int _width;
	final private int _height;
	final private String _id;
	
	AWTRaveImageServiceRootProvider(String id, int width, int height){
		
		this.sceneRoot = new AWTRaveImageServiceRootSceneNode(this);
		
		// The root node is made its own owner.
		this.sceneRoot.setOwner(this.sceneRoot);
		RendererConfiguration.INSTANCE.addRootProvider(this);
		this.cacheManager = new SceneNodeCacheManager();
		this.renderer = new AWTRaveImageServiceRenderer(this.sceneRoot, this);
		this.sceneRoot.setRenderer(this.renderer);
		sceneRoot.setCacheManager(this.cacheManager);	
			
		sceneRoot.setAttribute("id", id);
		sceneRoot.setAttribute("width", width);
		sceneRoot.setAttribute("height", height);
		
		sceneRoot.setStyle("fill", "none", null);
		
		_width = width;
		_height = height;
		_id = id;
	}
		
	public SceneNode getRoot() {
		return sceneRoot;
	}

	public SceneNodeCacheManager getCacheManager() {
		return cacheManager;
	}

	public void dispose() {
		RendererConfiguration.INSTANCE.removeRootProvider(this);
	}
	
	public void createImage(ImageCreatedCallback callback){
		this.renderer.repaint();
		
		RenderingContext renderingContext = Rave.canvas.create(_width, _height).getContext("2d");
		Graphics2D big = renderingContext.getGraphics();
		
		// renderImage is set only through setRenderImage, which the renderer's finish calls; if it
		// is still null, the callback gets a blank canvas of width by height.
		if (this.renderImage != null){
			big.drawImage(this.renderImage, 0, 0, null);
		}
		
		callback.ready(renderingContext.getImage());
		// Disposed only after ready returns, so the callback runs while the context is still live.
		Rave.canvas.disposeContext(renderingContext);
	}

	int getWidth(){
		return this._width;
	}
	int getHeight(){
		return this._height;
	}
	String getId(){
		return this._id;
	}
	void setRenderImage(BufferedImage image){
		this.renderImage = image;
	}
}
