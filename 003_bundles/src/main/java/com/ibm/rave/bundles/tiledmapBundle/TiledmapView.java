/*
 * Draws the map and its legends on each draw, once a token is set. Legends are laid out first, and
 * the map gets the element rectangle that remains. The native map is built on the first draw with
 * a token and reused after that; later draws only move it and give it new accessors, styles and
 * data. The _map field is shared with the forwarded actions and with on(). Actions that arrive
 * before the map exists are dropped. Event handlers are kept in _handlers and registered on the
 * map when it is created.
 */
package com.ibm.rave.bundles.tiledmapBundle;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.nativeImpl.components.TiledmapNativeSubComponentImpl;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.LinearScale;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.TiledmapNativeSubComponent;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

/**
 * The tiled map (v1): the map itself is the native sub-component, which gets one data layer of
 * regions (value by feature id) and points (colour and size by point id) from the "data" set,
 * while the view lays out and draws the region colour, point colour and point size legends.
 * Nothing is drawn without an access token ("tiledmap.token").
 */
public class TiledmapView extends BundleView {

	/**
	 * Indices into _legends, used in the same order as the region, point and size legend groups in
	 * getGroupStructure.
	 */
	private static final int LEGEND_REGIONCOLOR = 0, LEGEND_POINTCOLOR = 1, LEGEND_POINTSIZE = 2;

	/**
	 * Null until the first draw that has a token, then created once and kept.
	 */
	private TiledmapNativeSubComponentImpl _map;
	/** Event handlers registered through on(), handed to the map when it is created. */
	private final ArrayEx<Object[]> _handlers = new ArrayEx<Object[]>();

	protected TiledmapView(BundleContext context) {
		super(context);
	}

	@Override
	protected int getLegendCount() {
		// The title-style loop in draw() runs over this count, so it must match the three legend
		// indices.
		return 3;
	}

	@Override
	protected boolean isZoomSupported() {
		return false;
	}

	@Override
	public void setup() {
		super.setup();
		// Each lambda reads _map when its action runs, not when setup runs, so an action
		// registered here reaches a map created by a later draw.
		final TiledmapView self = this;
		// The selection actions act on the map's own items, so they are forwarded to it.
		forward("highlight", args -> self._map.highlightAction((ArrayEx<?>) args[0]));
		// args[0] is cast to ArrayEx; an argument of another type fails with ClassCastException
		// inside the action.
		forward("select", args -> self._map.selectAction((ArrayEx<Object>) args[0]));
		forward("deselect", args -> self._map.deselectAction((ArrayEx<Object>) args[0]));
		forward("deselectAll", args -> self._map.deselectAllAction());
	}

	private interface Forward {
		void call(Object[] args);
	}

	/** Forwards the action to the map once the map exists; before that it does nothing. */
	private void forward(String action, final Forward forward) {
		final TiledmapView self = this;
		// Sets the operation of the named action in the bundle's action registry.
		context.actions.action(action).setOperation(new ActionOperation() {
			@Override
			public void call(Object... args) {
				// Calls made before the map exists are dropped, not queued.
				if (self._map != null) {
					forward.call(args);
				}
			}
		});
	}

	@Override
	public void on(String eventName, final Controller.BundleEventCallback callback) {
		// The callback is registered both on the view and, through the wrapper below, on the map.
		super.on(eventName, callback);
		TiledmapNativeSubComponent.TiledMapEventCallback mapCallback = e -> callback.onEvent(e);
		// Every registration is kept, including repeats of one event name, and each is replayed on
		// the map when it is created.
		_handlers.add(new Object[] { eventName, mapCallback });
		// Once the map exists, a new handler is added to it at once, because the replay happens
		// only at creation.
		if (_map != null) {
			_map.on(eventName, mapCallback);
		}
	}

