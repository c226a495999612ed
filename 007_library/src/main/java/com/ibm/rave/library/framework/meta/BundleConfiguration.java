package com.ibm.rave.library.framework.meta;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.BundleInfo;

/**
 * Read-only view of one bundle's configuration. toJSON() returns the object it was built from.
 */
public interface BundleConfiguration
{

    public String id();

    /**
     * Deprecated; new code should not depend on it.
     */
    @Deprecated
    public String name();

    public String label();

    public String description();

    public GenericMetadata meta();
    
    public ArrayEx<String> dataModels();
    
    /**
     * Handed back as raw JSON, not parsed into metadata objects.
     */
    public JSONArray dataSlots();

     /**
     * Actions that are enabled for this bundle.  Valid entries here are IDs of entries in bundle.json's actions array, or wildcards.
     * 
     * "rave.*" means that all of the default RAVE action flyouts are enabled for this bundle
     * 
     * You may specify specific RAVE actions to enable, instead of a wildcard. 
     * "rave.export.svg" is the action for the "Export" flyout for SVG.  
     * 
     * You may also specify a wildcard + an exclusion beginning with "-".
     * "rave.*", "-rave.export" means that all actions except for the export action flyouts are enabled for this bundle.  
     * 
     * @return an array of Action IDs that are enabled for this bundle
     */
    public ArrayEx<String> enabledActions();
    
    
    /**
     * Overrides of the default presentation for given entity types.
     * The presentation must already be registered with the system.
     */
    public ArrayEx<String> propertyPresentations();
    
    /**
     * Returns the bundle info.
     */
    public BundleInfo info();

    /** Returns the JSON Object that created this bundle 
     * 
     * @return the JSONObject for this bundle
     */
    public JSONObject toJSON();
}
