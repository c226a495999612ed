package com.ibm.rave.library.framework.meta;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.property.PropertyOption;

import java.util.List;

/**
 * Abstract description of one configurable property. E is the value type of its options.
 */
public abstract class PropertyMeta<E> {

    /**
     * Same value as UNKNOWN_TYPE_ID, so the two cannot be told apart by value alone.
     */
    public static final int NONE = -1;
    
    /***************************************
     * Constant strings used to specify generic property types in bundle.json files
     */
    public static final String STRING = "string", BOOLEAN = "boolean", NUMERIC = "numeric", ENUM = "enum", FONT = "font", 
                                COLOR = "color", PALETTE = "palette", LENGTH = "length", PADDING = "padding", DASHARRAY = "dasharray", 
                                ARRAY = "array", OBJECT = "object", JSONOBJECT = "jsonobject", GEOJSON = "geojson", SHADOW = "shadow", 
                                UNKNOWN_TYPE = "UNKNOWN_TYPE";
    
    /*********************************************
     * Constant integers used as fast optimized lookup for specific subclasses of property meta
     */
    public static final int STRING_ID = 0xa, NUMERIC_ID = 0xb, BOOLEAN_ID = 0xc, ENUM_ID = 0xd, FONT_ID = 0xe, COLOR_ID = 0xf, PALETTE_ID = 0x10, 
                            LENGTH_ID = 0x11, PADDING_ID = 0x12, DASHARRAY_ID = 0x13, ARRAY_ID = 0x14, OBJECT_ID = 0x15, JSONOBJECT_ID = 0x16, GEOJSON_ID = 0x17, SHADOW_ID = 0x18,
                             UNKNOWN_TYPE_ID = -1;
            
    
	/**
	 * Get the base ID of the property.  
	 */
	public abstract String id();
    
	/**
	 * Get the simple ID of the property.
	 * This is either the id of the property metadata, or if it is an inline element, 
	 * the ID of the inline property without the parent property ids.
	 */
	public  abstract String simpleId();
	
	/**
	 * Returns the human readable name and/or locale keys for this property.
	 * Note: may be overridden by a property presentation
	 */
	public abstract String name();
	
	/**
	 * Returns the human readable description and/or locale keys for this property.
	 * Note: may be overridden by a property presentation
	 */
	public abstract String description();
	
	/**
	 * Returns the human readable icon for this property.
	 * Note: may be overridden by a property presentation
	 */
	public abstract String icon();
	
	/**
	 * Returns the parent of this property
	 */
	public abstract PropertyMeta<Object> parent();
	
	/**
	 * The type of the property.  
     * See constants supported in PropertyMeta
     *
     *  NUMERIC, STRING, ENUM, BOOLEAN, etc..
	 */
	public abstract String type();
    
    /**
     * Integer counterpart of type(), one of the *_ID constants; for example, NUMERIC maps to
     * NUMERIC_ID, 0xb. Known types run from 0xa to 0x18, and UNKNOWN_TYPE_ID is -1. Comparing this
     * value avoids string comparisons.
     */
    public abstract int typeId();
	
	/**
	 * True if this property must be defined in order to use its component.
	 */
	public abstract boolean required();
	
	/**
	 * The default value of the property
	 */
	public abstract Object defaultValue();
	
	/**
	 * Sets the default value of the property
	 */
	public abstract void setDefaultValue(Object value);
	
	/**
	 * Returns the available options, if they exist, for the property.
	 * Will return null if there are no additional options (e.g. enumeration)
	 */
	public abstract List<PropertyOption<E>> options();
	
	/**
	 * Check if the value is valid for this property.
	 */
	public abstract boolean validateValue(Object value);
    
    /***************
     * Get the resetView if it is provided in the JSON property.  
     * Returns an empty string if nothing was provided.
     */
    public abstract String resetView();

	
	/**
	 * Takes the parent that the copy should report from parent().
	 */
	public abstract PropertyMeta copy(PropertyMeta<Object> parent);
    
    /**
     * Raw tag strings applied to this property.
     */
    public abstract ArrayEx<String> tags();
}
