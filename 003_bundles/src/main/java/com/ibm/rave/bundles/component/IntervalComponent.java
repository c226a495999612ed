/*
 * Contract for a bundle component with chainable settings for item labels and overlap, borders,
 * the class names of label and element layers, and a bounding RectStruct.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.framework.BundleComponent;

public interface IntervalComponent extends BundleComponent {

	public static final String COMPONENT_TYPE = "IntervalComponent"; //$NON-NLS-1$

	public IntervalComponent itemLabel(boolean showLabel);
	public IntervalComponent itemOverlap(boolean overlap);
	/**
	 * Label position comes from a function that maps each object to an Integer rather than from
	 * one fixed value.
	 */
	public IntervalComponent itemLabelPosition(ValueFunction<Object,Integer> fp);
	public IntervalComponent borderWidth(String width);
	public IntervalComponent borderColor(String color);
	public IntervalComponent labelLayerClassName(String layerClassName);
	public IntervalComponent elementLayerClassName(String layerClassName);
	public IntervalComponent bounds(RectStruct rect);

}
