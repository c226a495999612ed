package com.ibm.rave.library.framework.meta;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;

/**
 * Metadata as defined by a DataModel, PropertyPresentation, or Bundle
 * This is able to contain a variety of tags, with multiple labels containing
 * varying amounts of information.
 */
public interface GenericMetadata
{
    /**
     * Return all of the IDs that identify this object
     */
    public String[] ids();

    /**
     * Get the ID specific to a particular tag
     */
    public String id(String tag);

    /**
     * Get the tags that are applied to this object
     */
    public ArrayEx<String> tags();

    /**
     * Configure these objects from the contents of a JSON file.
     */
    public void configure(JSONObject config);
}
