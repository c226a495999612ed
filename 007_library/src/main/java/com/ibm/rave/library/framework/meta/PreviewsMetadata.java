package com.ibm.rave.library.framework.meta;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;

/**
 * Metadata as defined by a DataModel or Dynamic Data Bundle
 */
public interface PreviewsMetadata
{
    /**
     * Get the tags that are applied to this object
     */
    public ArrayEx<String> getAllTags();

    /**
     * Get String of a specific Preview by its id.
     */
    public String getPreview(String id, ArrayEx<String> tagset);
    /**
     * Returns the previews for a single tag, unlike getPreview, which takes a full tag set.
     */
    public ArrayEx<String> getPreviews(String tag);

    /**
     * Configure these objects from the contents of a JSON file.
     */
    public void configure(JSONObject config);
}
