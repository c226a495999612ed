/*
 * Implements TiledmapV2TypeData for points with every setter a no-op. Palette, colour,
 * transparency, accessor, size and polygon settings are accepted and discarded. As a result, an
 * instance carries no state and calls can be made in any order.
 */
package com.ibm.rave.bundles.nativeImpl.components;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.library.framework.TiledmapV2TypeData;
import com.ibm.rave.library.palette.Palette;

public class TiledmapV2PointTypeDataImpl implements TiledmapV2TypeData {
  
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

    /**
     * The accessor list is not read, so null or an empty list has the same effect as any other
     * value.
     */
    public void setFeatureAccessors(ArrayEx<Object> _accessor) {
        
    }
    
	public void setPointColorAccessor(Object _pointColorAccessor) {
		// empty
	}

	public void setPointSizeAccessor(Object _pointSizeAccessor) {
		// empty
	}

	public void setPointSizeScale(LinearScale _pointSizeScale) {
		// empty
	}
	
	/**
	 * Neither size is kept, so a later setStaticZeroValuePointSize cannot conflict with this
	 * value; a null Double is accepted because it is never unboxed.
	 */
	public void setDefaultPointSize(double size) {
		// empty
	}
	
    public void setStaticZeroValuePointSize(Double size) {
        // empty
    }

    public void setCustomPolygon(String _mapId, String _layerName, String _propertyName) {
        
    }
}
