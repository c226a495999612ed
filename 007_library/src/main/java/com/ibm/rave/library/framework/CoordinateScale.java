package com.ibm.rave.library.framework;

import com.ibm.rave.core.scales.AbstractScale;

/**
* Returns the data space representation of a requested coordinate system
*/
public interface CoordinateScale 
{
    /**
     * These four tests describe the kind of scale returned by scale(). More than one may need
     * checking.
     */
    public abstract boolean isOrdinal();
    public abstract boolean isLinear();
    public abstract boolean isTime();
    public abstract boolean isClustered();
    
    /**
    * Returns the scale instance used for this mapping.
    */
    public abstract AbstractScale<?,?> scale();
    
    /**
    * the middle value for this coordiante system
    */
    public abstract Number center(Object value);
    
    /**
    * the lowest value on this coordiante system
    */
    public abstract Number lower(Object value);
    
    /**
    * the highest value on this coordiante system
    */
    public abstract Number upper(Object value);
    
    /**
    * the value representing the extent of this coordinate dimension
    */
    public abstract double width();
}
