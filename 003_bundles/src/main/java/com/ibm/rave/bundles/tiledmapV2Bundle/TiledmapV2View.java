/*
 * Renders a tiled map chart. It turns the data model into data layers for a native map
 * sub-component and keeps five legends in step with them. setup forwards the highlight, select,
 * locate and zoom actions to that component and builds tables that translate normalized slot and
 * property names into the real names of either the tabular or the multiTable data model. draw
 * reads the properties and builds the region, point and latlong layers through
 * _setupRegionDataLayer and _setupPointDataLayer, then lays out the legends. It then either
 * creates the component or updates it. Until the component fires style.load, updates are cached in
 * a DelayedInit and applied inside that event. Handlers registered through on are cached and
 * replayed onto each newly created component.
 */
package com.ibm.rave.bundles.tiledmapV2Bundle;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapV2DataLayerImpl;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapV2NativeSubComponentImpl;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapV2PointTypeDataImpl;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapV2RegionTypeDataImpl;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.internal.ActionImpl;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.TiledmapV2DataLayer;
import com.ibm.rave.library.framework.TiledmapV2Locator;
import com.ibm.rave.library.framework.TiledmapV2NativeSubComponent;
import com.ibm.rave.library.framework.TiledmapV2State;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.palette.Palette;

import java.util.ArrayList;
import java.util.List;

/**
 * This bundle renders a (Mapbox-based) map.
 * 
 */
public class TiledmapV2View extends BundleView {
	/**
	 * Core data sets
	 */
	private static final @InlineStringConstant String DATASET_DATA = "data";
	/**
	 * Names of the three optional data sets read in multiTable mode. DATASET_DATA is the single
	 * data set of tabular (combined) mode and is also used as the id of that mode's one data
	 * layer.
	 */
	private static final @InlineStringConstant String DATASET_DATA_REGION = "data.region";
	private static final @InlineStringConstant String DATASET_DATA_POINT = "data.point";
	private static final @InlineStringConstant String DATASET_DATA_LATLONG = "data.latlong";

	/**
	 * Properties
	 */
	private static final @InlineStringConstant String TILEDMAP_TOKEN = "tiledmap.token";
	/**
	 * draw reads the style, geoJson, maxZoom, locale and autoZoom properties directly rather than
	 * through the mapping tables. An empty locale falls back to the context locale, and a missing
	 * or empty token makes draw return before anything is built.
	 */
	private static final @InlineStringConstant String TILEDMAP_STYLE = "tiledmap.style";
	private static final @InlineStringConstant String TILEDMAP_GEOJSON = "tiledmap.geoJson";
	private static final @InlineStringConstant String TILEDMAP_MAXZOOM = "tiledmap.maxZoom";
	private static final @InlineStringConstant String TILEDMAP_MAPLOCALE = "tiledmap.mapLocale";
	private static final @InlineStringConstant String TILEDMAP_AUTOZOOM = "tiledmap.autoZoom";
	
	/**
	 * Real data slot names. The three feature levels and pointSize/pointColor are shared by the
	 * tabular and point data sets. value (tabular) and fill (region) both act as the region fill
	 * slot through the mapping tables. latitude, longitude and label are read only from the
	 * latlong data set.
	 */
	private static final @InlineStringConstant String DATASLOT_FEATURE_LVL1 = "featureLvl1";
	private static final @InlineStringConstant String DATASLOT_FEATURE_LVL2 = "featureLvl2";
	private static final @InlineStringConstant String DATASLOT_FEATURE_LVL3 = "featureLvl3";
	private static final @InlineStringConstant String DATASLOT_LATITUDE = "latitude";
	private static final @InlineStringConstant String DATASLOT_LONGITUDE = "longitude";
	private static final @InlineStringConstant String DATASLOT_LABEL = "label";
	private static final @InlineStringConstant String DATASLOT_VALUE = "value";
	private static final @InlineStringConstant String DATASLOT_FILL = "fill";
	private static final @InlineStringConstant String DATASLOT_POINTSIZE = "pointSize";
	private static final @InlineStringConstant String DATASLOT_POINTCOLOR = "pointColor";
	private static final @InlineStringConstant String DATASLOT_LATLONG_POINTSIZE = "latlongSize";
	private static final @InlineStringConstant String DATASLOT_LATLONG_POINTCOLOR = "latlongColor";

	/**
	 * Reached only through _combinedLayerMapping, so in tabular mode point sizing and both
	 * transparencies use these shared keys instead of the point.* and region.* ones.
	 */
	private static final @InlineStringConstant String PROP_MINSIZE = "minPointSize";
	private static final @InlineStringConstant String PROP_MAXSIZE = "maxPointSize";
	private static final @InlineStringConstant String PROP_STATICZEROVALUEPOINTSIZE = "staticZeroValuePointSize";
	private static final @InlineStringConstant String PROP_FILLTRANS = "color.fillTransparency";
	private static final @InlineStringConstant String PROP_POINTTRANS = "color.pointTransparency";
	private static final @InlineStringConstant String PROP_REGION_PALETTE = "region.palette";
	private static final @InlineStringConstant String PROP_REGION_TRANSPARENCY = "region.transparency";
	private static final @InlineStringConstant String PROP_REGION_MAPDATA = "region.mapData";
	private static final @InlineStringConstant String PROP_REGION_CUSTOM_MAPID = "region.custom.mapId";
	private static final @InlineStringConstant String PROP_REGION_CUSTOM_LAYERNAME = "region.custom.layerName";
	private static final @InlineStringConstant String PROP_REGION_CUSTOM_PROPERTYNAME = "region.custom.propertyName";

	/**
	 * Point-layer properties used in multiTable mode. draw also reads point.maxSize directly, in
	 * every mode, for the map's maximum point size.
	 */
	private static final @InlineStringConstant String PROP_POINT_PALETTE = "point.palette";
	private static final @InlineStringConstant String PROP_POINT_TRANSPARENCY = "point.transparency";
	private static final @InlineStringConstant String PROP_POINT_MAPDATA = "point.mapData";
	private static final @InlineStringConstant String PROP_POINT_MINSIZE = "point.minSize";
	private static final @InlineStringConstant String PROP_POINT_MAXSIZE = "point.maxSize";
	private static final @InlineStringConstant String PROP_POINT_DEFAULTSIZE = "point.defaultSize";
	private static final @InlineStringConstant String PROP_POINT_STATICZEROVALUESIZE = "point.staticZeroValueSize";
	private static final @InlineStringConstant String PROP_POINT_CUSTOM_MAPID = "point.custom.mapId";
	private static final @InlineStringConstant String PROP_POINT_CUSTOM_LAYERNAME = "point.custom.layerName";
	private static final @InlineStringConstant String PROP_POINT_CUSTOM_PROPERTYNAME = "point.custom.propertyName";

	/**
	 * The legend selectors match the classes of groups declared in getGroupStructure; for example
	 * "g.legend.size" selects the group declared as "g.legend size".
	 */
	private static final @InlineStringConstant String PROP_POINT_LEGEND_SIZE_TITLE = "legend.pointsize.title";
	private static final @InlineStringConstant String PROP_POINT_LEGEND_COLOR_TITLE = "legend.pointcolor.title";
	private static final @InlineStringConstant String SELECTOR_POINTSIZE_LEGEND = "g.legend.size";
	private static final @InlineStringConstant String SELECTOR_POINTCOLOR_LEGEND = "g.legend.point";

	/**
	 * Latlong counterparts of the point properties, reached through _latlongLayerMapping so that
	 * _setupPointDataLayer can serve latlong layers unchanged.
	 */
	private static final @InlineStringConstant String PROP_LATLONG_PALETTE = "latlong.palette";
	private static final @InlineStringConstant String PROP_LATLONG_TRANSPARENCY = "latlong.transparency";
	private static final @InlineStringConstant String PROP_LATLONG_MINSIZE = "latlong.minSize";
	private static final @InlineStringConstant String PROP_LATLONG_MAXSIZE = "latlong.maxSize";
	private static final @InlineStringConstant String PROP_LATLONG_DEFAULTSIZE = "latlong.defaultSize";
	private static final @InlineStringConstant String PROP_LATLONG_STATICZEROVALUESIZE = "latlong.staticZeroValueSize";

	private static final @InlineStringConstant String PROP_LATLONG_LEGEND_SIZE_TITLE = "legend.latlong.pointsize.title";
	private static final @InlineStringConstant String PROP_LATLONG_LEGEND_COLOR_TITLE = "legend.latlong.pointcolor.title";
	private static final @InlineStringConstant String SELECTOR_LATLONG_POINTSIZE_LEGEND = "g.legend.latlongSize";
	private static final @InlineStringConstant String SELECTOR_LATLONG_POINTCOLOR_LEGEND = "g.legend.latlongPoint";
	
	/**
	 * Selectors
	 */
	private static final @InlineStringConstant String ELEMENT_SHAPE_SELECTOR = ".element-shape";

    /**
     * Normalized data slot names (maps to custom names in the actual data sets)
     */
	private static final @InlineStringConstant String NORM_DATASLOT_FEATURE_LVL1 = "featureLvl1";
	/**
	 * Keys of the mapping tables built in setup. The layer set-up methods look up real slot and
	 * property names only through these keys, so one method serves every data model. For example,
	 * NORM_DATASLOT_FILL resolves to slot "value" in tabular mode and to slot "fill" for a
	 * multiTable region layer.
	 */
	private static final @InlineStringConstant String NORM_DATASLOT_FEATURE_LVL2 = "featureLvl2";
	private static final @InlineStringConstant String NORM_DATASLOT_FEATURE_LVL3 = "featureLvl3";
	private static final @InlineStringConstant String NORM_DATASLOT_FILL = "fill";
	private static final @InlineStringConstant String NORM_DATASLOT_POINTSIZE = "pointSize";
	private static final @InlineStringConstant String NORM_DATASLOT_POINTCOLOR = "pointColor";
    
