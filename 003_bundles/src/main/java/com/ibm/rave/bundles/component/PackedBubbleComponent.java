/*
 * Contract for a bundle component with chainable settings for item labels, border width and color,
 * and layer class names.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface PackedBubbleComponent extends BundleComponent {
    public static final String COMPONENT_TYPE = "PackedBubbleComponent"; //$NON-NLS-1$
    public PackedBubbleComponent itemLabel(boolean showLabel);
    public PackedBubbleComponent borderWidth(String width);
    public PackedBubbleComponent borderColor(String color);
    /**
     * Layer class names are set separately for the label layer and the element layer.
     */
    public PackedBubbleComponent labelLayerClassName(String layerClassName);
    public PackedBubbleComponent elementLayerClassName(String layerClassName);
}
