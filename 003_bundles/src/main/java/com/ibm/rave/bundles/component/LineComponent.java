/*
 * Contract for a bundle component whose only setting of its own is a chainable interpolation mode
 * string.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface LineComponent extends BundleComponent {

	public static final String COMPONENT_TYPE = "LineComponent"; //$NON-NLS-1$

	public LineComponent interpolate(String mode);
}