    /**
     * Normalized property names (maps to custom names in the actual data sets)
     */
	private static final @InlineStringConstant String NORM_PROP_REGION_PALETTE = "region.palette";
	/**
	 * The alt palette key names the layer-specific palette property. The set-up methods use its
	 * value unless that value equals the property's default, in which case they fall back to the
	 * plain palette key. In tabular mode the alt key maps to region.palette and the plain key to
	 * color.palette. In multiTable mode both keys map to the same property.
	 */
	private static final @InlineStringConstant String NORM_PROP_REGION_ALT_PALETTE = "region.alt.palette";
	private static final @InlineStringConstant String NORM_PROP_REGION_TRANSPARENCY = "region.transparency";
	private static final @InlineStringConstant String NORM_PROP_REGION_MAPDATA = "region.mapData";
	private static final @InlineStringConstant String NORM_PROP_REGION_CUSTOM_MAPID = "region.custom.mapId";
	private static final @InlineStringConstant String NORM_PROP_REGION_CUSTOM_LAYERNAME = "region.custom.layerName";
	private static final @InlineStringConstant String NORM_PROP_REGION_CUSTOM_PROPERTYNAME = "region.custom.propertyName";
	private static final @InlineStringConstant String NORM_PROP_POINT_PALETTE = "point.palette";
	private static final @InlineStringConstant String NORM_PROP_POINT_ALT_PALETTE = "point.alt.palette";
	private static final @InlineStringConstant String NORM_PROP_POINT_TRANSPARENCY = "point.transparency";
	private static final @InlineStringConstant String NORM_PROP_POINT_MAPDATA = "point.mapData";
	private static final @InlineStringConstant String NORM_PROP_POINT_MINSIZE = "point.minSize";
	private static final @InlineStringConstant String NORM_PROP_POINT_MAXSIZE = "point.maxSize";
	private static final @InlineStringConstant String NORM_PROP_POINT_DEFAULTSIZE = "point.defaultSize";
	private static final @InlineStringConstant String NORM_PROP_POINT_STATICZEROVALUESIZE = "point.staticZeroValueSize";
	private static final @InlineStringConstant String NORM_PROP_POINT_CUSTOM_MAPID = "point.custom.mapId";
	private static final @InlineStringConstant String NORM_PROP_POINT_CUSTOM_LAYERNAME = "point.custom.layerName";
	private static final @InlineStringConstant String NORM_PROP_POINT_CUSTOM_PROPERTYNAME = "point.custom.propertyName";
	private static final @InlineStringConstant String NORM_PROP_LEGEND_SIZE_TITLE = "legend.pointsize.title";
	private static final @InlineStringConstant String NORM_PROP_LEGEND_COLOR_TITLE = "legend.pointcolor.title";
    
    /**
     * Normalized legend property names (maps to custom names in the actual data sets)
     */
	private static final @InlineStringConstant String NORM_LEGEND_POINTSIZE = "pointSize";
	/**
	 * The legend keys resolve through the legend maps to LEGEND_* indices, and the selector keys
	 * resolve through the layer maps to CSS selectors of the legend groups.
	 */
	private static final @InlineStringConstant String NORM_LEGEND_POINTCOLOR = "pointColor";
	private static final @InlineStringConstant String NORM_SELECTOR_POINTSIZE_LEGEND = "sizeLegend";
	private static final @InlineStringConstant String NORM_SELECTOR_POINTCOLOR_LEGEND = "colorLegend";
	
	/**
	 * We support three types of data layers: region, point and latlong
	 */
	private static final @InlineStringConstant String TYPE_REGION = "region";
	/**
	 * Keys passed to setTypeData. Latlong layers are built by _setupPointDataLayer, so they are
	 * also registered under TYPE_POINT. In tabular mode a single layer can carry both type
	 * entries.
	 */
	private static final @InlineStringConstant String TYPE_POINT = "point";
	
	/**
	 * Helper class caching the event names and callbacks
	 */
	private class EventHandler {
		/**
		 * Pairs an event name with its callback, so that draw can attach the handler to a map
		 * component created after on was called.
		 */
		public final String eventName;
		
		public final Controller.BundleEventCallback callback;
		
		public EventHandler(final String _eventName, final Controller.BundleEventCallback _callback) {
			eventName = _eventName;
			callback = _callback;
		}
	}
	
	/**
	 * Helper class caching the properties for delayed init
	 */
	private class DelayedInit {
		/**
		 * Each draw that runs before style.load overwrites these values, so the last draw wins. A
		 * null reference field means no change and is skipped when the cache is applied.
		 * dataLayers and the three booleans are applied unconditionally.
		 */
		public RectStruct chartRect;	
		
		public ArrayEx<TiledmapV2DataLayer> dataLayers;
		
		public boolean resetData;
		
		public boolean combinedLayers;
		
		public Integer maxZoom;
		
		public String mapLocale;
		
		public String mapStyle;
		
		public Double maxPointSize;
		
		public boolean autoZoom;
		
		/**
		 * resetData, combinedLayers and autoZoom start as false, the Java default for booleans.
		 */
		public DelayedInit() {
			chartRect = null;
			dataLayers = null;
			maxZoom = null;
			mapLocale = null;
			mapStyle = null;
			maxPointSize = null;
		}
		
		public void setChartRect(final RectStruct _chartRect) {
			chartRect = _chartRect;
		}
		
		public void setDataLayers(final ArrayEx<TiledmapV2DataLayer> _dataLayers, final boolean _resetData, final boolean _combinedLayers) {
			dataLayers = _dataLayers;
			resetData = _resetData;
			combinedLayers = _combinedLayers;
		}
		
		public void setMaxZoom(final Integer _maxZoom) {
			maxZoom = _maxZoom;
		}
		
		public void setMapLocale(final String _mapLocale) {
			mapLocale = _mapLocale;
		}
		
		public void setMapStyle(final String _mapStyle) {
			mapStyle = _mapStyle;
		}
		
		public void setMaxPointSize(final Double _size) {
			maxPointSize = _size;
		}
		
		public void setAutoZoom(final boolean _autoZoom) {
			autoZoom = _autoZoom;
		}
	}
	
	/**
	 * Helper class which caches the TiledMapEventCallback and forwards the onEvent calls to the actual callback
	 */
	private class EventCallback implements TiledmapV2NativeSubComponent.TiledMapEventCallback {
		/**
		 * Wraps a bundle callback in the component's callback type; draw uses it when it replays
		 * cached handlers onto a new component.
		 */
		private final Controller.BundleEventCallback callback;
		
		public EventCallback(final Controller.BundleEventCallback _callback) {
			callback = _callback;
		}

		public void onEvent(OMap<String, Object> _e) {
			callback.onEvent(_e);
		}
	}
	
	/**
	 * Helper class which captures Geo Data Access
	 */
	private class GeoData {
		/**
		 * Produced for each datum by GeoDataAccessor. When the coordinates fail validation they
		 * are stored as 0/0 with invalidLatLong set, so consumers must check the flag rather than
		 * the numbers.
		 */
		public String caption;
		
		public double latitude;
		
		public double longitude;
		
		public String featureId;
		
		public boolean invalidLatLong;
		
		/**
		 * Create a new Geo data entry
		 * @param _caption Caption
		 * @param _latitude Latitude
		 * @param _longitude Longitude
		 * @param _featureId Feature id (either null or some location id we can use)
		 */
		public GeoData(final String _caption, final Double _latitude, final Double _longitude, final String _featureId) {
			caption = _caption;
			
			// Valid input keeps its latitude as given, and its longitude is wrapped into [-180,
			// 180].
			if (isValidLatLong(_latitude, _longitude)) {
				latitude = _latitude;
				longitude = normalizeLongitude(_longitude);
				
				invalidLatLong = false;
			} else {
				latitude = 0;
				longitude = 0;
				
				invalidLatLong = true;
			}
			
			featureId = _featureId;
		}
		
		/**
		 * Latitude must be non-null and strictly between -90 and 90, so exactly 90 or -90 is
		 * rejected. Longitude only has to be non-null, because normalizeLongitude handles its
		 * range afterwards.
		 */
		private boolean isValidLatLong(final Double _latitude, final Double _longitude) {
			if (_latitude == null || _latitude >= 90 || _latitude <= -90) {
				return false;
			}
			
			if (_longitude == null) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Make sure we are within [-180;180] by shifting the longitude in steps of 360 degrees
		 * @param _longitude Longitude to normalize
		 * @return Normalized longitude
		 */
		private double normalizeLongitude(final Double _longitude) {
			double longitude = _longitude;
			// The sign of the input fixes the step direction. For example, 190 steps by -360 once
			// to give -170, and -540 steps by +360 to give -180 and then stops, because -180 lies
			// inside the range. Inputs of exactly -180 or 180 are returned unchanged.
			double correction = (longitude < 0) ? 360 : -360;
			
			while (longitude < -180 || longitude > 180) {
				longitude += correction;
			}
			
			return longitude;
		}
	}
	
	/**
	 * Helper class which creates the geo data access methods
	 */
	private class GeoDataAccessor {
		/**
		 * Any of the four accessors may be null; getAccessor substitutes a default for each
		 * missing one instead of calling it.
		 */
		private SingleValueFunction<Object, Object> captionAccessor;
		
		private SingleValueFunction<Object, Object> latitudeAccessor;
		
		private SingleValueFunction<Object, Object> longitudeAccessor;
		
		private SingleValueFunction<Object, Object> featureIdAccessor;
		
		/**
		 * Create a new instance
		 * @param _caption Caption accessor function, can be null
		 * @param _latitude Latitude accessor function, can be null
		 * @param _longitude Longitude accessor function, can be null
		 * @param _featureId Feature id accessor function, can be null
		 */
		public GeoDataAccessor(final SingleValueFunction<Object, Object> _caption, final SingleValueFunction<Object, Object> _latitude, 
							   final SingleValueFunction<Object, Object> _longitude, final SingleValueFunction<Object, Object> _featureId) {
			captionAccessor = _caption;
			latitudeAccessor = _latitude;
			longitudeAccessor = _longitude;
			featureIdAccessor = _featureId;
		}
		
