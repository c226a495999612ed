/*
 * Contract for a bundle component with chainable settings for default size, symbol, borders, item
 * labels and their position function, overlap, and layer class names.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.framework.BundleComponent;

public interface PointComponent extends BundleComponent {

	public static final String COMPONENT_TYPE = "PointComponent"; //$NON-NLS-1$

	/**
	 * Default size is a double, while the border settings below take strings.
	 */
	public PointComponent defaultSize(double size);
	
	public PointComponent itemLabel(boolean showLabel);
	public PointComponent itemOverlap(boolean overlap);
	public PointComponent symbol(String shape);

	public PointComponent borderWidth(String width);
	public PointComponent borderColor(String color);
	
	public PointComponent labelLayerClassName(String layerClassName);
	public PointComponent elementLayerClassName(String layerClassName);
	public PointComponent itemLabelPosition(ValueFunction<Object,Integer> fp);

}