	@Override
	public void draw() {
		String token = getStringProperty("tiledmap.token");
		// Without a token the method returns before preDraw and before resetUpdate.
		if (token == null || token.isEmpty()) {
			return;
		}
		preDraw("g.vizlibrary-tiledmap");
		context.node.selectAll("g.legends").style("pointer-events", "all");
		// On an invalid data model the legends and the map are not drawn or updated.
		if (!validateDataModel("*")) {
			return;
		}
		DataSet dataSet = dataModel.dataset("data");
		final List<Object> data = (List<Object>) dataSet.data();
		DataSlotEntry featureId = dataSet.slot("featureId").entry();
		DataSlotEntry value = dataSet.slot("value").entry();
		DataSlotEntry pointId = dataSet.slot("pointId").entry();
		DataSlotEntry pointColor = dataSet.slot("pointColor").entry();
		final DataSlotEntry pointSize = dataSet.slot("pointSize").entry();
		// Regions need both featureId and value. Points need pointId and at least one of
		// pointColor and pointSize, so pointId with only pointSize turns points on and hides the
		// point-colour legend.
		boolean regions = featureId != null && value != null, points = pointId != null && (pointColor != null || pointSize != null);

		String nullColor = getStringPropertyEmptyAsNull("color.null");
		String paletteId = getStringProperty("color.palette");
		Palette regionPalette = getPalette();
		regionPalette.setData(dataSet, "value");
		regionPalette.setNullColor(nullColor);
		// Becomes [0, 0] when there is no value slot, and is later passed to the map as its
		// minimum and maximum value.
		List<Object> valueExtent = extent(data, value);
		Palette pointPalette = getPalette("color.pointPalette");
		pointPalette.setData(dataSet, "pointColor");
		pointPalette.setNullColor(nullColor);
		RectStruct bounds = new RectStruct(0, 0, context.size.w, context.size.h);
		// Only the width bounds the point sizes, so each size is clamped to [0, context width].
		double minSize = size("minPointSize", bounds.width), maxSize = size("maxPointSize", bounds.width);
		// With no pointSize entry the domain is [0, 0], so every size maps to the same end of
		// [minSize, maxSize].
		final LinearScale sizeScale = Rave.scale.linear().domain(extent(data, pointSize)).range(new ArrayEx<Object>(minSize, maxSize));

		String position = getLegendPosition();
		// The size legend colours every swatch with the null colour through a one-colour ordinal
		// scale. Its swatch size is the area of a circle whose radius is the scaled point size.
		// For example, a domain of [0, 100] mapped to [2, 10] gives the swatch for 100 an area of
		// π·10² ≈ 314.
		_legends.visible(isShowLegend()).position(position).transition(false, 0).setPreExecute(context.getPreExecute())
				.visible(LEGEND_REGIONCOLOR, regions).selector(LEGEND_REGIONCOLOR, context.node.selectAll("g.legend.region"))
				.palette(LEGEND_REGIONCOLOR, regionPalette).shape(LEGEND_REGIONCOLOR, "square")
				.title(LEGEND_REGIONCOLOR, context.getDataSlotLabel("legend.regioncolor.title", value)).setDataSlot(LEGEND_REGIONCOLOR, value)
				.visible(LEGEND_POINTCOLOR, points && pointColor != null).selector(LEGEND_POINTCOLOR, context.node.selectAll("g.legend.point"))
				.palette(LEGEND_POINTCOLOR, pointPalette).shape(LEGEND_POINTCOLOR, "circle")
				.title(LEGEND_POINTCOLOR, context.getDataSlotLabel("legend.pointcolor.title", pointColor)).setDataSlot(LEGEND_POINTCOLOR, pointColor)
				.visible(LEGEND_POINTSIZE, points && pointSize != null).selector(LEGEND_POINTSIZE, context.node.selectAll("g.legend.size"))
				.scale(LEGEND_POINTSIZE, (AbstractScale<?, ?>) Rave.scale.ordinal().domain(sizeScale.domain()).range(new ArrayEx<Object>(nullColor)))
				.swatchSize(LEGEND_POINTSIZE, (ValueFunction<Object, Object>) (c, d, i, j) -> Math.PI * Math.pow(ObjectConverter.toDouble(sizeScale.getValue(null, d, i, j)), 2))
				.shape(LEGEND_POINTSIZE, "circle").title(LEGEND_POINTSIZE, context.getDataSlotLabel("legend.pointsize.title", pointSize))
				.setDataSlot(LEGEND_POINTSIZE, pointSize);
		// The same title fill, font size and font family are applied to all three legends.
		for (int i = 0; i < getLegendCount(); i++) {
			_legends.titleFill(i, ObjectConverter.asString(getProperty("legend.titlestyle.fill")))
					.titleFontSize(i, ObjectConverter.asString(getProperty("legend.titlestyle.fontsize")))
					.titleFontFamily(i, ObjectConverter.asString(getProperty("legend.titlestyle.fontfamily")));
		}
		// Only legend space is reserved, so after layout() the element rectangle is the area left
		// for the map. Legends are positioned and drawn before the map is touched.
		prepareLayoutComponent();
		prepareLayoutSizables(_layoutComponent, false, false, false, false, _legends.anyVisible());
		_legends.preLayout(_layoutComponent);
		_layoutComponent.layout();
		RectStruct chartRect = _layoutComponent.elementRect();
		_legends.position(_layoutComponent.legendPosition()).rectangle(_layoutComponent.legendRect());
		_legends.draw();

		// Read twice below: once to build and set up the map and replay its handlers, and once to
		// draw it only on creation.
		boolean created = _map == null;
		if (created) {
			_map = new TiledmapNativeSubComponentImpl();
			// The token is passed only when the map is created.
			_map.accessToken(token);
			_map.setContainerRect(chartRect);
			_map.setup(context.node);
			// Replays each handler registered through on() before the map existed.
			for (Object[] handler : _handlers) {
				_map.on((String) handler[0], (TiledmapNativeSubComponent.TiledMapEventCallback) handler[1]);
			}
		} else {
			_map.setContainerRect(chartRect);
		}
		// Region accessors are null unless both featureId and value are present, and the point id
		// is null unless points is true. The colour and size accessors are passed as they are.
		_map.featureIdAccessor(regions ? featureId : null).featureIdRefinementAccessor(accessorOf(dataSet.slot("featureIdRefinement").entry()))
				.valueAccessor(regions ? value : null).minimumValue(ObjectConverter.toDouble(valueExtent.get(0)))
				.maximumValue(ObjectConverter.toDouble(valueExtent.get(1))).pointIdAccessor(points ? pointId : null)
				.pointIdRefinementAccessor(accessorOf(dataSet.slot("pointIdRefinement").entry())).pointColorAccessor(pointColor)
				.pointSizeAccessor(pointSize);
		// Looks up the palette definition by the id in color.palette.
		_map.setPaletteDef(Library.palettes.getJSONPalette(paletteId));
		_map.setPalette(regionPalette);
		_map.setNullColor(nullColor);
		_map.setPointPalette(pointPalette);
		_map.setPointSizeScale(sizeScale);
		_map.setDefaultPointSize(size("defaultPointSize", bounds.width));
		_map.setRegionTransparency(getDoubleProperty("color.fillTransparency"));
		_map.setPointTransparency(getDoubleProperty("color.pointTransparency"));
		Object geoJson = getProperty("tiledmap.geoJson");
		// setGeoJson is called only when the property is a JSONObject.
		if (geoJson instanceof JSONObject) {
			_map.setGeoJson((JSONObject) geoJson);
		}
		_map.setMapData(data);
		// Drawn only on creation; later draws rely on the setters above and loadLayers below.
		if (created) {
			_map.draw(context.node);
		}
		_map.mapStyle(getStringProperty("tiledmap.style"));
		_map.loadLayers();
		resetUpdate();
	}

