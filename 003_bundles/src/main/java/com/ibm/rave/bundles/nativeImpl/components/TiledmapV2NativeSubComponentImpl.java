/*
 * Implements TiledmapV2NativeSubComponent with every method a no-op. Setup, layer, zoom and layout
 * calls keep no state. on, off, the two item queries and getBoundingBox return null. Because
 * setBoundingBox stores nothing, getBoundingBox returns null even right after a box has been set.
 */
package com.ibm.rave.bundles.nativeImpl.components;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.TiledmapV2DataLayer;
import com.ibm.rave.library.framework.TiledmapV2NativeSubComponent;

public class TiledmapV2NativeSubComponentImpl implements TiledmapV2NativeSubComponent {

	public TiledmapV2NativeSubComponentImpl() {
		super();
	}	

	/**
	 * Add  elements to the DOM 
	 */
	@Override
	public void draw( Selector g ) {		
		// empty
	}

    /**
     * Neither the root selector nor the string function passed as _nls is called or kept.
     */
    @Override
    public void setup(Selector root, SingleValueFunction<String, String> _nls) {      
        // empty
    }
	
	@Override
	public void accessToken(String accessToken) {
		// empty
	}

	@Override
	public void mapStyle(String styleLocation) {
		// empty		
	}

    /**
     * The layers list and both flags are ignored, so a following loadLayers has the same (empty)
     * effect whatever flags were passed.
     */
    @Override
    public void setDataLayers(ArrayEx<TiledmapV2DataLayer> layers,boolean _updateData, boolean _combinedLayers) {
		// empty
    }
	
    @Override
	public void loadLayers() {
		// empty
	}

	@Override
	public void fire(String string) {
		// empty
	}

	/**
	 * Returns null rather than this, so the result cannot be chained; the callback is never
	 * stored.
	 */
	@Override
	public TiledmapV2NativeSubComponent on(String eventName, TiledMapEventCallback callback) {
		// empty
		return null;
	}

	@Override
	public TiledmapV2NativeSubComponent off(String eventName, TiledMapEventCallback callback) {
		// empty
		return null;
	}

	@Override
	public void setMaxBounds(double[][] lnglatBounds) {
	    // empty		
	}

	@Override
	public void setContainerRect(RectStruct rect) {
		// empty		
	}

	
    @Override
    public void setMaxZoom(Integer _maxZoom) {
        // empty
        
    }
    
    @Override
    public void setMapLocale(String _mapLocale) {
        // empty
        
    }

    @Override
    public void setMaxPointSize(double _padding) {
        // empty
        
    }

    @Override
    public void setAutoZoom(boolean _autoZoom) {
        // empty
        
    }

    @Override
    public void dispose() {
        // empty
        
    }
	
	@Override
	public void bindHandlers(Selector context) {
		// empty		
	}

	@Override
	public void highlightAction(ArrayEx object) {
		// empty		
	}

	@Override
	public void deselectAllAction() {
		// empty		
	}

	@Override
	public void selectAction(ArrayEx object) {
		// empty		
	}

	@Override
	public void deselectAction(ArrayEx arrayEx) {
		// empty		
	}

	@Override
	public void clearMapsCache() {
		// empty		
	}

    @Override
    public void  updateMapLayout() {

    }

    /**
     * The hit tests return null rather than an empty ArrayEx, so callers that iterate the result
     * must check for null first.
     */
    @Override
    public ArrayEx getItemsAtPoint(Point _point) {
        // empty
        return null;
    }

    @Override
    public ArrayEx getItemsInRect(Point[] _points) {
        // empty
        return null;
    }
    
    /**
     * setBoundingBox stores nothing, so this returns null whatever box was set.
     */
    public Point[] getBoundingBox() {
        // empty
        return null;
    }
    
    public void setBoundingBox(Point[] _bbox) {
        // empty
        
    }
}
