/*
 * Contract for a bundle component with a chainable label location string and chainable border
 * width and color.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface PieComponent extends BundleComponent {

	public static final String COMPONENT_TYPE = "PieComponent"; //$NON-NLS-1$

	public PieComponent labelLocation(String pos);

	public PieComponent borderWidth(String width);
	public PieComponent borderColor(String color);
}