		/**
		 * Get an accessor for this accessor
		 * @return Accessor function
		 */
		public SingleValueFunction<Object, Object> getAccessor() {
			// Each call of the returned function reads the datum through the four accessors and
			// builds a new GeoData. A missing caption or feature-id accessor gives null. A missing
			// latitude or longitude accessor gives 0.0, which passes isValidLatLong, so the
			// feature-id-only accessors built in draw produce GeoData at 0/0 with invalidLatLong
			// false.
			final GeoDataAccessor self = this;
			
			return new SingleValueFunction<Object, Object>() {
				public Object getValue(Object _data) {
					return new GeoData(self.captionAccessor != null ? (String)self.captionAccessor.getValue(_data) : null, 
							           self.latitudeAccessor != null ? ((Double)self.latitudeAccessor.getValue(_data)).doubleValue() : 0.0, 
							           self.longitudeAccessor != null ? ((Double)self.longitudeAccessor.getValue(_data)).doubleValue() : 0.0,
							           self.featureIdAccessor != null ? (String)self.featureIdAccessor.getValue(_data) : null);
				}
			};
		}
	}
	
	/**
	 * Base map bounds
	 */
	private static final double[][] BASE_BOUNDS = new double[][] { new double[] { -180, -85.05112 }, new double[] { 180, 85.05112 } };
	
	/**
	 * The legend indices passed to _legends. The five values match the five legend groups in
	 * getGroupStructure and the count returned by getLegendCount. The legend maps pick 0/1 for
	 * point layers and 2/3 for latlong layers.
	 */
	private static final int LEGEND_POINTSIZE = 0;
	private static final int LEGEND_POINTCOLOR = 1;
	private static final int LEGEND_LATLONG_POINTSIZE = 2;
	private static final int LEGEND_LATLONG_POINTCOLOR = 3;
	private static final int LEGEND_REGIONCOLOR = 4;
	
	/**
	 * The actual map component
	 */
	private TiledmapV2NativeSubComponentImpl _mapComponent;
	
	/**
	 * Did the map component already fire its initial style.load event (until then, changes are cached in
	 * _delayedInit; afterwards all changes are executed immediately)
	 */
	private boolean _mapInitialized;
	
	/**
	 * Callback used in order to detect when the map is initialized
	 */
	private TiledmapV2NativeSubComponent.TiledMapEventCallback _mapInitializedCallback;
	
	/**
	 * Cached map properties (there's custom handling depending on those properties)
	 */
	private Integer _maxZoom;
	/**
	 * These hold the values from the previous draw. draw compares the new locale, style and zoom
	 * against them before it overwrites them at its end, so a change is pushed to the component
	 * only when the value differs.
	 */
	private String _mapLocale;
	private String _mapStyle;
	
	/**
	 * Keep a cache of all the registered event handlers
	 */
	private ArrayEx<EventHandler> _registeredEventHandlers;
	
	/**
	 * Keep a cache of the last chart dimensions
	 */
	private RectStruct _lastChartRect;

	/** 
	 * Combined layer mapping
	 */
	private OMap<String, String> _combinedLayerMapping;
	
	/**
	 * Region layer mapping
	 */
	private OMap<String, String> _regionLayerMapping;
	
	/**
	 * Point layer mapping
	 */
	private OMap<String, String> _pointLayerMapping;
	
	/**
	 * Latitude/Longitude layer mapping
	 */
	private OMap<String, String> _latlongLayerMapping;
	
	/**
	 * Combined layer legend binding
	 */
	private OMap<String, Integer> _combinedLegendMapping;
	
	/**
	 * Point layer legend binding
	 */
	private OMap<String, Integer> _pointLegendMapping;
	
	/**
	 * Latitude/Longitude layer legend binding
	 */
	private OMap<String, Integer> _latlongLegendMapping;
	
	/**
	 * Helper class to cache different properties for delayed init
	 */
	private DelayedInit _delayedInit;
	
	/**
	 * The view depends on setup running before draw to create the mapping tables and the handler
	 * cache; on also uses that cache.
	 */
	protected TiledmapV2View(final BundleContext _context) {
		super(_context);
	}
    
