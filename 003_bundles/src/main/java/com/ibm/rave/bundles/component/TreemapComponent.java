/*
 * Contract for a bundle component with chainable switches for item and lead labels, an integer
 * label level and a label font string.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface TreemapComponent extends BundleComponent {
    public static final String COMPONENT_TYPE = "TreemapComponent"; //$NON-NLS-1$
    public TreemapComponent itemLabel(boolean showLabel);
    public TreemapComponent leadLabel(boolean showLabel);
    public TreemapComponent itemLabelLevel(int level);
    public TreemapComponent labelFont(String font);
}
