/*
 * Contract for a bundle component that exposes an AbstractLegend and a legend type string. It has
 * chainable settings for swatch size, scale, shape, title and entry fonts, and label formatting.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.ext.legend.AbstractLegend;
import com.ibm.rave.library.framework.BundleComponent;

public interface LegendComponent extends BundleComponent {

	/**
	 * Each constant carries InlineStringConstant. The two legend type strings sit beside
	 * COMPONENT_TYPE, so callers can compare legendType() results with them.
	 */
	@InlineStringConstant
	public static final String COMPONENT_TYPE = "LegendComponent"; //$NON-NLS-1$
	@InlineStringConstant
	public static final String SWATCH_LEGEND = "SwatchLegend"; //$NON-NLS-1$
	@InlineStringConstant
	public static final String CONTINUOUS_LEGEND = "ContinuousLegend"; //$NON-NLS-1$

	public AbstractLegend<?> legend();
	public String legendType();
	public LegendComponent swatchSize(double swatchSize);
	/**
	 * Swatch size is either one fixed double or a function that computes a value per object.
	 */
	public LegendComponent swatchSize(ValueFunction<Object,Object> swatchSize);
	public LegendComponent scale(AbstractScale<?, ?> scale);
	public LegendComponent shape(String shape);
	public LegendComponent title (String title);
	public LegendComponent entryFont (String entryFont);
	public LegendComponent titleFont (String titleFont);
	public LegendComponent titleFill(String titleFill);
	public LegendComponent titleFontSize(String titleFontSize);
	public LegendComponent titleFontFamily(String titleFontFamily);
	public LegendComponent labelFormat(ValueFunction<Object,String> labelFormat);
}
