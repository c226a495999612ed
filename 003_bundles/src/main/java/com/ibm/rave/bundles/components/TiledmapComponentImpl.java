/*
 * Adapts a native tiled-map subcomponent to a bundle component. setup stores the bundle context
 * and hands its node to the subcomponent, so it must run before execute. Each execute clears the
 * group, draws the map, then applies the "tiledmap.style" property.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.TiledmapComponent;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapNativeSubComponentImpl;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.BundleContext;

public class TiledmapComponentImpl extends BundleComponentImpl<TiledmapComponentImpl> implements TiledmapComponent {

	TiledmapNativeSubComponentImpl comp = null;
	private BundleContext _context = null;

	public TiledmapComponentImpl() {
		this.comp = new TiledmapNativeSubComponentImpl();
	}

	@Override
	public String type() {
		return "TiledmapComponent";
	}

	@Override
	protected void execute(Selector g) {
		preExecute();
		// Removing all children first makes every execute redraw the map from scratch.
		g.selectAll("*").remove();
		comp.draw(g);
		comp.mapStyle((String) _context.getPropertyValue("tiledmap.style"));
	}

	public void setup(BundleContext context) {
		_context = context;
		comp.setup(_context.node);
	}
}
