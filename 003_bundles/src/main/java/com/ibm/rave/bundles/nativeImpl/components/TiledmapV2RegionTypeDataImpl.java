/*
 * Region counterpart of the point type data: it implements TiledmapV2TypeData with every setter a
 * no-op. Palette, value accessor, value bounds and custom polygon settings are dropped, so
 * instances hold no state.
 */
package com.ibm.rave.bundles.nativeImpl.components;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.library.framework.TiledmapV2TypeData;
import com.ibm.rave.library.palette.Palette;

public class TiledmapV2RegionTypeDataImpl implements TiledmapV2TypeData {
  
    @Override
    public void setPaletteDef(JSONObject _palette) {
        
    }

    @Override
    public void setPalette(Palette _palette) {
       
    }    

    @Override
    public void setNullColor(String _color) {
        
    }   
    
    @Override
    public void setTransparency(Number _transparency) {
        
    }
    
    @Override
    public void setHasGeoData(boolean _hasGeoData) {
        
    }
    
    public void setValueAccessor(Object _accessor) {
        
    }

	/**
	 * The bounds are discarded, so minimumValue and maximumValue need no particular order and no
	 * check that the minimum is below the maximum.
	 */
	public void minimumValue(double _minimumValue) {
		// empty
	}

	public void maximumValue(double _minimumValue) {
		// empty
	}
	
    public void setCustomPolygon(String _mapId, String _layerName, String _propertyName) {
    }
}
