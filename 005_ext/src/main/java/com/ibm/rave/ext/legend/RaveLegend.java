package com.ibm.rave.ext.legend;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;

import java.util.List;

/**
 * Registers the legend kinds as capabilities under the names the bundles' LegendComponent uses:
 * "SwatchLegend" (one swatch and label per domain value, for categories) and "ContinuousLegend"
 * (a gradient bar with a label at each domain value, for continuous colour scales). Each look-up
 * creates a new legend.
 */
public final class RaveLegend {

	@InlineStringConstant
	public static final String SWATCH_LEGEND = "SwatchLegend";
	@InlineStringConstant
	public static final String CONTINUOUS_LEGEND = "ContinuousLegend";

	@InlineStringConstant
	private static final String EXTENSION_REGISTRATION_STATUS_KEY = "RAVELEGEND_EXTENSION_REGISTRATION_STATUS_KEY";

	private RaveLegend() {
	}

	/** Registers both kinds until that succeeds once in the current context. */
	public static boolean init() {
		if (RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY) == null) {
			// The non-short-circuit & registers the second even if the first failed.
			if (!(Rave.capabilities.extension(SWATCH_LEGEND, new ExtensionFactory<SwatchLegend>() {
				@Override
				public SwatchLegend create() {
					return new SwatchLegend();
				}
			}) & Rave.capabilities.extension(CONTINUOUS_LEGEND, new ExtensionFactory<ContinuousLegend>() {
				@Override
				public ContinuousLegend create() {
					return new ContinuousLegend();
				}
			}))) {
				return false;
			}
			RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, Boolean.TRUE);
		}
		return true;
	}

	/** One row per domain value: the shape filled with the scaled colour, then the label. */
	public static class SwatchLegend extends AbstractLegend<SwatchLegend> {

		@Override
		protected void drawEntries(Selector g, List<?> domain) {
			double y = 0;
			for (int i = 0; i < domain.size(); i++) {
				Object d = domain.get(i);
				Object fill = scaled(d, i);
				Selector entry = g.append("g").attr("class", "legendEntry").attr("transform", "translate(0," + y + ")");
				Selector swatch = entry.append("path").attr("class", "legendShape")
						.attr("d", Rave.svg.symbol().type(shape).size(swatchSize(d, i)).getValue(null, d, i, 0));
				// a number is a size scale's value, not a colour
				if (!(fill instanceof Number)) {
					swatch.style("fill", fill);
				}
				RaveRect box = swatch.node().getBBox();
				swatch.attr("transform", "translate(" + -box.x + "," + -box.y + ")");
				Selector text = label(entry, d, i, box.width + GAP, box.height / 2);
				y += Math.max(box.height, text.node().getBBox().height) + GAP;
			}
		}
	}

	/** A vertical bar whose gradient runs through the domain's colours, labelled at each domain value. */
	public static class ContinuousLegend extends AbstractLegend<ContinuousLegend> {

		@Override
		protected void drawEntries(Selector g, List<?> domain) {
			double min = ObjectConverter.toDouble(domain.get(0));
			double span = ObjectConverter.toDouble(domain.get(domain.size() - 1)) - min;
			double side = Math.sqrt(swatchSize), length = side * 10;
			String id = "legendGradient" + System.identityHashCode(this);
			Selector gradient = g.append("defs").append("linearGradient").attr("id", id).attr("x1", 0).attr("y1", 0)
					.attr("x2", 0).attr("y2", 1);
			g.append("rect").attr("class", "legendShape").attr("width", side).attr("height", length)
					.style("fill", "url(#" + id + ")");
			for (int i = 0; i < domain.size(); i++) {
				Object d = domain.get(i);
				double offset = span == 0 ? 0 : (ObjectConverter.toDouble(d) - min) / span;
				gradient.append("stop").attr("offset", offset).attr("stop-color", scaled(d, i));
				label(g, d, i, side + GAP, offset * length);
			}
		}
	}
}
