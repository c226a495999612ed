package com.ibm.rave.library.framework;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.framework.meta.PreviewsMetadata;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.framework.meta.PropertyPresentationMeta;

/**
 * Collection of meta-data for this Bundle.
 * 
 * @see Bundle#info()
 */
public interface BundleInfo
{
    /**
     * The generic meta data about this bundle. 
     */
    public abstract GenericMetadata meta();
    
    /**
     * Returns the properties currently configured for
     * this bundle.  A property is a declared configuration attribute
     * that can be bound to a data item and/or value (color, size, radius, etc...) 
     * at construction time.
     * 
     * @returns a collection of rave.js.mdl.Property instances.
     */
    public abstract ArrayEx<PropertyMeta> properties();
    
    /**
     * Returns the presentations currently configured for
     * this bundle.  A property presentations is a declared configuration that controls
     * how properties and data are meshed to build graphs
     * 
     * @returns a collection of rave.js.mdl.PropertyPresenatation instances.
     */
    public abstract ArrayEx<PropertyPresentationMeta> propertyPresentations();
    
    /**
     * Returns the set of actions currently configured for
     * this bundle.  An action is an extension point declared by the graph
     * that can be called to drive additional behavior such as hit tests.
     * 
     * Actions can be configured at widget construction, and their behavior altered 
     * through additional configuration once a widget has been constructed.
     * 
     * @returns a collection of rave.js.mdl.Action instances.
     */
    public abstract ArrayEx<ActionMeta> actions();
    
    /**
     * Returns the set of datamodels currently configured for
     * this bundle.  A datamodel is a declared configuration that controls
     * the shape the data in a DataModel object.
     * 
     * @returns a collection of rave.js.mdl.DataModel instances.
     */
    public abstract ArrayEx<DataModelDescriptor> dataModels();
    
    /**
     * Returns the preview data associated with this bundle
     * 
     */
    public abstract PreviewsMetadata previews();
    
    /**
     * get a preview of the given format matching the given tags
     */
    public abstract String getPreview(String format,ArrayEx<String> tags);
    
    /**
     * Every Bundle can have a preview of it.<br/>
     * This method will return all tags of all the preview available of one bundle.<br/>
     * This value will be null if no preview is defined.
     */
    public abstract ArrayEx<String> getPreviewTags();
    
    /**
     * Get a list of previews of the given format
     */
    public abstract ArrayEx<String> getPreviews(String format);
    
    /**
     * get a preview of the given format
     */
    public abstract String getPreview(String format);
    
    /**
     * Preview defaults to SVG
     */
    public abstract String getPreview();
    
    /**
     * Preview defaults to SVG
     * @return a list of svg-encoded string representing the widget.
     */
    public abstract ArrayEx<String> getPreviews();
}
