/*
 * Marker contract that adds just a COMPONENT_TYPE string to BundleComponent.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface WordCloudComponent extends BundleComponent {
	
	public static final String COMPONENT_TYPE = "WordCloudComponent";

}