    /**
     * The actions registered here look up _mapComponent each time they are called. Before a draw
     * with a non-empty token has created the component, they do nothing or return empty results.
     */
    @Override
	public void setup() {
        super.setup();
        
        final TiledmapV2View self = this;
        
        // The actions are forwarded to the map component
        ActionImpl action = (ActionImpl)context.actions.action("highlight");
        // args[0] is cast to an ArrayEx of the items to highlight. select and deselect use the
        // same argument shape, while deselectAll takes no arguments.
        action.setOperation(new ActionOperation() {
			public void call(Object... args) {
				if (self._mapComponent != null) {
					self._mapComponent.highlightAction((ArrayEx<Object>)args[0]);
				}
			}
		});
        
        action = (ActionImpl)context.actions.action("select");
        action.setOperation(new ActionOperation() {
			public void call(Object... args) {
				if (self._mapComponent != null) {
					self._mapComponent.selectAction((ArrayEx<Object>)args[0]);
				}
			}
		});

        action = (ActionImpl)context.actions.action("deselect");
        action.setOperation(new ActionOperation() {
			public void call(Object... args) {
				if (self._mapComponent != null) {
					self._mapComponent.deselectAction((ArrayEx<Object>)args[0]);
				}
			}
		});

        action = (ActionImpl)context.actions.action("deselectAll");
        action.setOperation(new ActionOperation() {
			public void call(Object... args) {
				if (self._mapComponent != null) {
					self._mapComponent.deselectAllAction();
				}
			}
		});
        
        // We need to be able to locate items (control)
        action = (ActionImpl)context.actions.action("locate");
        action.setOperation(new ActionOperation() {
        	// Callers obtain the locator with the id "locator", and any other id gives null. The
        	// locator looks up the component on each query, so one obtained early starts returning
        	// items after the first draw; until then it returns a new empty ArrayEx.
        	public TiledmapV2Locator get(String _id) {
        		if (_id.equals("locator")) {
        			return new TiledmapV2Locator() {
        				public ArrayEx getItemsAtPoint(final Point _point) {
        					if (self._mapComponent != null) {
        						return self._mapComponent.getItemsAtPoint(_point);
        					} else {
        						return new ArrayEx<Object>();
        					}
        				}
        				
        				public ArrayEx getItemsInRect(Point[] _points) {
        					if (self._mapComponent != null) {
        						return self._mapComponent.getItemsInRect(_points);
        					} else {
        						return new ArrayEx<Object>();
        					}
        				}
        			};
        		} else {
        			return null;
        		}
        	}

			/**
			 * We don't use the call operation, but we have the override anyway
			 */
			@Override
			public void call(Object... args) {
			}
		});

        // We need to get/set the zoom, we provide a state interface
        action = (ActionImpl)context.actions.action("zoom");
        action.setOperation(new ActionOperation() {
        	// The state object is handed out for the id "state" only. getBoundingBox returns null
        	// and setBoundingBox is ignored while no component exists. Both look up the component
        	// on each call.
        	public TiledmapV2State get(String _id) {
        		if (_id.equals("state")) {
        			return new TiledmapV2State() {
						public Point[] getBoundingBox() {
							if (self._mapComponent != null) {
								return self._mapComponent.getBoundingBox();
							} else {
								return null;
							}
						}

						public void setBoundingBox(final Point[] _bbox) {
							if (self._mapComponent != null) {
								self._mapComponent.setBoundingBox(_bbox);
							}
						}
        			};
        		} else {
        			return null;
        		}
        	}

			/**
			 * We don't use the call operation, but we have the override anyway
			 */
			@Override
			public void call(Object... args) {
			}
		});
        
        // Setup mapping tables for the normalization of the data slot names/properties (depending on whether or not
        // we're dealing with combined/multi data definitions)
        
        _combinedLayerMapping = new OMap<String, String>();
        // Tabular mode reads every layer from one data set. Region fill comes from slot "value",
        // point sizes use minPointSize/maxPointSize, and transparencies use color.fillTransparency
        // and color.pointTransparency.
        _combinedLayerMapping.put(NORM_DATASLOT_FEATURE_LVL1, DATASLOT_FEATURE_LVL1);
        _combinedLayerMapping.put(NORM_DATASLOT_FEATURE_LVL2, DATASLOT_FEATURE_LVL2);
        _combinedLayerMapping.put(NORM_DATASLOT_FEATURE_LVL3, DATASLOT_FEATURE_LVL3);
        _combinedLayerMapping.put(NORM_DATASLOT_FILL, DATASLOT_VALUE);
        _combinedLayerMapping.put(NORM_DATASLOT_POINTSIZE, DATASLOT_POINTSIZE);
        _combinedLayerMapping.put(NORM_DATASLOT_POINTCOLOR, DATASLOT_POINTCOLOR);
        // Both palette keys resolve here to "color.palette". The alt keys resolve to
        // region.palette and point.palette, so a non-default layer palette wins. For example, if
        // region.palette is left at its default, the regions use color.palette.
        _combinedLayerMapping.put(NORM_PROP_REGION_PALETTE, "color.palette");
        _combinedLayerMapping.put(NORM_PROP_REGION_ALT_PALETTE, NORM_PROP_REGION_PALETTE);
        _combinedLayerMapping.put(NORM_PROP_REGION_TRANSPARENCY, PROP_FILLTRANS);
        _combinedLayerMapping.put(NORM_PROP_REGION_MAPDATA, PROP_REGION_MAPDATA);
        _combinedLayerMapping.put(NORM_PROP_REGION_CUSTOM_MAPID, PROP_REGION_CUSTOM_MAPID);
        _combinedLayerMapping.put(NORM_PROP_REGION_CUSTOM_LAYERNAME, PROP_REGION_CUSTOM_LAYERNAME);
        _combinedLayerMapping.put(NORM_PROP_REGION_CUSTOM_PROPERTYNAME, PROP_REGION_CUSTOM_PROPERTYNAME);
        _combinedLayerMapping.put(NORM_PROP_POINT_PALETTE, "color.palette");
        _combinedLayerMapping.put(NORM_PROP_POINT_ALT_PALETTE, NORM_PROP_POINT_PALETTE);
        _combinedLayerMapping.put(NORM_PROP_POINT_TRANSPARENCY, PROP_POINTTRANS);
        _combinedLayerMapping.put(NORM_PROP_POINT_MAPDATA, PROP_POINT_MAPDATA);
        _combinedLayerMapping.put(NORM_PROP_POINT_MINSIZE, PROP_MINSIZE);
        _combinedLayerMapping.put(NORM_PROP_POINT_MAXSIZE, PROP_MAXSIZE);
        _combinedLayerMapping.put(NORM_PROP_POINT_DEFAULTSIZE, PROP_POINT_DEFAULTSIZE);
        _combinedLayerMapping.put(NORM_PROP_POINT_STATICZEROVALUESIZE, PROP_STATICZEROVALUEPOINTSIZE);
        _combinedLayerMapping.put(NORM_PROP_POINT_CUSTOM_MAPID, PROP_POINT_CUSTOM_MAPID);
        _combinedLayerMapping.put(NORM_PROP_POINT_CUSTOM_LAYERNAME, PROP_POINT_CUSTOM_LAYERNAME);
        _combinedLayerMapping.put(NORM_PROP_POINT_CUSTOM_PROPERTYNAME, PROP_POINT_CUSTOM_PROPERTYNAME);
        _combinedLayerMapping.put(NORM_PROP_LEGEND_SIZE_TITLE, PROP_POINT_LEGEND_SIZE_TITLE);
        _combinedLayerMapping.put(NORM_PROP_LEGEND_COLOR_TITLE, PROP_POINT_LEGEND_COLOR_TITLE);
        _combinedLayerMapping.put(NORM_SELECTOR_POINTSIZE_LEGEND, SELECTOR_POINTSIZE_LEGEND);
        _combinedLayerMapping.put(NORM_SELECTOR_POINTCOLOR_LEGEND, SELECTOR_POINTCOLOR_LEGEND);
        
        // In tabular mode the point legends take indices 0 (size) and 1 (color), the same indices
        // the multiTable point layer uses.
        _combinedLegendMapping = new OMap<String, Integer>();
        _combinedLegendMapping.put(NORM_LEGEND_POINTSIZE, LEGEND_POINTSIZE);
        _combinedLegendMapping.put(NORM_LEGEND_POINTCOLOR, LEGEND_POINTCOLOR);
        
        _regionLayerMapping = new OMap<String, String>();
        // In multiTable mode the region layer reads its own region.* properties and its fill from
        // slot "fill". The plain and alt palette keys resolve to the same property, so the default
        // check in _setupRegionDataLayer changes nothing here.
        _regionLayerMapping.put(NORM_DATASLOT_FEATURE_LVL1, DATASLOT_FEATURE_LVL1);
        _regionLayerMapping.put(NORM_DATASLOT_FEATURE_LVL2, DATASLOT_FEATURE_LVL2);
        _regionLayerMapping.put(NORM_DATASLOT_FEATURE_LVL3, DATASLOT_FEATURE_LVL3);
        _regionLayerMapping.put(NORM_DATASLOT_FILL, DATASLOT_FILL);
        _regionLayerMapping.put(NORM_PROP_REGION_PALETTE, PROP_REGION_PALETTE);
        _regionLayerMapping.put(NORM_PROP_REGION_ALT_PALETTE, PROP_REGION_PALETTE);
        _regionLayerMapping.put(NORM_PROP_REGION_TRANSPARENCY, PROP_REGION_TRANSPARENCY);
        _regionLayerMapping.put(NORM_PROP_REGION_MAPDATA, PROP_REGION_MAPDATA);
        _regionLayerMapping.put(NORM_PROP_REGION_CUSTOM_MAPID, PROP_REGION_CUSTOM_MAPID);
        _regionLayerMapping.put(NORM_PROP_REGION_CUSTOM_LAYERNAME, PROP_REGION_CUSTOM_LAYERNAME);
        _regionLayerMapping.put(NORM_PROP_REGION_CUSTOM_PROPERTYNAME, PROP_REGION_CUSTOM_PROPERTYNAME);
        
        _pointLayerMapping = new OMap<String, String>();
        // The point layer in multiTable mode uses the point.* properties and the shared size and
        // color legend selectors.
        _pointLayerMapping.put(NORM_DATASLOT_FEATURE_LVL1, DATASLOT_FEATURE_LVL1);
        _pointLayerMapping.put(NORM_DATASLOT_FEATURE_LVL2, DATASLOT_FEATURE_LVL2);
        _pointLayerMapping.put(NORM_DATASLOT_FEATURE_LVL3, DATASLOT_FEATURE_LVL3);
        _pointLayerMapping.put(NORM_DATASLOT_POINTSIZE, DATASLOT_POINTSIZE);
        _pointLayerMapping.put(NORM_DATASLOT_POINTCOLOR, DATASLOT_POINTCOLOR);
        _pointLayerMapping.put(NORM_PROP_POINT_PALETTE, PROP_POINT_PALETTE);
        _pointLayerMapping.put(NORM_PROP_POINT_ALT_PALETTE, PROP_POINT_PALETTE);
        _pointLayerMapping.put(NORM_PROP_POINT_TRANSPARENCY, PROP_POINT_TRANSPARENCY);
        _pointLayerMapping.put(NORM_PROP_POINT_MAPDATA, PROP_POINT_MAPDATA);
        _pointLayerMapping.put(NORM_PROP_POINT_MINSIZE, PROP_POINT_MINSIZE);
        _pointLayerMapping.put(NORM_PROP_POINT_MAXSIZE, PROP_POINT_MAXSIZE);
        _pointLayerMapping.put(NORM_PROP_POINT_DEFAULTSIZE, PROP_POINT_DEFAULTSIZE);
        _pointLayerMapping.put(NORM_PROP_POINT_STATICZEROVALUESIZE, PROP_POINT_STATICZEROVALUESIZE);
        _pointLayerMapping.put(NORM_PROP_POINT_CUSTOM_MAPID, PROP_POINT_CUSTOM_MAPID);
        _pointLayerMapping.put(NORM_PROP_POINT_CUSTOM_LAYERNAME, PROP_POINT_CUSTOM_LAYERNAME);
        _pointLayerMapping.put(NORM_PROP_POINT_CUSTOM_PROPERTYNAME, PROP_POINT_CUSTOM_PROPERTYNAME);
        _pointLayerMapping.put(NORM_PROP_LEGEND_SIZE_TITLE, PROP_POINT_LEGEND_SIZE_TITLE);
        _pointLayerMapping.put(NORM_PROP_LEGEND_COLOR_TITLE, PROP_POINT_LEGEND_COLOR_TITLE);
        _pointLayerMapping.put(NORM_SELECTOR_POINTSIZE_LEGEND, SELECTOR_POINTSIZE_LEGEND);
        _pointLayerMapping.put(NORM_SELECTOR_POINTCOLOR_LEGEND, SELECTOR_POINTCOLOR_LEGEND);

        _pointLegendMapping = new OMap<String, Integer>();
        _pointLegendMapping.put(NORM_LEGEND_POINTSIZE, LEGEND_POINTSIZE);
        _pointLegendMapping.put(NORM_LEGEND_POINTCOLOR, LEGEND_POINTCOLOR);

        _latlongLayerMapping = new OMap<String, String>();
        // The latlong table has no feature-level entries, because draw builds latlong accessors
        // from the latitude, longitude and label slots directly. Its size and color slots,
        // properties and legend selectors all use the latlong variants.
        _latlongLayerMapping.put(NORM_DATASLOT_POINTSIZE, DATASLOT_LATLONG_POINTSIZE);
        _latlongLayerMapping.put(NORM_DATASLOT_POINTCOLOR, DATASLOT_LATLONG_POINTCOLOR);
        _latlongLayerMapping.put(NORM_PROP_POINT_PALETTE, PROP_LATLONG_PALETTE);
        _latlongLayerMapping.put(NORM_PROP_POINT_ALT_PALETTE, PROP_LATLONG_PALETTE);
        _latlongLayerMapping.put(NORM_PROP_POINT_TRANSPARENCY, PROP_LATLONG_TRANSPARENCY);
        _latlongLayerMapping.put(NORM_PROP_POINT_MINSIZE, PROP_LATLONG_MINSIZE);
        _latlongLayerMapping.put(NORM_PROP_POINT_MAXSIZE, PROP_LATLONG_MAXSIZE);
        _latlongLayerMapping.put(NORM_PROP_POINT_DEFAULTSIZE, PROP_LATLONG_DEFAULTSIZE);
        _latlongLayerMapping.put(NORM_PROP_POINT_STATICZEROVALUESIZE, PROP_LATLONG_STATICZEROVALUESIZE);
        _latlongLayerMapping.put(NORM_PROP_LEGEND_SIZE_TITLE, PROP_LATLONG_LEGEND_SIZE_TITLE);
        _latlongLayerMapping.put(NORM_PROP_LEGEND_COLOR_TITLE, PROP_LATLONG_LEGEND_COLOR_TITLE);
        _latlongLayerMapping.put(NORM_SELECTOR_POINTSIZE_LEGEND, SELECTOR_LATLONG_POINTSIZE_LEGEND);
        _latlongLayerMapping.put(NORM_SELECTOR_POINTCOLOR_LEGEND, SELECTOR_LATLONG_POINTCOLOR_LEGEND);

        _latlongLegendMapping = new OMap<String, Integer>();
        _latlongLegendMapping.put(NORM_LEGEND_POINTSIZE, LEGEND_LATLONG_POINTSIZE);
        _latlongLegendMapping.put(NORM_LEGEND_POINTCOLOR, LEGEND_LATLONG_POINTCOLOR);

        // The handler cache and any pending delayed state start empty. on adds to the cache, and
        // draw fills _delayedInit only while the map is not yet ready.
        _registeredEventHandlers = new ArrayEx<EventHandler>();
        
        _delayedInit = null;
    }
	
	/**
	 * If the map hasn't been disposed yet, make sure we clean up
	 */
	public void dispose() {
		// Disposes the component only when one was created; a view whose draw never ran or lacked
		// a token has nothing to release.
		if (_mapComponent != null) {
			_mapComponent.dispose();
		}
	}
    
