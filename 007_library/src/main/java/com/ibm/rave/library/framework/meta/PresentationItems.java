package com.ibm.rave.library.framework.meta;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

/**
 * One node of a presentation tree: either a group holding child items, or a reference to a
 * PropertyMeta by its ID.
 */
public interface PresentationItems
{
    /**
     * The only two values type() returns. Code comparing types should use these constants, which
     * are marked for inlining as string literals.
     */
    @InlineStringConstant
    public static final String GROUP = "group", REFERENCE = "reference";
    
    /************
     * Type is either "group" or "reference"
     */
    public String type();
    
    /************
     * If it is a reference, it refers to the ID of the PropertyMeta
     */
    public String id();
    
    /************
     * This is only populated in a group.
     * Name is optional - displayed in designer if "flyouts" are enabled
     */
    public String name();
    
    /************
     * This is only populated in a group.
     * Description is optional - mouse-over displayed in designer in "list" view
     */
    public String description();
    
    /************
     * This is only populated in a group.
     * Array of any user defined tags used in this presentation.  
     * Should have a tag of "-" in first entry for inline properties.
     */
    public String[] tags();
    
    /************
     * For groups, this is the highest level property which this presentation applies to.
     * Icon is optional
     */
    public String icon();
    
    /************
     * An array of all the property fields (PropertyPresentationGroup or PropertyPresentationReference) in the group
     */
    public PresentationItems[] presentationItems();
}
