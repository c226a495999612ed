package com.ibm.rave.accessibility;

import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.scene.SceneNode;

/**
 * Common interface used for shadow tree building. Each object maintains a shadow tree of a {@code SceneNode} and its childNodes
 * in which {@code accessibleInfo} is set.
 * <p>
 * Every callback gets invoked after the corresponding event occurs in the scene tree. For example, when a new child is appended to
 * some node, {@code onAppend} gets invoked after the the new child is actually added to the scene tree.
 */
public interface ShadowTreeBuilder {

    /**
     * Called after a child is appended to {@code context}. The child node is {@code node}.
     * 
     * @param context
     *            The sceneNode that the changes are concerned.
     * @param node
     *            The appended node.
     */
    void onAppend( SceneNode context, SceneNode node );

    /**
     * Called after a child is inserted to {@code context}. The child node is {@code node}, and it's inserted before {@code before}.
     * 
     * @param context
     *            The sceneNode that the changes are concerned.
     * @param node
     *            The inserted node.
     * @param before
     *            The node before which the new node is inserted.
     */
    void onInsert( SceneNode context, SceneNode node, SceneNode before );

    /**
     * Called after a child is removed from {@code context}. The child node is {@code node}. The index in the child list of the
     * original node is {@code index}.
     * 
     * @param context
     *            The sceneNode that the changes are concerned.
     * @param node
     *            The removed node.
     * @param index
     *            The index of {@code node} in the original child list.
     */
    void onRemove( SceneNode context, SceneNode node, int index );

    /**
     * Called after {@code accessibleInfo} property is changed.
     * 
     * @param context
     *            The sceneNode gets changed.
     */
    void onChange( SceneNode context );

    /**
     * Called during initialization of this shadow tree.
     * 
     * @param context
     *            The node that the shadow tree is concerned.
     * @param eventHandler
     *            The focus handler of the shadow tree.
     */
    void setUp( SceneNode context, FocusEventHandler eventHandler );

    /**
     * Called during de-initialization of this shadow tree. Clears any internal states.
     * 
     * @param context
     *            The node that the shadow tree is concerned.
     */
    void tearDown( SceneNode context );

    /**
     * Called when a focus happens to a node.
     * 
     * @param node
     *            The node gets focused.
     */
    void focus( SceneNode node );
}
