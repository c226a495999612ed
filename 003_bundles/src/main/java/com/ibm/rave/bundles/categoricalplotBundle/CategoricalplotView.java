/*
 * Declares a nested group skeleton and draws one centered text label. In the skeleton, "(" and ")"
 * bracket the entries nested under the entry before them. draw binds a single datum, so enter adds
 * the text element only the first time, when none is bound yet.
 */
package com.ibm.rave.bundles.categoricalplotBundle;

import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.BundleContext;

public class CategoricalplotView extends BundleView {
	
	protected CategoricalplotView(BundleContext context) {
		super(context);
	}

	@Override
	protected String[] getGroupStructure() {
		return new String[] {
				"defs",
				"g.vizlibrary vizlibrary-categoricalplot",
				"(",
				"rect.background chart",
				"g.chart",
				"(",
				"g.content",
				"(",
				"rect.background elements",
				"g.elements",
				"(",
				"g.element-group",
				")",
				")",
				"g.axes",
				"(",
				"g.axisTransform top",
				"g.axisTransform right",
				"g.axisTransform bottom",
				"g.axisTransform left",
				")",
				")",
				
				"g.legends",
				"(",
				"g.legend",
				")",
				")"
		};
	}

	public void draw() {
		Selector text = 
				context.node.selectAll("text").data(new Double[] { 0. });
		text.enter().append("text").attr("text-anchor", "middle").text("I'm a categorical plot!");
		// Position is set on the whole selection, outside enter, so every draw recenters the
		// existing label to the current size instead of adding another one.
		text.attr("x", context.size.w/2.0).attr("y", context.size.h/2.0);
	}

}