	/**
	 * We support an internal callback. At draw time, we transfer event handlers to the native component.
	 * This method overrides the default native event callback registration and registers the internal
	 * trampoline wrapper.
	 */
	public void on(final String _eventName, final Controller.BundleEventCallback _callback) {
		// The handler is registered with the base view and, if the component already exists,
		// directly on it as well, so it works at once. It is also cached in every case, but draw
		// replays the cache only onto a newly created component, so the component that exists now
		// does not receive it a second time from here.
		super.on(_eventName, _callback);
		
		if (_mapComponent != null) {
			_mapComponent.on(_eventName, new TiledmapV2NativeSubComponent.TiledMapEventCallback() {
				public void onEvent(OMap<String, Object> _e) {
					_callback.onEvent(_e);
				}
				
			});
		}
		
		_registeredEventHandlers.add(new EventHandler(_eventName, _callback));
	}
	
	public void draw() {
        // With no token, draw skips layout, legends and component creation entirely, and the
        // action objects keep returning empty results.
        String accessToken = getStringProperty(TILEDMAP_TOKEN);
        
        if ((accessToken == null) || (accessToken.equals(""))) {
        	return;
        }
        
        final TiledmapV2View self = this;
        
        // preDraw receives the group for this chart type, and the legend group is then given
        // pointer events.
        preDraw("g.vizlibrary-tiledmap");
        
        context.node.selectAll("g.legends").style("pointer-events", "all");
        
        // An invalid data model stops the draw before any legend or layer work.
        if (!validateDataModel("*")) return;
        
        // Global legend visibility and position are set first; the layer set-up below then turns
        // individual legends on or off by index.
        String legendPosition = getLegendPosition();
        boolean showLegend = this.isShowLegend();
        _legends.visible(showLegend).position(legendPosition).transition(false,0).setPreExecute(context.getPreExecute());
        
        Integer maxZoom = (Integer)getProperty(TILEDMAP_MAXZOOM);
        String mapLocale = getStringPropertyEmptyAsNull(TILEDMAP_MAPLOCALE);
        
        // An empty or missing map locale falls back to the context's locale, so mapLocale is
        // non-null from here on.
        if (mapLocale == null) {
        	mapLocale = context.locale();
        }
        
        String mapStyle = getStringProperty(TILEDMAP_STYLE);
        boolean combinedLayers = false;
        
        // Collect read all the data slots and create our data sets (based on those data slot definitions)
        ArrayEx<TiledmapV2DataLayer> dataLayers = new ArrayEx<TiledmapV2DataLayer>();
        
        // The data model descriptor id selects the mode. For any id other than "tabular" or
        // "multiTable", no layers are built, but layout and the component update still run with an
        // empty layer list.
        if (dataModel.getDescriptor().id().equals("tabular")) {
        	combinedLayers = true;
        	
        	DataSet combinedDataSet = dataModel.dataset(DATASET_DATA);
        	DataSlotEntry dseFeatureLvl1, dseFeatureLvl2, dseFeatureLvl3, dsePointSize, dsePointColor;
        	JSONArray mapData = null;

        	ArrayEx<Object> data = ObjectConverter.listToArray((List)combinedDataSet.data());
        	Object geoJson = getProperty(TILEDMAP_GEOJSON);
        	
        	// The geoJson property is either a JSONArray used as is, or a JSONObject from which
        	// the array is taken under a fixed key. When the property is absent, the layer gets
        	// null map data.
        	if (geoJson != null) {
        		if (geoJson instanceof JSONArray) {
        			mapData = (JSONArray)geoJson;
        		} else {
        			mapData = (JSONArray)((JSONObject)geoJson).get("mapboxData");
        		}
        	}
        	
			TiledmapV2DataLayerImpl dataLayer = new TiledmapV2DataLayerImpl(DATASET_DATA);
			dataLayers.add(dataLayer);
			
			dataLayer.setData(data);
			dataLayer.setMapData(mapData);

			// We setup 5 data slots 3 region layers and 2 point layer data slots
			dseFeatureLvl1 = combinedDataSet.slot(_combinedLayerMapping.get(NORM_DATASLOT_FEATURE_LVL1)).entry();
			dseFeatureLvl2 = combinedDataSet.slot(_combinedLayerMapping.get(NORM_DATASLOT_FEATURE_LVL2)).entry();
			dseFeatureLvl3 = combinedDataSet.slot(_combinedLayerMapping.get(NORM_DATASLOT_FEATURE_LVL3)).entry();
			dsePointSize = combinedDataSet.slot(_combinedLayerMapping.get(NORM_DATASLOT_POINTSIZE)).entry();
			dsePointColor = combinedDataSet.slot(_combinedLayerMapping.get(NORM_DATASLOT_POINTCOLOR)).entry();

			// All three level accessors are always added, in order 1 to 3, whether or not their
			// slots are bound.
			ArrayList<Object> featureAccessors = new ArrayEx<Object>();
			
			featureAccessors.add(accessorOf(dseFeatureLvl1));
			featureAccessors.add(accessorOf(dseFeatureLvl2));
			featureAccessors.add(accessorOf(dseFeatureLvl3));

			dataLayer.setFeatureAccessors((ArrayEx<Object>)(Object)featureAccessors);

			// Check if we actually do get some map data (we need at least featureLvl1 in order to do the mapping)
			if (dseFeatureLvl1 != null) {
				// A region layer needs featureLvl1 to match data to map features. Without it, only
				// the region legend is hidden and the layer keeps no region type data.
				_setupRegionDataLayer(dataLayer, combinedDataSet, data, _combinedLayerMapping, false, showLegend);
    		} else {
    			_legends.visible(LEGEND_REGIONCOLOR, false);
    		}
			
			// If we have a point size data slot or a point color data slot, we can render a point layer
			if ((dseFeatureLvl1 != null) && ((dsePointSize != null) || (dsePointColor != null))) {
				// The point type data is attached to the same layer object as the region data, so
				// one combined layer carries both types. Points also require featureLvl1 and at
				// least one of the size or color slots.
				_setupPointDataLayer(dataLayer, combinedDataSet, data, _combinedLayerMapping, _pointLegendMapping,
						             false, showLegend);
			} else {
    			_legends.visible(LEGEND_POINTSIZE, false);
    			_legends.visible(LEGEND_POINTCOLOR, false);
			}

			// Multi-layer not used in combined mode.
			_legends.visible(LEGEND_LATLONG_POINTSIZE, false);
			_legends.visible(LEGEND_LATLONG_POINTCOLOR, false);
        } else if (dataModel.getDescriptor().id().equals("multiTable")) {
            // Multi datasets consist of 3 data sets, data.region, data.point and data.latlong (all optional)
			// We support three kind of data layers, regions, points and latlong (i.e. "non-regions"). We will render
			// all layers at the same time. 
        	DataSet regionDataSet = dataModel.dataset(DATASET_DATA_REGION);
        	// Any of the three data sets may return null data. Each one present adds its own
        	// layer, and each one absent hides its legends.
        	DataSet pointDataSet = dataModel.dataset(DATASET_DATA_POINT);
        	DataSet latlongDataSet = dataModel.dataset(DATASET_DATA_LATLONG);
        	
        	if (regionDataSet.data() != null) {
        		ArrayEx<Object> data = ObjectConverter.listToArray((List)regionDataSet.data());
        		DataSlotEntry dseFeatureLvl1, dseFeatureLvl2, dseFeatureLvl3;
    			
        		TiledmapV2DataLayerImpl regionLayer = new TiledmapV2DataLayerImpl(DATASET_DATA_REGION);
    			dataLayers.add(regionLayer);
    			
    			regionLayer.setData(data);
    			// The region map data comes from a property here, not from geoJson as in tabular
    			// mode.
    			regionLayer.setMapData((JSONArray)getProperty(_regionLayerMapping.get(NORM_PROP_REGION_MAPDATA)));
    
    			// We setup 3 region layer data slots
    			dseFeatureLvl1 = regionDataSet.slot(_regionLayerMapping.get(NORM_DATASLOT_FEATURE_LVL1)).entry();
    			dseFeatureLvl2 = regionDataSet.slot(_regionLayerMapping.get(NORM_DATASLOT_FEATURE_LVL2)).entry();
    			dseFeatureLvl3 = regionDataSet.slot(_regionLayerMapping.get(NORM_DATASLOT_FEATURE_LVL3)).entry();
    			
    			// A region layer counts as geo data only when featureLvl1 is bound and the custom
    			// map id, layer name and property name are all non-empty. In that case a single
    			// GeoData accessor carrying just the feature id replaces the three level
    			// accessors.
    			boolean hasGeo = ((dseFeatureLvl1 != null) && (getStringProperty(_regionLayerMapping.get(NORM_PROP_REGION_CUSTOM_MAPID)).length() > 0) && 
    							  (getStringProperty(_regionLayerMapping.get(NORM_PROP_REGION_CUSTOM_LAYERNAME)).length() > 0) && 
    							   (getStringProperty(_regionLayerMapping.get(NORM_PROP_REGION_CUSTOM_PROPERTYNAME)).length() > 0));
    			ArrayList<Object> featureAccessors = new ArrayEx<Object>();
    			
    			if (hasGeo) {
    				featureAccessors.add(_createGeoDataAccessor(null, null, null, dseFeatureLvl1));  // We add the feature ids only
    			} else {
    				featureAccessors.add(accessorOf(dseFeatureLvl1));
    				featureAccessors.add(accessorOf(dseFeatureLvl2));
    				featureAccessors.add(accessorOf(dseFeatureLvl3));
    			}
    			
    			regionLayer.setFeatureAccessors((ArrayEx<Object>)(Object)featureAccessors);
    
    			// Unlike tabular mode, the region layer is set up here whether or not featureLvl1
    			// is bound, and _setupRegionDataLayer decides legend visibility from the value
    			// slot.
    			_setupRegionDataLayer(regionLayer, regionDataSet, data, _regionLayerMapping, hasGeo, showLegend);
        	} else {
    			_legends.visible(LEGEND_REGIONCOLOR, false);
        	}
        	
        	// The point layer follows the same rules as the region layer: geo mode needs
        	// featureLvl1 plus the three non-empty custom point properties.
        	if (pointDataSet.data() != null) {
        		ArrayEx<Object> data = ObjectConverter.listToArray((List)pointDataSet.data());
    			DataSlotEntry dseFeatureLvl1, dseFeatureLvl2, dseFeatureLvl3;
    			
    			TiledmapV2DataLayerImpl pointLayer = new TiledmapV2DataLayerImpl(DATASET_DATA_POINT);
    			dataLayers.add(pointLayer);
    			
    			pointLayer.setData(data);
    			// This reads the point mapData property through the point mapping, which resolves
    			// to point.mapData.
    			pointLayer.setMapData((JSONArray)getProperty(_pointLayerMapping.get(NORM_PROP_POINT_MAPDATA)));
    
    			// We setup 3 point layer data slots
    			dseFeatureLvl1 = pointDataSet.slot(_pointLayerMapping.get(NORM_DATASLOT_FEATURE_LVL1)).entry();
    			dseFeatureLvl2 = pointDataSet.slot(_pointLayerMapping.get(NORM_DATASLOT_FEATURE_LVL2)).entry();
    			dseFeatureLvl3 = pointDataSet.slot(_pointLayerMapping.get(NORM_DATASLOT_FEATURE_LVL3)).entry();
    			
    			boolean hasGeo = ((dseFeatureLvl1 != null) && (getStringProperty(_pointLayerMapping.get(NORM_PROP_POINT_CUSTOM_MAPID)).length() > 0) && 
    							  (getStringProperty(_pointLayerMapping.get(NORM_PROP_POINT_CUSTOM_LAYERNAME)).length() > 0) && 
    							   (getStringProperty(_pointLayerMapping.get(NORM_PROP_POINT_CUSTOM_PROPERTYNAME)).length() > 0)); 
    			ArrayList<Object> featureAccessors = new ArrayEx<Object>();
    			
    			if (hasGeo) {
    				featureAccessors.add(_createGeoDataAccessor(null, null, null, dseFeatureLvl1));  // We add the feature ids only
    			} else {
    				featureAccessors.add(accessorOf(dseFeatureLvl1));
    				featureAccessors.add(accessorOf(dseFeatureLvl2));
    				featureAccessors.add(accessorOf(dseFeatureLvl3));
    			}
    			
    			pointLayer.setFeatureAccessors((ArrayEx<Object>)(Object)featureAccessors);
    
    			_setupPointDataLayer(pointLayer, pointDataSet, data, _pointLayerMapping, _pointLegendMapping, hasGeo, showLegend);
        	} else {
    			_legends.visible(LEGEND_POINTSIZE, false);
    			_legends.visible(LEGEND_POINTCOLOR, false);
        	}
        	
        	// A latlong layer needs at least one of the latitude or longitude slots bound;
        	// otherwise nothing is added and its legends are left as they were.
        	if (latlongDataSet.data() != null) {
    			DataSlotEntry dseLatitude = latlongDataSet.slot(DATASLOT_LATITUDE).entry();
    			DataSlotEntry dseLongitude = latlongDataSet.slot(DATASLOT_LONGITUDE).entry();
    			DataSlotEntry dseLabel = latlongDataSet.slot(DATASLOT_LABEL).entry();
    			
    			boolean hasGeo = (dseLatitude != null) || (dseLongitude != null);
    			
    			if (hasGeo) {
        			// Exactly one accessor is chosen, in this order: an object-typed latitude,
        			// longitude or label entry is used whole. Otherwise both latitude and
        			// longitude must be bound, which builds a GeoData accessor with label as its
        			// caption. With only one of them bound and no object-typed entry, the list
        			// stays empty and no layer is made.
        			ArrayList<Object> featureAccessors = new ArrayEx<Object>();
        			
        			// Locations are either individual entries or an object entry. If either one is used,
        			// we don't need the other ones
        			if ((dseLatitude != null) && (dseLatitude.type() == "object")) {
        				featureAccessors.add(accessorOf(dseLatitude));
        			} else if ((dseLongitude != null) && (dseLongitude.type() == "object")) {
        				featureAccessors.add(accessorOf(dseLongitude));
        			} else if ((dseLabel != null) && (dseLabel.type() == "object")) {
        				featureAccessors.add(accessorOf(dseLabel));
        			} else if ((dseLatitude != null) && (dseLongitude != null)) {
            				featureAccessors.add(_createGeoDataAccessor(dseLabel, dseLatitude, dseLongitude, null));
        			}
        	
        			// We only proceed if we still have any geo data
        			if (featureAccessors.size() > 0) {
                    		// The latlong layer gets no map data; its features are positioned from
                    		// the accessor alone.
                    		ArrayEx<Object> data = ObjectConverter.listToArray((List)latlongDataSet.data());
                    		
                			TiledmapV2DataLayerImpl latlongLayer = new TiledmapV2DataLayerImpl(DATASET_DATA_LATLONG);
                			dataLayers.add(latlongLayer);
                			
                			latlongLayer.setData(data);
                			latlongLayer.setFeatureAccessors((ArrayEx<Object>)(Object)featureAccessors);
        	
                			// hasGeo is always true inside this branch, so latlong type data is
                			// marked as geo data.
                			_setupPointDataLayer(latlongLayer, latlongDataSet, data, _latlongLayerMapping, _latlongLegendMapping, 
                							     hasGeo, showLegend);
        			}
    			}
        	} else {
    			_legends.visible(LEGEND_LATLONG_POINTSIZE, false);
    			_legends.visible(LEGEND_LATLONG_POINTCOLOR, false);
        	}
        }

		// Layout runs only for update types 0 and 1. Higher types reuse the previous layout's
		// element and legend rectangles.
		if (updateType <= 1) {
	        prepareLayoutComponent(); // must be called at the beginning of the layout
	        prepareLayoutSizables(_layoutComponent, false, false, false /* no ticks => no padding */, false, _legends.anyVisible());
	        _legends.preLayout(_layoutComponent);
	        _layoutComponent.layout();
		}
		
		// chartRect is the area the map component fills; legends draw into the layout's legend
		// rectangle.
		RectStruct chartRect = _layoutComponent.elementRect();
        
        _legends.rectangle(_layoutComponent.legendRect());
        
        _legends.draw();
        
        // The maximum point size is measured against the chart width, falls back to 10 and is
        // clamped to [0, width]. It always reads point.maxSize, even in tabular mode, where the
        // point layer itself uses maxPointSize.
        double maxPointSize = evaluateSize(getStringProperty(PROP_POINT_MAXSIZE), chartRect.width, 10.0);
        boolean autoZoom = getBooleanProperty(TILEDMAP_AUTOZOOM);
        
        // On the first draw with a token, the component is created. The token and container rect
        // are set before setup, and the layers are passed with resetData true before the
        // component's own draw. The remaining settings follow after that.
        if (_mapComponent == null) {
        	// Initialize a new map component
        	
        	_mapComponent = new TiledmapV2NativeSubComponentImpl();
        	_mapComponent.accessToken(accessToken);
        	_mapComponent.setContainerRect(chartRect);
        	_mapComponent.setup(context.node, getNLS());
        	_mapComponent.setDataLayers(dataLayers, true /* resetData */, combinedLayers);
        	_mapComponent.draw(context.node);
        	_mapComponent.mapStyle(mapStyle);
        	_mapComponent.setMaxBounds(BASE_BOUNDS);
        	
        	if (maxZoom != _maxZoom) {
        		_mapComponent.setMaxZoom(maxZoom);
        	}
        	
        	_mapComponent.setMapLocale(mapLocale);
        	_mapComponent.setMaxPointSize(maxPointSize);
        	_mapComponent.setAutoZoom(autoZoom);
        	
        	// Transfer all registered event handlers to the new map component
        	if (_registeredEventHandlers.size() > 0) {
        		int size = _registeredEventHandlers.size();
        		
        		for (int idx = 0; idx < size; ++idx) {
        			final EventHandler evt = _registeredEventHandlers.get(idx);
        			
        			_mapComponent.on(evt.eventName, new EventCallback(evt.callback));
        		}
        	}
        	
        	// Until style.load fires, changes are cached in _delayedInit; they are applied here once the map is ready
        	_mapInitializedCallback = new TiledmapV2NativeSubComponent.TiledMapEventCallback() {
				// Marks the map ready and applies whatever the draws since creation have cached.
				// It then unregisters itself, so later style.load events, including the ones draw
				// fires on updates, do not reapply the cache.
				public void onEvent(OMap<String, Object> e) {
					self._mapInitialized = true;
					
					if (self._delayedInit != null) {
						if (self._delayedInit.chartRect != null) {
							self._mapComponent.setContainerRect(self._delayedInit.chartRect);
						}
						
						// dataLayers is always set here, because the pending branch of draw calls
						// setDataLayers on every DelayedInit it creates or reuses.
						self._mapComponent.setDataLayers(self._delayedInit.dataLayers, self._delayedInit.resetData, self._delayedInit.combinedLayers);
						
						if (self._delayedInit.maxZoom != null) {
							self._mapComponent.setMaxZoom(self._delayedInit.maxZoom);
						}
						  
						if (self._delayedInit.mapLocale != null) {
				        	self._mapComponent.setMapLocale(self._delayedInit.mapLocale);
						}
						
						if (self._delayedInit.mapStyle != null) {
				        	self._mapComponent.mapStyle(self._delayedInit.mapStyle);
						}
						
						if (self._delayedInit.maxPointSize != null) {
				        	self._mapComponent.setMaxPointSize(self._delayedInit.maxPointSize);
						}
						
						self._mapComponent.setAutoZoom(self._delayedInit.autoZoom);
					}
					
					// off uses the callback stored in the field, which is why this callback is
					// kept in the view rather than only passed to on.
					self._mapComponent.off("style.load", self._mapInitializedCallback);
				}
        	};
        	
        	_mapComponent.on("style.load", _mapInitializedCallback);
        } else if (_mapInitialized) {
        	// Data is reset only for update type 0; higher types pass the new layers with
        	// resetData false.
        	boolean resetData = (updateType == 0);
        	
        	// The container is resized only when position or size differs from the previous draw's
        	// rect.
        	if (!_isRectEqual(_lastChartRect, chartRect)) {
        		_mapComponent.setContainerRect(chartRect);
        	}
        	
        	_mapComponent.setDataLayers(dataLayers, resetData, combinedLayers);
        	
        	// Zoom, locale and style are pushed only when they changed. Point size and auto-zoom
        	// are pushed on every layout update. Update types above 1 change only data.
        	if (updateType <= 1) {
	        	if (maxZoom != _maxZoom) {
	        		_mapComponent.setMaxZoom(maxZoom);
	        	}
	        	
                if (!mapLocale.equals(_mapLocale)) {
                	_mapComponent.setMapLocale(mapLocale);
                }
	        	
                if (!mapStyle.equals(_mapStyle)) {
                	_mapComponent.mapStyle(mapStyle);
                }
                
	        	_mapComponent.setMaxPointSize(maxPointSize);
	        	_mapComponent.setAutoZoom(autoZoom);
        	}
            
        	// Re-trigger style.load on data resets, or on layout updates when the style itself didn't change
            if (resetData || ((updateType <= 1) && mapStyle.equals(_mapStyle))) {
            	// Firing style.load makes the component go through its style-loaded handling
            	// again. This is skipped on a layout update that changed the style, which the
            	// mapStyle call above has already handled.
            	_mapComponent.fire("style.load");
            }
        } else {
        	// Draws that run after creation but before style.load land here. Each field keeps the
        	// latest value, and the init callback applies it once the map is ready.
        	boolean resetData = (updateType == 0);
        	
        	if (_delayedInit == null) {
        		_delayedInit = new DelayedInit();
        	}
        	
        	if (!_isRectEqual(_lastChartRect, chartRect)) {
        		_delayedInit.setChartRect(chartRect);
        	}
        	
        	_delayedInit.setDataLayers(dataLayers, resetData, combinedLayers);
        	
        	if (maxZoom != _maxZoom) {
        		_delayedInit.setMaxZoom(maxZoom);
        	}
        	
        	if (!mapLocale.equals(_mapLocale)) {
        		_delayedInit.setMapLocale(mapLocale);
        	}
        	
        	if (!mapStyle.equals(_mapStyle)) {
        		_delayedInit.setMapStyle(mapStyle);
        	}
        	
        	_delayedInit.setMaxPointSize(maxPointSize);
        	_delayedInit.setAutoZoom(autoZoom);
        }
        
        // These are updated only after every branch has compared against them, so each comparison
        // sees the previous draw's values.
        _maxZoom = maxZoom;
        _mapLocale = mapLocale;
        _mapStyle = mapStyle;
        
        // A copy of the values is stored for the rect comparison in the next draw.
        _lastChartRect = _cloneRect(chartRect);
        
        // Clears the pending update type, so the next draw starts from whatever update is
        // requested after this one.
        resetUpdate();
    }

