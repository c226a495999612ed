/*
 * Backs a RavePanel: it owns the AWT root scene node, its renderer and node cache, and a bitmap
 * that painting copies to the screen. setRenderImage stores the latest frame, and paint and
 * createImage read it under the same lock, so a frame is never read while it is being swapped.
 * Construction registers the delegate with the global renderer configuration, and dispose removes
 * it.
 */
package com.ibm.rave.awt.internal;

import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveOperationalMode;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingContext;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.image.CommonImageFactory;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.RootProvider;
import com.ibm.rave.render.internal.nodes.RootSceneItem;
import com.ibm.rave.render.internal.nodes.awt.AWTRenderer;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;
import com.ibm.rave.render.internal.query.SceneNodeSelectionQueryEngine;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RavePanelDelegate implements RootProvider {
	static {
		// Runs once at class load, and only outside operational mode 1, the image-service mode,
		// where AWTRaveImageServiceContext does the same setup per thread.
		if (RaveOperationalMode.MODE != 1) {
			final SceneNodeSelectionQueryEngine queryEngine = new SceneNodeSelectionQueryEngine();
			final String AWT = "awt";
			// One query engine instance serves both the default (null) namespace, set only if
			// nothing is registered there yet, and the "awt" namespace, which is always
			// overwritten.
			if (Rave.configuration.getQueryEngine(null) == null) {
				Rave.configuration.setQueryEngine(null, queryEngine);
			}
	
			Rave.configuration.setQueryEngine(AWT, queryEngine);
			Rave.configuration.setSceneNodeFactory(AWT, new AWTSceneItemFactory());
			// use the common image factory to create images
			Rave.configuration.setImageFactory(AWT, new CommonImageFactory());
			//the CSS engine required to process css styles
			if(Rave.css == null) {
				Rave.css = new RaveCSSEngine();
			}
		}
	}
	/**
	 * Guards renderImage, which setRenderImage replaces and which paint and createImage's timer
	 * event read, possibly on different threads.
	 */
	private final Object imageLock = new Object();
	private BufferedImage renderImage;

	private final AWTRenderer renderer;

	private final RootSceneItem sceneRoot;
	
	private final SceneNodeCacheManager cacheManager;
	private final int _width;

	private final int _height;

	private final String _id;

	private final RavePanel panel;
	
	public RavePanelDelegate(RavePanel panel, String id, int width, int height) {
		super();
		this.panel = panel;
		sceneRoot = new AWTRavePanelSceneNode(panel);
		sceneRoot.setOwner(sceneRoot);

		// register this provider with the global render configuration
		RendererConfiguration.INSTANCE.addRootProvider(this);

		cacheManager = new SceneNodeCacheManager();

		// setup renderer and initial viewport width, height and id
		renderer = new AWTRenderer(sceneRoot, this);
		sceneRoot.setRenderer(renderer);
		sceneRoot.setCacheManager(cacheManager);
		sceneRoot.setAttribute("id", id);
		sceneRoot.setAttribute("width", width);
		sceneRoot.setAttribute("height", height);
		sceneRoot.setStyle("fill", "none", null);
		_width = width;
		_height = height;
		_id = id;
	}
	
	public void setRenderImage(BufferedImage image) {
		synchronized (imageLock) {
			renderImage = image;
		}
	}
	
	/**
	 * @return returns the root scene node
	 */
	public final SceneNode getRoot() {
		return sceneRoot;
	}
	
	public SceneNodeCacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * Creates an image of the current render image. A timer event draws the
	 * render image into a new rendering context and invokes the callback with
	 * the resulting image.
	 */
	public void createImage(final ImageCreatedCallback callback) {
		final RavePanelDelegate self = this;
		final TimerEvent event = new TimerEvent() {
			@Override
			public boolean run(double time) {
				// The snapshot canvas uses the constructor's width and height, not the panel's
				// current size, so a resized panel's frame is clipped or leaves blank area.
				final RenderingContext context = Rave.canvas.create(self._width,
						self._height).getContext("2d");
				final Graphics2D graphics = context.getGraphics();

				synchronized (imageLock) {
					// If no frame has been stored yet, the callback still receives a blank image
					// of that size.
					if(renderImage != null) {
						graphics.drawImage(renderImage, 0, 0, null);
					}
				}				

				// The callback is invoked after imageLock is released, so it does not hold up
				// paint or setRenderImage.
				callback.ready(context.getImage());

				// free this image
				Rave.canvas.disposeContext(context);
				return true;
			}
		};

		// add event to the timer queue
		Rave.timer.addEvent(event, 0, 0);
	}

	/**
	 * Draws the last stored frame at the origin without scaling. Before the first frame nothing is
	 * drawn, leaving the background painted by the panel.
	 */
	public void paint(Graphics g) {
		synchronized(imageLock) {
			if(renderImage != null) {
				g.drawImage(renderImage, 0, 0, null);
			}
		}
	}

	public void repaint() {
		panel.repaint();
	}

	public RavePanel getPanel() {
		return panel;
	}

	/**
	 * Only unregisters from the renderer configuration. The scene root, the renderer and the
	 * class-level Rave settings stay as they are.
	 */
	public void dispose() {
		RendererConfiguration.INSTANCE.removeRootProvider(this);
	}

}