	/** [min, max] of the entry: its own domain, else the extent of the data; [0, 0] without one. */
	private static List<Object> extent(List<Object> data, final DataSlotEntry entry) {
		// For example, values 3, 7 and 5 with no declared domain give [3, 7]. A missing entry
		// gives [0, 0].
		if (entry == null) {
			return new ArrayEx<Object>(0, 0);
		}
		return entry.domain() != null ? entry.domain() : (List<Object>) Rave.extent(data.toArray(), (c, d, i, j) -> entry.getValue(d));
	}

	/** A CSS size property in pixels, within 0 and the extent. */
	private double size(String id, double extent) {
		// A missing or unconvertible property falls back to 10 px.
		Double v = CSSConverter.convertCSSSizeToPixelNumber(getProperty(id), extent, 10.0);
		// Clamps the size to [0, extent]. For example, 800 with an extent of 600 gives 600, and a
		// negative result gives 0.
		return Math.max(0.0, Math.min(v != null ? v.doubleValue() : 10.0, extent));
	}

	@Override
	protected String[] getGroupStructure() {
		// The three legend groups come in the order of the LEGEND_* indices, and draw() selects
		// them by these class names.
		return new String[] { "defs", "g.vizlibrary vizlibrary-tiledmap", "(", "rect.background chart", "g.chart", "g.legends", "(",
				"g.legends-layout", "g.legend region", "g.legend point", "g.legend size", ")", ")" };
	}
}
