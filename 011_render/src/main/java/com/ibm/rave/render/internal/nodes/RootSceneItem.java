/*
 * Top of a scene tree: it acts as its own SceneTreeContext, holding the renderer and cache manager
 * that descendants reach through it. dispose removes the configuration entry keyed by its owner.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;

public class RootSceneItem extends GroupSceneItem implements SceneTreeContext {

	@SwiftWeak(false)
	private AbstractRenderer renderer;

	private SceneNodeCacheManager cacheManager;
	
	
	public RootSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
		setSceneTreeContext(this); // the root serves as its own scene tree context
	}

	@Override
	public String getName() {
		return "root";
	}
	
	/**
	 * Removes the entry keyed by this root's owner from the shared RendererConfiguration instance.
	 */
	public void dispose() {
		// remove root provider mapping
		RendererConfiguration.INSTANCE.removeRootProviderForNode(this.getOwner());
	}
	
	@Override
	public int getDrawType() {
		return -1;
	}
	
    /**
     * Always reports a hit so that hit testing never stops at the root.
     */
    @Override
	public boolean intersects(RectStruct rect){
		return true;
	}

	@Override
	public final AbstractRenderer getRenderer() {
		return renderer;
	}
	
	/**
	 * The renderer and cache manager start null and are set only through these setters, so the
	 * getters return null before setup.
	 */
	public final void setRenderer(final AbstractRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final SceneNodeCacheManager getCacheManager() {
		return cacheManager;
	}

	public final void setCacheManager(SceneNodeCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
	
}
