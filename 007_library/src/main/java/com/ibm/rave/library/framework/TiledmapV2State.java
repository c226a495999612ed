/*
 * Holds a bounding box, kept as a Point array, through a paired getter and setter.
 */
package com.ibm.rave.library.framework;

import com.ibm.rave.core.geom.Point;

public interface TiledmapV2State
{
    Point[] getBoundingBox();

    void setBoundingBox(Point[] boundingBox);
}