	/**
	 * Helper function which creates a geo data accessor
	 * @param _captionEntry Caption data slot entry
	 * @param _latEntry Latitude data slot entry
	 * @param _longEntry Longitude data slot entry
	 * @param _featureIdEntry Feature id data slot entry
	 * @return Accessor function returning GeoData entries
	 */
	private SingleValueFunction<Object, Object> _createGeoDataAccessor(final DataSlotEntry _captionEntry, final DataSlotEntry _latEntry,
			final DataSlotEntry _longEntry, final DataSlotEntry _featureIdEntry) {
		// Wraps the four slot entries in accessors and returns a function producing one GeoData
		// per datum. The multiTable region and point layers pass only a feature id, and latlong
		// layers pass only caption, latitude and longitude.
		GeoDataAccessor geoAccessor = new GeoDataAccessor(accessorOf(_captionEntry), accessorOf(_latEntry), accessorOf(_longEntry),
														  accessorOf(_featureIdEntry));
		
		return geoAccessor.getAccessor();
	}
	
	/**
	 * Evaluate a CSS size property in pixels, clamped to [0;extent]
	 * @param _evaluate Value to evaluate
	 * @param _extent Reference extent 
	 * @param _defaultValue Default value if it cannot be determined
	 * @return Actual size
	 */
	private double evaluateSize(final Object _evaluate, final double _extent, final double _defaultValue) {
		// The value is converted to pixels relative to _extent, replaced by _defaultValue when the
		// conversion yields null, then clamped. For example, with an extent of 600, a result of
		// 900 becomes 600 and a result of -5 becomes 0.
		Double v = CSSConverter.convertCSSSizeToPixelNumber(_evaluate, _extent, 10.0);
		
		double d = ((v != null) ? v.doubleValue() : _defaultValue); 
		
		return Math.max(0.0, Math.min(d, _extent));
	}
	
