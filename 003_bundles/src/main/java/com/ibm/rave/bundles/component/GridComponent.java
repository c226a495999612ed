/*
 * Contract for a bundle component with a role string and chainable settings for gridline display,
 * width, pattern, color and dash array.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface GridComponent extends BundleComponent {
	public static final String COMPONENT_TYPE = "GridComponent"; //$NON-NLS-1$
	public String role();
	public GridComponent displayGridlines(boolean display);
	public GridComponent gridlineStyle(String width, String pattern);
	public GridComponent gridlineColor(String color);
	public GridComponent dashArray(String dashArray);
}
