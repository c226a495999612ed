/*
 * Implements TiledmapNativeSubComponent with every interface method doing nothing. Void methods
 * return at once and keep no state. The builder-style setters return this, so chained
 * configuration calls keep working. on, off, getProjection, getCenter and getBounds return null.
 * Because no setter stores anything, a later getter never reflects an earlier call, and draw and
 * setup add nothing to the selector they receive.
 */
package com.ibm.rave.bundles.nativeImpl.components;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.BasicProjection;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.TiledmapNativeSubComponent;
import com.ibm.rave.library.palette.Palette;

@SuppressWarnings("unused")
public class TiledmapNativeSubComponentImpl implements TiledmapNativeSubComponent {

	/**
	 * The class has no fields, so construction has nothing to initialise and all instances behave
	 * identically.
	 */
	public TiledmapNativeSubComponentImpl() {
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
	 * Perform styling and update.
	 */
	@Override
	public void setup( Selector root ) {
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

	@Override
	public void setMapData(Object data) {
		// empty
	}

	/**
	 * Accessors are accepted as plain Object and discarded. Returning this lets a call such as
	 * valueAccessor(a).featureIdAccessor(b) chain without a null check.
	 */
	public TiledmapNativeSubComponentImpl valueAccessor(Object accessor) {
		// empty
		return this;
	}

	public TiledmapNativeSubComponentImpl featureIdAccessor(Object accessor) {
		// empty
		return this;
	}
	
    public TiledmapNativeSubComponentImpl featureIdRefinementAccessor(Object _featureIdRefinementAccessor) {
	    // empty
	    return this;
	}
	
    public TiledmapNativeSubComponentImpl pointIdAccessor(Object _pointIdAccessor) {
        // empty
        return this;
    }
	
	public TiledmapNativeSubComponentImpl pointIdRefinementAccessor(Object _pointIdRefinementAccessor) {
	    // empty
	    return this;
	}

	@Override
	public void loadLayers() {
		// empty
	}

	@Override
	public void fire(String string) {
		// empty
	}

	@Override
	public void setGeoJson(JSONObject obj) {
		// empty
	}

	@Override
	public void setFeatureMeta(JSONObject obj) {
		// empty
	}	

	/**
	 * Neither bound is kept, so minimumValue and maximumValue can be called in either order and
	 * with any values, including a minimum above the maximum.
	 */
	public TiledmapNativeSubComponentImpl minimumValue(double minimumValue) {
		// empty
		return this;
	}

	public TiledmapNativeSubComponentImpl maximumValue(double minimumValue) {
		// empty
		return this;
	}

	/**
	 * Unlike the setters, this returns null rather than this, so its result cannot be chained; the
	 * callback is neither stored nor ever invoked.
	 */
	@Override
	public TiledmapNativeSubComponent on(String eventName, TiledMapEventCallback callback) {
		// empty
		return null;
	}

	@Override
	public TiledmapNativeSubComponent off(String eventName, TiledMapEventCallback callback) {
		// empty
		return null;
	}

	/**
	 * This, getCenter and getBounds all return null, so code that uses their results has to handle
	 * null.
	 */
	@Override
	public BasicProjection getProjection() {
		// empty
		return null;
	}

	@Override
	public ArrayEx<Double> getCenter() {
		// empty
		return null;
	}

	@Override
	public ArrayEx<Double> getBounds() {
		// empty
		return null;
	}

	/**
	 * The bounds array is neither read nor kept, so null or an array of any shape is accepted.
	 */
	@Override
	public void setMaxBounds(double[][] lnglatBounds) {
	    // empty		
	}

	@Override
	public TiledmapNativeSubComponent setPaletteDef(JSONObject palette) {
		// empty
		return this;
	}

	@Override
	public TiledmapNativeSubComponent setPalette(Palette palette) {
		// empty
		return this;
	}

	@Override
	public TiledmapNativeSubComponent setNullColor(String color) {
		// empty
		return this;
	}

	@Override
	public TiledmapNativeSubComponent setPointTransparency(Number transparency) {
		// empty
		return this;
	}

	@Override
	public TiledmapNativeSubComponent setRegionTransparency(Number transparency) {
		// empty
		return this;
	}

	@Override
	public void setContainerRect(RectStruct rect) {
		// empty		
	}

	@Override
	public void bindHandlers(Selector context) {
		// empty		
	}

	/**
	 * The selection and highlight actions change nothing, so selectAction followed by
	 * deselectAllAction leaves no trace.
	 */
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

    public TiledmapNativeSubComponentImpl pointColorAccessor(Object _pointColorAccessor) {
        // empty
        return this;
    }

    public TiledmapNativeSubComponentImpl pointSizeAccessor(Object _pointSizeAccessor) {
        // empty
        return this;
    }

    /**
     * The declared return type here is the interface, while the accessor setters above return the
     * concrete class; both kinds return this.
     */
    public TiledmapNativeSubComponent setPointPalette(Palette _pointPalette) {
        // empty
        return this;
    }

    public TiledmapNativeSubComponent setPointSizeScale(LinearScale _pointSizeScale) {
        // empty
        return this;
    }
    
    @Override
    public void  updateMapLayout() {

    }
    
    @Override
    public void setDefaultPointSize(double size) {
    }
}
