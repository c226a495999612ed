/*
 * Static helpers that read and write the shadow tree builder and accessible info properties on
 * scene nodes, and register the accessibility selector extension. The scene node extension and the
 * keyboard treat the builder property as the marker that a node belongs to a navigated subtree,
 * and use hasAccessibleInfo to decide which nodes focus may land on.
 */
package com.ibm.rave.accessibility.internal;

import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.ShadowTreeBuilder;
import com.ibm.rave.accessibility.selector.AccessibilitySelector;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorDelegate;

/**
 * Commonly used static functions.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
        // Empty constructor
    }

    /**
     * Returns null when no builder has been set, which callers take to mean the node is outside
     * any shadow tree.
     */
    public static ShadowTreeBuilder getShadowTreeBuilder( SceneNode node ) {
        return (ShadowTreeBuilder) node.getProperty( AccessibilityConstants.SHADOW_TREE_BUILDER_KEY );
    }

    public static boolean hasAccessibleInfo( SceneNode node ) {
        return node.getProperty( AccessibilityConstants.ACCESSIBLE_INFO_KEY ) != null;
    }

    /**
     * Sets property recursively.
     * 
     * @param node
     *            The node to be set.
     * @param builder
     *            The property to set.
     */
    public static void recursiveSetShadowTreeBuilder( SceneNode node, ShadowTreeBuilder builder ) {
        // Passing null clears the builder across the whole subtree, which is how a removed subtree
        // is detached; the key is not the accessible info key, so this never triggers onChange.
        node.setProperty( AccessibilityConstants.SHADOW_TREE_BUILDER_KEY, builder );

        if( node.hasChildNodes() ) {
            for( SceneNode child : node.getChildNodes() ) {
                recursiveSetShadowTreeBuilder( child, builder );
            }
        }
    }

    /**
     * Registers an accessibility selector.
     */
    public static void registerSelector() {
        // Each create call yields a new AccessibilitySelector.
        Selector.extension( AccessibilityConstants.SELECTOR_ID, new ExtensionFactory<SelectorDelegate>() {
            @Override
            public SelectorDelegate create() {
                return new AccessibilitySelector();
            }
        } );
    }
}
