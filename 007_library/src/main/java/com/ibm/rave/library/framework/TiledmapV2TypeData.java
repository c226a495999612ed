/*
 * Receives the styling for one data type in a map layer: a palette definition or palette, a null
 * color, transparency and a geo-data flag.
 */
package com.ibm.rave.library.framework;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.palette.Palette;

public interface TiledmapV2TypeData
{

    void setPaletteDef(JSONObject paletteDef);

    void setPalette(Palette palette);

    void setNullColor(String color);

    void setTransparency(Number transparency);

    void setHasGeoData(boolean hasGeoData);

}
