package com.ibm.rave.library.framework;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.BasicProjection;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.palette.Palette;

/**
 * interface to native mapping subcomponent
 */

@SuppressWarnings("nls")
public interface TiledmapNativeSubComponent
{

     /**
    * invoked by the map component configuration property defined in the default coordinate mapping of the tiledmap bundle. Default settings
    * are.
    * <ul>
    * <li>pannable / zoomable by user
    * <li>draws default 'system' map tiles
    * <li>
    * </ul>
    * 
    * @param host
    *        node where the map container will appear
    */
    void draw(Selector host);
    /**
     * Both draw and setup take the host node. bindHandlers takes its own selector.
     */
    void setup(Selector host);
    void accessToken(String token);
    void mapStyle(String style);
    void setMapData(Object data);
    void loadLayers();
    void fire(String string);
    void setGeoJson(JSONObject object);
    void setFeatureMeta(JSONObject object);
    /**
     * The setters from here to off return this subcomponent so calls can be chained. The others
     * return nothing.
     */
    TiledmapNativeSubComponent setPaletteDef(JSONObject object);
    TiledmapNativeSubComponent setPalette(Palette palette);
    TiledmapNativeSubComponent setNullColor(String color);
    TiledmapNativeSubComponent setPointTransparency(Number transparency);
    TiledmapNativeSubComponent setRegionTransparency(Number transparency);
    /**
     * off takes the same callback object given to on for that event name.
     */
    TiledmapNativeSubComponent on(String eventName,TiledMapEventCallback callback);
    TiledmapNativeSubComponent off(String eventName,TiledMapEventCallback callback);
    void bindHandlers(Selector oneHost);
    /**
     * highlightAction accepts any array. The select calls take ArrayEx<Object> of items, and
     * deselectAllAction takes none.
     */
    void highlightAction(ArrayEx<?> actions);
    void deselectAllAction();
    void selectAction(ArrayEx<Object> items);
    void deselectAction(ArrayEx<Object> items);
    void clearMapsCache();
    void updateMapLayout();
    void setDefaultPointSize(double pointSize);
    BasicProjection getProjection();
    ArrayEx<Double> getCenter();
    ArrayEx<Double> getBounds();
    void setMaxBounds(double[][] maxBounds);
    void setContainerRect(RectStruct containerRect);
    /**
     * Functional interface for tiled map mouse and select events
     */
    @FunctionClass(value = "onEvent")
    public interface TiledMapEventCallback {
      public void onEvent(final OMap<String,Object> eventData);
    }
}
