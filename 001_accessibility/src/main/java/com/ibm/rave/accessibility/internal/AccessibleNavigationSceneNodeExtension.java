/*
 * Wraps four scene node hooks, append, insert, remove and property set, so each first runs the
 * hook it replaces and then keeps the shadow tree builder in step with the scene tree. Nodes
 * entering a subtree inherit the parent's builder before it is notified; a removed node's builder
 * is notified and then cleared from that subtree; changes to the accessible info property trigger
 * onChange. register installs a factory that applies this wrapping only to nodes already carrying
 * a builder or whose context carries one.
 */
package com.ibm.rave.accessibility.internal;

import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.ShadowTreeBuilder;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.scene.SceneNodeExtensionFactory;

/**
 * Extension that adds <code>shadowTree</code>-related logic to SceneNode.
 */
public final class AccessibleNavigationSceneNodeExtension {

    private AccessibleNavigationSceneNodeExtension() {
        // Empty constructor
    }

    public static final void extend( final SceneNode baseNode ) {

        // AppendChildExtension
        final SceneNode.AppendChildExtension oriAppendChild = baseNode.appendChildExt;
        baseNode.appendChildExt = new SceneNode.AppendChildExtension() {
            public void appendChild( SceneNode context, SceneNode node ) {

                // The original append runs first, so the builder hears about the child only after
                // it is actually in the tree.
                oriAppendChild.appendChild( context, node );
                Rave.configuration.extendRecursive( node );

                // The builder is looked up on the parent, and the whole appended subtree inherits
                // it before onAppend runs.
                ShadowTreeBuilder treeBuilder = AccessibilityUtil.getShadowTreeBuilder( context );
                if( treeBuilder != null ) {
                    AccessibilityUtil.recursiveSetShadowTreeBuilder( node, treeBuilder );
                    treeBuilder.onAppend( context, node );
                }
            }
        };

        // InsertBeforeExtension
        final SceneNode.InsertBeforeExtension oriInsertBefore = baseNode.insertBeforeExt;
        baseNode.insertBeforeExt = new SceneNode.InsertBeforeExtension() {

            public void insertBefore( SceneNode ref, SceneNode context, SceneNode before ) {

                oriInsertBefore.insertBefore( ref, context, before );
                Rave.configuration.extendRecursive( context );

                // Here ref is the parent and context the inserted node; the same
                // inherit-then-notify order as append applies.
                ShadowTreeBuilder treeBuilder = AccessibilityUtil.getShadowTreeBuilder( ref );
                if( treeBuilder != null ) {
                    AccessibilityUtil.recursiveSetShadowTreeBuilder( context, treeBuilder );
                    treeBuilder.onInsert( ref, context, before );
                }
            }
        };

        // RemoveChildExtension
        final SceneNode.RemoveChildExtension oriRemoveChild = baseNode.removeChildExt;
        baseNode.removeChildExt = new SceneNode.RemoveChildExtension() {

            public boolean removeChild( SceneNode ref, SceneNode context ) {
                // The index is taken before removal because it is reported to onRemove and cannot
                // be found afterwards; a node that is not a child returns false without calling
                // the original hook.
                int i = ref.getChildNodes().indexOf( context );
                if( i != -1 ) {
                    oriRemoveChild.removeChild( ref, context );
                    Rave.configuration.extendRecursive( context );

                    // The builder is read from the removed node itself, and onRemove runs before
                    // the subtree's builder is cleared, so later changes in that subtree send no
                    // callbacks.
                    ShadowTreeBuilder treeBuilder = AccessibilityUtil.getShadowTreeBuilder( context );
                    if( treeBuilder != null ) {
                        treeBuilder.onRemove( ref, context, i );
                        AccessibilityUtil.recursiveSetShadowTreeBuilder( context, null );
                    }
                    return true;
                }
                return false;
            }
        };

        // SetPropertyExtension
        final SceneNode.SetPropertyExtension oriSetProperty = baseNode.setPropertyExt;
        baseNode.setPropertyExt = new SceneNode.SetPropertyExtension() {

            public void setProperty( SceneNode context, String key, Object value ) {

                oriSetProperty.setProperty( context, key, value );
                // Only the accessible info key reaches onChange, and only after the new value is
                // stored, so the builder reads the updated info.
                if( AccessibilityConstants.ACCESSIBLE_INFO_KEY.equals( key ) ) {

                    ShadowTreeBuilder treeBuilder = AccessibilityUtil.getShadowTreeBuilder( context );
                    if( treeBuilder != null ) {
                        treeBuilder.onChange( context );
                    }
                }
            }
        };

    }

    public static void register() {
        // Only nodes in the SVG namespace and in the AWT scenes' namespace are extended.
        for( String namespace : new String[] { "http://www.w3.org/2000/svg", "awt" } )
        Rave.configuration.addSceneNodeExtensionFactory( namespace, new SceneNodeExtensionFactory() {

            @Override
            public void extend( SceneNode node, SceneNode context ) {
                // Only nodes already tagged with a builder, or whose context is tagged, get the
                // wrapped hooks, which is why bind sets the builder before extending.
                if( ( context != null && context.hasProperty( AccessibilityConstants.SHADOW_TREE_BUILDER_KEY ) ) || node.hasProperty( AccessibilityConstants.SHADOW_TREE_BUILDER_KEY ) ) {
                    AccessibleNavigationSceneNodeExtension.extend( node );
                }
            }
        }, 0 );
    }
}
