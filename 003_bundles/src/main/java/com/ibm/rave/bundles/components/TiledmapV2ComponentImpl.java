/*
 * Adapts the second native tiled-map subcomponent to a bundle component and reports the same type
 * name as the first. setup stores the context and passes its node, with null, to the subcomponent,
 * and must run before execute. Each execute clears the group, draws, then applies
 * "tiledmap.style".
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.TiledmapComponent;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapV2NativeSubComponentImpl;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.BundleContext;

public class TiledmapV2ComponentImpl extends BundleComponentImpl<TiledmapV2ComponentImpl> implements TiledmapComponent {

	TiledmapV2NativeSubComponentImpl comp = null;
	private BundleContext _context = null;

	public TiledmapV2ComponentImpl() {
		this.comp = new TiledmapV2NativeSubComponentImpl();
	}

	@Override
	public String type() {
		return "TiledmapComponent";
	}

	@Override
	protected void execute(Selector g) {
		preExecute();
		g.selectAll("*").remove();
		comp.draw(g);
		comp.mapStyle((String) _context.getPropertyValue("tiledmap.style"));
	}

	public void setup(BundleContext context) {
		_context = context;
		comp.setup(_context.node, null);
	}
}
