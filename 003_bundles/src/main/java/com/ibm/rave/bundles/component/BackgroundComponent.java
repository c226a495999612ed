/*
 * Contract for a bundle component with one background color string that can be read or set; the
 * setter returns the interface for chaining.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface BackgroundComponent extends BundleComponent {
	public static final String COMPONENT_TYPE = "BackgroundComponent"; //$NON-NLS-1$
	public String backgroundColor();
	public BackgroundComponent backgroundColor(String color);    
}
