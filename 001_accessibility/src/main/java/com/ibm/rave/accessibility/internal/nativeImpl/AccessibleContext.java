package com.ibm.rave.accessibility.internal.nativeImpl;

import com.ibm.rave.accessibility.ShadowTreeBuilder;
import com.ibm.rave.awt.internal.AWTRavePanelSceneNode;
import com.ibm.rave.core.scene.SceneNode;

/**
 * Utility class for supporting javax.accessibility defined interfaces on a {@code SceneNode}.
 * 
 */
public final class AccessibleContext {

    /**
     * Attribute on the owner that holds the description for nodes that are not panel nodes.
     */
    public final static String DESCRIPTION_ATTR = "description";
    
    private AccessibleContext() {
        // Empty constructor
    }
    
    /**
     * Returns {@code node}'s accessible description.
     * 
     * @param node
     *            The {@code SceneNode} being queried
     * @return The description of {@code node}
     */
    public static String getDescription( SceneNode node ) {
        // Panel nodes keep the description in the AWT panel's AccessibleContext; all other nodes
        // keep it as an attribute of their own.
        if (node instanceof AWTRavePanelSceneNode) {
            return ((AWTRavePanelSceneNode) node).getPanel().getAccessibleContext().getAccessibleDescription();
        }
        else {
            return (String)node.getAttribute(DESCRIPTION_ATTR);
        }
    }

    /**
     * Sets {@code node}'s accessible description to {@code description}.
     * 
     * @param node The {@code SceneNode} being updated.
     * @param description The description to be set.
     */
    public static void setDescription( SceneNode node,
                                       String description ) {
        // Writes to the same store that getDescription reads, chosen by node type.
        if (node instanceof AWTRavePanelSceneNode) {
            ((AWTRavePanelSceneNode) node).getPanel().getAccessibleContext().setAccessibleDescription( description);
        }
        else {
            node.setAttribute(DESCRIPTION_ATTR, description);
        }
    }
    
    /**
     * Creates a {@code ShadowTreeBuilder} of the current platform.
     * @return The {@code ShadowTreeBuilder} of the current platform.
     */
    public static ShadowTreeBuilder createShadowTreeBuilder() {
        // A new one each call: AccessibleKeyboard asks for one per bound root.
        return new AWTShadowTreeBuilder();
    }
}
