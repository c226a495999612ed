/*
 * Property keys and selector extension id read by the internal accessibility code; the values
 * match those on Accessibility.
 */
package com.ibm.rave.accessibility;

/**
 * Internal constants for accessibility support.
 *
 */
public interface AccessibilityConstants {

    String SELECTOR_ID = "raveAccessibility";

    String ACCESSIBLE_INFO_KEY = "__accessibleInfo__";

    String SHADOW_TREE_BUILDER_KEY = "__shadowTreeBuilder__";
}
