/*
 * Contract for a bundle component tagged with its COMPONENT_TYPE string; each setter returns the
 * same interface, so configuration calls chain.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface AreaComponent extends BundleComponent {
	public static final String COMPONENT_TYPE = "AreaComponent"; //$NON-NLS-1$
	
	public AreaComponent chartOpacity(double opacity);
	public AreaComponent borderColor(String borderColor);
	public AreaComponent borderWidth(String borderWidth);
	public AreaComponent interpolate(String mode);
}
