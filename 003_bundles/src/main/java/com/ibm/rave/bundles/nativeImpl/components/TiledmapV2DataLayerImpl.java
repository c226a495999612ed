/*
 * Holds only the layer type string given to the constructor and returns it from getType. Each
 * setter accepts and discards its argument, so data, accessors and value bounds passed in are
 * never kept.
 */
package com.ibm.rave.bundles.nativeImpl.components;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.TiledmapV2DataLayer;
import com.ibm.rave.library.framework.TiledmapV2TypeData;

public class TiledmapV2DataLayerImpl implements TiledmapV2DataLayer {
	 
    /**
     * The field is final and set only in the constructor, so an instance's type never changes; a
     * null type is stored as given.
     */
    @InlineStringConstant
    final private String m_type;
    
    public TiledmapV2DataLayerImpl(String _type) {        
        m_type = _type;
    }
    
    public String getType() {
        return m_type;
    }
    
    /**
     * No setter reads its argument, so calls can come in any order and any number of times without
     * effect.
     */
    public void setData(Object _data) {
        
    }
    
    public void setMapData(JSONArray _mapData) {
        
    }
          
    public void setTypeData(String _type, TiledmapV2TypeData _data) {
        
    }
    
    public void setFeatureAccessors(ArrayEx<Object> _accessors) {
        
    }    
    
    public void setValueAccessor(Object _accessor) {
        
    }

    public void minimumValue(double minimumValue) {
        // empty
    }

    public void maximumValue(double minimumValue) {
        // empty
    }    

}
