package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.selector.Selector;

/**
 * interface to native tileMap_V2 subcomponent
 */
public interface TiledmapV2NativeSubComponent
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
    * @param selector
    *        node where the map container will appear
    */
    void draw(Selector selector);
    /**
     * setup also receives a lookup from a message key to its text.
     */
    void setup(Selector selector,SingleValueFunction<String, String> getMessage);
    void accessToken(String token);
    void mapStyle(String style);
    void loadLayers();
    void fire(String eventName);
    TiledmapV2NativeSubComponent on(String eventName,TiledMapEventCallback callback);
    TiledmapV2NativeSubComponent off(String eventName,TiledMapEventCallback callback);
    /**
     * Both flags apply to this one call: redraw, and fitting the view to the new data.
     */
    void setDataLayers(ArrayEx<TiledmapV2DataLayer> dataLayers, boolean redraw, boolean fitToData);
    void bindHandlers(Selector viewRoot);
    void highlightAction(ArrayEx<?> layers);
    void selectAction(ArrayEx<Object> items);
    void deselectAction(ArrayEx<Object> items);
    void deselectAllAction();
    void clearMapsCache();
    void updateMapLayout();
    void setMaxBounds(double[][] maxBounds);
    void setContainerRect(RectStruct containerRect);
    /**
     * Takes a boxed Integer, so null can be passed.
     */
    void setMaxZoom(Integer zoom);
    void setMapLocale(String locale);
    void setMaxPointSize(double maxPointSize);
    void setAutoZoom(boolean autoZoom);
    void dispose();
    /**
     * Same signatures as TiledmapV2Locator's hit tests.
     */
    ArrayEx getItemsAtPoint(Point point);
    ArrayEx getItemsInRect(Point[] points);
    
    /**
     * Functional interface for tiled map events
     */
    @FunctionClass(value = "onEvent")
    public interface TiledMapEventCallback {
      public void onEvent(final OMap<String,Object> eventData);
    }
}
