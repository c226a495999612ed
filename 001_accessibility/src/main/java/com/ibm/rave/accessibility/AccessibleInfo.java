package com.ibm.rave.accessibility;

import com.ibm.rave.codegenerator.annotations.JsonObject;

/**
 * Holds accessibility information about a {@link com.ibm.rave.core.scene.SceneNode}.
 */
@JsonObject
public class AccessibleInfo {
    
    /**
     * Stored on a node under ACCESSIBLE_INFO_KEY; any non-null value makes the node a keyboard
     * navigation stop.
     */
    public String label;
    
    public String role;
    
    public String hint;
}
