/*
 * Declares lookups for map items at one point or inside an area bounded by points.
 */
package com.ibm.rave.library.framework;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;

public interface TiledmapV2Locator
{
    ArrayEx getItemsAtPoint(Point point);

    ArrayEx getItemsInRect(Point[] points);
}