	protected int getLegendCount() {
		// One legend each for point size, point color, latlong size, latlong color and region
		// color, matching the LEGEND_* indices 0 to 4.
		return 5;
	}

	protected String[] getGroupStructure() {
        // The legend groups here are the targets of the legend selectors. For example, "g.legend
        // region" is selected as "g.legend.region" when the region legend is set up.
        return new String[]{
                "defs",
                   "g.vizlibrary vizlibrary-tiledmap", 
                       "(", // root 
                          "rect.background chart",  
                          "g.chart",
                          
                          "g.legends",

    			          "(", // root legends
  		                     "g.legends-layout",
                             "g.legend size",
                             "g.legend point",
                             "g.legend latlongSize",
                             "g.legend latlongPoint",
                             "g.legend region",
                          ")", // end root legends
		                ")" // end root
		};
	}

	/**
	 * Create or update a region data layer (based on the basic layer data, the values accessed from the slot definitions
	 * and the configuration of the data layer metadata)
	 * @param _dataLayer Data layer to setup
	 * @param _dataSet Underlying data set holding the slot definitions
	 * @param _data Actual data held in the data set
	 * @param _layerMap Layer name map (combined data vs. region-only data)
	 * @param _geoData Is this a geo data layer
	 * @param _showLegend Do we need to show a legend?
	 */
	private void _setupRegionDataLayer(final TiledmapV2DataLayerImpl _dataLayer, final DataSet _dataSet, 
									   final ArrayEx<Object> _data, final OMap<String, String> _layerMap, 
									   final boolean _geoData, final boolean _showLegend) {
		
		// Builds region type data on _dataLayer: the value accessor and its extent, the palette,
		// the null color, transparency and the custom polygon ids. It then configures the region
		// color legend when legends are shown.
		DataSlotEntry dseValue;

		TiledmapV2RegionTypeDataImpl regionTypeData = new TiledmapV2RegionTypeDataImpl();
		String nullColor = getStringProperty("color.null");
		String nullColorDefault = ObjectConverter.toString(getPropertyDefault("color.null"));
		// Palette choice: the value under the alt key is used unless it equals that property's
		// default, and then the plain palette key decides. In tabular mode, a default
		// region.palette therefore means color.palette is used.
		String currentPaletteId = getStringProperty(_layerMap.get(NORM_PROP_REGION_ALT_PALETTE));
		
		if (ObjectConverter.toString(getPropertyDefault(_layerMap.get(NORM_PROP_REGION_ALT_PALETTE))).equals(currentPaletteId)) {
			currentPaletteId = getStringProperty(_layerMap.get(NORM_PROP_REGION_PALETTE));
		}
	
		// The same palette id yields both the JSON definition and the Palette object handed to the
		// type data.
		JSONObject jsonPalette = Library.palettes.getJSONPalette(currentPaletteId);
		
		// Setup the value slot
		dseValue = _dataSet.slot(_layerMap.get(NORM_DATASLOT_FILL)).entry();
		
		regionTypeData.setValueAccessor(accessorOf(dseValue));
		
		// Without a bound value slot, the extent stays [0, 0]. With one, the slot's declared
		// domain takes precedence over an extent computed across the data.
		List<Object> valueExtent = (List<Object>)new ArrayEx(new Object[] { 0, 0 });
		
		if (dseValue != null) {
			if (dseValue.domain() != null) {
				valueExtent = dseValue.domain();
			} else {
				// Rave.extent scans every datum through the value slot, giving [min, max] for the
				// min/max values set next.
				valueExtent = (List<Object>)Rave.extent(_data.toArray(), new ValueFunction<Object[], Object>() {
					@SwiftMethodOverload(skipParameters = 1)	
					public Object getValue(Object[] context, Object data, int index, int groupIndex) {
						return dseValue.getValue(data);
					}
				});
			}
		}
		
		// Only the first two entries of the extent or domain are used, as the minimum and maximum
		// fill values.
		regionTypeData.minimumValue(ObjectConverter.toDouble(valueExtent.get(0)));
		regionTypeData.maximumValue(ObjectConverter.toDouble(valueExtent.get(1)));
		
		final Palette featurePalette = Library.palettes.getPalette(currentPaletteId);
		// The palette is bound to the data set's fill slot under this layer's mapping, so its
		// colors follow that slot's values.
		featurePalette.setData(_dataSet, _layerMap.get(NORM_DATASLOT_FILL));
		
		regionTypeData.setPaletteDef(jsonPalette);
		regionTypeData.setPalette(featurePalette);
		// An empty color.null property falls back to that property's default value.
		regionTypeData.setNullColor(nullColor.equals("") ? nullColorDefault : nullColor);
		
		regionTypeData.setHasGeoData(_geoData);
		
		regionTypeData.setTransparency(getIntProperty(_layerMap.get(NORM_PROP_REGION_TRANSPARENCY)));
		regionTypeData.setCustomPolygon(getStringProperty(_layerMap.get(NORM_PROP_REGION_CUSTOM_MAPID)), 
										getStringProperty(_layerMap.get(NORM_PROP_REGION_CUSTOM_LAYERNAME)),
										getStringProperty(_layerMap.get(NORM_PROP_REGION_CUSTOM_PROPERTYNAME)));

		_dataLayer.setTypeData(TYPE_REGION, regionTypeData);
		
	    // The region legend's visibility follows the value slot entry converted to a boolean, and
	    // it is drawn with square swatches from the same palette as the map.
	    if (_showLegend) {
	        _legends.visible(LEGEND_REGIONCOLOR, ObjectConverter.toBoolean(dseValue))
	                .selector(LEGEND_REGIONCOLOR, context.node.selectAll("g.legend.region"))
	                .palette(LEGEND_REGIONCOLOR, featurePalette)
	        		.shape(LEGEND_REGIONCOLOR, "square")
	        		.title(LEGEND_REGIONCOLOR, context.getDataSlotLabel("legend.regioncolor.title", dseValue))
                    .titleFill(LEGEND_REGIONCOLOR, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
                    .titleFontSize(LEGEND_REGIONCOLOR, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
                    .titleFontFamily(LEGEND_REGIONCOLOR, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
	                .setDataSlot(LEGEND_REGIONCOLOR, dseValue);
	    }		
	}
	
	/**
	 * Create or update a point data layer (based on the basic layer data, the values accessed from the slot definitions
	 * and the configuration of the data layer metadata)
	 * @param _dataLayer Data layer to setup
	 * @param _dataSet Underlying data set holding the slot definitions
	 * @param _data Actual data held in the data set
	 * @param _layerMap Layer name map (combined data vs. point-only or latlong data)
	 * @param _legendMap Layer to legend ids mapping
	 * @param _geoData Is this a geo data layer
	 * @param _showLegend Do we need to show a legend?
	 */
	private void _setupPointDataLayer(final TiledmapV2DataLayerImpl _dataLayer, final DataSet _dataSet, 
									  final ArrayEx<Object> _data, final OMap<String, String> _layerMap, 
									  final OMap<String, Integer> _legendMap, final boolean _geoData, final boolean _showLegend) {
		
		// Builds point type data for point and latlong layers: color and size accessors, palette,
		// a linear size scale, default and static zero-value sizes, null color and transparency.
		// It then sets up both point legends at indices chosen by _legendMap.
		TiledmapV2PointTypeDataImpl pointTypeData = new TiledmapV2PointTypeDataImpl();
		String nullColor = getStringProperty("color.null");
		String nullColorDefault = ObjectConverter.toString(getPropertyDefault("color.null"));
		// This uses the same alt-versus-plain palette rule as regions. For latlong layers both
		// keys map to latlong.palette.
		String currentPaletteId = getStringProperty(_layerMap.get(NORM_PROP_POINT_ALT_PALETTE));
		
		if (ObjectConverter.toString(getPropertyDefault(_layerMap.get(NORM_PROP_POINT_ALT_PALETTE))).equals(currentPaletteId)) {
			currentPaletteId = getStringProperty(_layerMap.get(NORM_PROP_POINT_PALETTE));
		}

		// Either slot may be unbound; the size domain below then stays [0, 0] and the matching
		// legend is driven by that null entry.
		DataSlotEntry dsePointColor = _dataSet.slot(_layerMap.get(NORM_DATASLOT_POINTCOLOR)).entry();
		DataSlotEntry dsePointSize = _dataSet.slot(_layerMap.get(NORM_DATASLOT_POINTSIZE)).entry();
		
		pointTypeData.setPointColorAccessor(accessorOf(dsePointColor));
		pointTypeData.setPointSizeAccessor(accessorOf(dsePointSize));
		
		pointTypeData.setHasGeoData(_geoData);
		pointTypeData.setCustomPolygon(getStringProperty(_layerMap.get(NORM_PROP_POINT_CUSTOM_MAPID)), 
									   getStringProperty(_layerMap.get(NORM_PROP_POINT_CUSTOM_LAYERNAME)),
									   getStringProperty(_layerMap.get(NORM_PROP_POINT_CUSTOM_PROPERTYNAME)));
		
		// The size domain follows the same precedence as the region value extent: a declared
		// domain first, then the data extent, else [0, 0].
		List<Object> pointSizeDomain = (List<Object>)new ArrayEx(new Object[] { 0, 0 });
		
		if (dsePointSize != null) {
			if (dsePointSize.domain() != null) {
				pointSizeDomain = dsePointSize.domain();
			} else {
				pointSizeDomain = Rave.extent(_data.toArray(), new ValueFunction<Object[], Object>() {
					@SwiftMethodOverload(skipParameters = 1)	
					public Object getValue(Object[] context, Object data, int index, int groupIndex) {
						return dsePointSize.getValue(data);
					}
				});
			}
		}
		
		final Palette pointPalette = Library.palettes.getPalette(currentPaletteId);
		// The palette is bound to this layer's point color slot under the current mapping.
		pointPalette.setData(_dataSet, _layerMap.get(NORM_DATASLOT_POINTCOLOR));
		
		pointTypeData.setPalette(pointPalette);
		
		// Point size is a property...
		NodeRect bb = _chart.node().getParentNode().getParentNode().getBoundingClientRect();
		
		// Each size is clamped to [0, width]. The min and max fall back to 10 px when their
		// property cannot be converted.
		double min = evaluateSize(getStringProperty(_layerMap.get(NORM_PROP_POINT_MINSIZE)), bb.width, 10.0);
		double max = evaluateSize(getStringProperty(_layerMap.get(NORM_PROP_POINT_MAXSIZE)), bb.width, 10.0);
		double defaultSize = evaluateSize(getStringProperty(_layerMap.get(NORM_PROP_POINT_DEFAULTSIZE)), bb.width, min + (max / 2.0));
		
		// Maps the size domain linearly onto [min, max]. For example, with domain [0, 100] and
		// sizes 5 to 25, a value of 50 gives 15.
		LinearScale pointSizeScale = Rave.scale.linear().domain(pointSizeDomain).range(new ArrayEx(new Object[] { min, max }));
		pointTypeData.setPointSizeScale(pointSizeScale);
		
		pointTypeData.setDefaultPointSize(defaultSize);
		
		// An ordinal scale that sends both ends of the size domain to the single null color. The
		// size legend uses it, so its swatches show size, not a palette color.
		OrdinalScale nullColorPalette = null;
		
		if (pointSizeScale != null) {
	  					
			Object minValue = (Object)pointSizeScale.domain().get(0);
			Object maxValue = (Object)pointSizeScale.domain().get(1);
				
			nullColorPalette = Rave.scale.ordinal().domain(new ArrayEx(new Object[] { minValue, maxValue }))
									              .range(new ArrayEx(new Object[] { nullColor }));
		}
		
		// This uses the same empty-string fallback for the null color as the region layer.
		pointTypeData.setNullColor(nullColor.equals("") ? nullColorDefault : nullColor);

		pointTypeData.setTransparency(getIntProperty(_layerMap.get(NORM_PROP_POINT_TRANSPARENCY)));

		// An empty or missing static zero-value size is passed as null. Any other value is
		// converted and clamped like the other sizes.
		String staticZeroValueSize = getStringProperty(_layerMap.get(NORM_PROP_POINT_STATICZEROVALUESIZE));
		
		if ((staticZeroValueSize == null) || (staticZeroValueSize.length() == 0)) {
			pointTypeData.setStaticZeroValuePointSize(null);
		} else {
			pointTypeData.setStaticZeroValuePointSize(evaluateSize(staticZeroValueSize, bb.width, 10.0));
		}

		_dataLayer.setTypeData(TYPE_POINT, pointTypeData);
		
	    if (_showLegend) {
	    	// The legend map picks the indices for this layer, for example 0/1 for point layers
	    	// and 2/3 for latlong layers.
	    	int legendIndex = _legendMap.get(NORM_LEGEND_POINTSIZE);
	    	
	        _legends.visible(legendIndex, ObjectConverter.toBoolean(dsePointSize))
	                .selector(legendIndex, context.node.selectAll(_layerMap.get(NORM_SELECTOR_POINTSIZE_LEGEND)))
	                .scale(legendIndex, (AbstractScale)nullColorPalette)
	        		.shape(legendIndex, "circle")
	        		.swatchSize(legendIndex, new ValueFunction<Object, Object>() {
	        			public Object getValue(final Object context, final Object _data, final int index, final int groupIndex) {
	        				// A swatch's size is the area of a circle whose radius is the scaled
	        				// size. For example, a scaled size of 10 gives about 314.2.
	        				return Math.PI * Math.pow(ObjectConverter.toDouble(ObjectConverter.toDouble(pointSizeScale.getValue(null, _data, index, groupIndex))), 2.0);
	        			}
	        		})
	        		.title(legendIndex, context.getDataSlotLabel(_layerMap.get(NORM_PROP_LEGEND_SIZE_TITLE), dsePointSize))
                    .titleFill(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
                    .titleFontSize(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
                    .titleFontFamily(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
	                .setDataSlot(legendIndex, dsePointSize);
	        
	        // The color legend uses the point palette with square swatches, and its visibility
	        // follows the color slot entry.
	        legendIndex = _legendMap.get(NORM_LEGEND_POINTCOLOR);
	        
	        _legends.visible(legendIndex, ObjectConverter.toBoolean(dsePointColor))
	                .selector(legendIndex, context.node.selectAll(_layerMap.get(NORM_SELECTOR_POINTCOLOR_LEGEND)))
	                .palette(legendIndex, pointPalette)
	        		.shape(legendIndex, "square")
	        		.title(legendIndex, context.getDataSlotLabel(_layerMap.get(NORM_PROP_LEGEND_COLOR_TITLE), dsePointColor))
                    .titleFill(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
                    .titleFontSize(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
                    .titleFontFamily(legendIndex, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
	                .setDataSlot(legendIndex, dsePointColor);
	    }
	}

	/**
	 * Helper to clone a rect
	 * @param _rect Rect to clone
	 * @return Cloned rect
	 */
	private RectStruct _cloneRect(final RectStruct _rect) {
		// Copies only the four values, giving draw a value snapshot for the next comparison.
		return new RectStruct(_rect.x, _rect.y, _rect.width, _rect.height);
	}
	
	/**
	 * Helper to compare two rects
	 * @param _rectA Rect A
	 * @param _rectB Rect B
	 * @return true if both rects have the same position and size
	 */
	private boolean _isRectEqual(final RectStruct _rectA, final RectStruct _rectB) {
		// The values are compared exactly with ==, so any change in position or size counts as a
		// difference and triggers a container resize.
		return (_rectA.x == _rectB.x) && (_rectA.y == _rectB.y) && 
			   (_rectA.width == _rectB.width) && (_rectA.height == _rectB.height);
	}

    /**
     * Passed to the component's setup; each key is resolved through this view's message lookup
     * with no arguments.
     */
    private SingleValueFunction<String,String> getNLS() {
        final TiledmapV2View self = this;
        return new SingleValueFunction<String,String>() {
            public String getValue(String _key) {
                return self.message(_key, null);
            }
        };
    }
}
