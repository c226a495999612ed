package com.ibm.rave.library.framework.meta;

/**
 * Top-level presentation definition. Unlike a group's own list, presentationItems() here is
 * flattened and holds groups and references from every level.
 */
public interface PropertyPresentationMeta
{
    /************
     * ID of the property presentation definition.  May NOT be an empty string
     */
    public String id();
    
    /*******************
     * Readable name of this property presentation definition.  May be an empty string
     */
    public String name();
    
    /*************
     * All of the tags used by this presentation.  
     * Group and Property ones are stored in their own lists in the group or property field
     */
    public String[] tags();
    
    /*************
     * Readable description of this property presentation definition.  May be an empty string
     */
    public String description();
    
    /***************
     * Readable icon of this property presentation definition.  May be an empty string
     */
    public String icon();
    
    /***************
     * Flattened set of all the property fields (PropertyPresentationGroup or PropertyPresentationReference) in this definition
     */
    public PresentationItems[] presentationItems();
}
