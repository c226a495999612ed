package com.ibm.rave.library.framework;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.core.collections.ArrayEx;

/**
 * One data layer, handed to TiledmapV2NativeSubComponent.setDataLayers.
 */
public interface TiledmapV2DataLayer
{
    String getType();

    void setData(Object data);

    /**
     * Map data must be a JSON array, while setData accepts any object.
     */
    void setMapData(JSONArray mapData);

    void setFeatureAccessors(ArrayEx<Object> featureAccessors);

    /** 
     * set details for this datatype being rendered in this layer
     * WARNING: should not be called outside of mapping API
     * @param type  string representation of this data type
     * @param data  mapping internal TiledmapDataSet container for this data
     */
     void setTypeData(String type, TiledmapV2TypeData data);
}
