/*
 * Draws a GeoJSON object on a map. A projection is fitted so that the features' projected bounds
 * fill 95% of the bounds and sit at their centre, unless a positive base scale replaces the fit.
 * Data rows are joined to features by comparing the row's id accessor with each feature's id, as
 * strings. Every feature gets a filled path. Matched features also get a bubble and a label, kept
 * in region groups above the paths. panMap and zoomMap only change the pan offset and zoom factor;
 * the next execute applies them and skips transitions for that draw.
 */
package com.ibm.rave.bundles.components;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.utilities.BundleLabelDropper;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geo.GeoPathGenerator;
import com.ibm.rave.core.geo.Projection;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.palette.Palette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the features of a GeoJSON object in a projection fitted to the bounds (or at the base
 * scale), each as "g.feature" holding a "path.element-shape-path" filled from the row whose feature
 * id matches the feature's id property. After all features comes one "g.region" per matched row
 * with its bubble (a circle at the feature's centroid, sized by the bubble scale) and its label, so
 * bubbles and labels stay above every region. Pan and zoom move and scale the fitted projection;
 * the zoom is clamped to the zoom extent.
 */
public class MapComponentImpl extends BundleComponentImpl<MapComponentImpl> {

	/** A feature with its row (null when no row has its id) and its projected centroid. */
	private static final class Region {
		/**
		 * The feature as drawn.
		 */
		JSONObject feature;
		/**
		 * The data row for this feature, or null when no row matched.
		 */
		Object row;
		/**
		 * The centroid in screen pixels, taken after the projection is fitted; bubbles and labels
		 * are placed here.
		 */
		double[] centroid;
	}

	/**
	 * Either a collection with a "features" array or a single Feature.
	 */
	private JSONObject _geoJSON;
	private String _borderWidth, _borderColor, _bubbleBorderWidth, _bubbleBorderColor, _nullColor;
	private String _idLookup;
	private Object[] _data;
	/**
	 * Set by regionsAndBubblesData and cleared at the end of execute, so the flash plays only on
	 * the first draw after new data.
	 */
	private boolean _newData;
	private SingleValueFunction<Object, Object> _featureId, _bubbleColor, _bubbleSize, _featureLabel;
	private ValueFunction<Object, String> _labelFormatter;
	private Palette _bubblePalette, _regionPalette;
	private AbstractScale<?, ?> _bubbleScale;
	private double _defaultBubbleSize = 5.0;
	private RectStruct _bounds;
	/**
	 * Limits on the factor applied to the fitted scale, not on absolute projection scales.
	 */
	private double _minZoom = 1.0, _maxZoom = 15.0;
	private boolean _showLabels, _dropLabels, _regionAnimation, _bubbleAnimation, _flash;
	private double _regionDuration, _bubbleDuration, _flashDuration;
	private String _projectionType;
	private double _rotateLon, _rotateLat;
	/**
	 * NaN, zero or a negative value all mean the scale is fitted to the bounds.
	 */
	private double _baseScale = Double.NaN;
	/** The fitted scale, the zoom factor on it and the pan offset, in pixels. */
	private double _fitScale = 1.0, _zoom = 1.0, _panX, _panY;
	/**
	 * Set by pan and zoom so that the next draw follows the gesture without transitions; cleared
	 * at the end of execute.
	 */
	private boolean _interactive;

	@Override
	public String type() {
		return "MapComponent";
	}

	@Override
	protected void execute(Selector g) {
		preExecute();
		List<?> features = features();
		// With nothing to draw or nowhere to draw it, everything in the group is removed.
		if (features == null || _bounds == null) {
			g.selectAll("*").remove();
			return;
		}
		Projection projection = projection();
		GeoPathGenerator path = Rave.geo.path().projection(projection);
		// Fit at scale 1: the projected bounds of all features, centred in the bounds.
		projection.scale(1).translate(new ArrayEx<Object>(0.0, 0.0));
		// The bounds come back as [[minX, minY], [maxX, maxY]] in projected units.
		double[][] b = path.bounds(_geoJSON);
		// The floor keeps a zero-width or zero-height extent, such as a single point, from
		// dividing by zero.
		double w = Math.max(b[1][0] - b[0][0], 1e-9), h = Math.max(b[1][1] - b[0][1], 1e-9);
		// For example, bounds of 400 by 200 and an extent of 2 by 0.5 give max(0.005, 0.0025) =
		// 0.005, so the fit is 0.95 / 0.005 = 190, leaving a 5% margin on the tighter side.
		_fitScale = _baseScale > 0 ? _baseScale : 0.95 / Math.max(w / _bounds.width, h / _bounds.height);
		double s = scaleProjection();
		// This moves the centre of the scaled extent, s times (min + max) / 2, to the centre of
		// the bounds, then adds the pan. An extent running from -1 to 1 in bounds at x 0 and width
		// 400 gives a translate x of 200 + panX.
		projection.scale(s).translate(new ArrayEx<Object>(_bounds.x + _panX + (_bounds.width - s * (b[0][0] + b[1][0])) / 2,
				_bounds.y + _panY + (_bounds.height - s * (b[0][1] + b[1][1])) / 2));

		Map<String, Object> rows = new HashMap<String, Object>();
		// When two rows share an id, the later row replaces the earlier one in the map.
		if (_data != null && _featureId != null)
			for (Object row : _data)
				rows.put(ObjectConverter.toString(_featureId.getValue(row)), row);
		ArrayEx<Region> regions = new ArrayEx<Region>(), matched = new ArrayEx<Region>();
		// Every feature gets a path, but only the features with a row get a bubble and a label.
		for (Object f : features) {
			Region r = new Region();
			r.feature = (JSONObject) f;
			r.row = rows.get(featureId(r.feature));
			r.centroid = path.centroid(r.feature);
			regions.add(r);
			if (r.row != null)
				matched.add(r);
		}

		// Regions, keyed by feature id, all below the bubble groups.
		final MapComponentImpl self = this;
		// Keying by feature id lets an existing group keep its feature across redraws, even when
		// the order changes.
		Selector featureGroups = g.selectAll("g.feature").data(regions.toArray(), (c, d, i, j) -> self.featureId(((Region) d).feature));
		featureGroups.exit().remove();
		// Inserting before the first region group keeps new region shapes under the bubbles and
		// labels that are already drawn.
		featureGroups.enter().insert("g", "g.region").attr("class", "feature").append("path").attr("class", "element-shape-path");
		Selector paths = featureGroups.select("path.element-shape-path").attr("d", (c, d, i, j) -> path.getValue(c, ((Region) d).feature, i, j));
		updateBorder(paths, _borderWidth, _borderColor);
		// A feature with no row, or a map with no region palette, gets the null colour.
		ValueFunction<Object, Object> regionFill = (c, d, i, j) -> fill(self._regionPalette, ((Region) d).row);
		animate(paths, _regionAnimation, _regionDuration).style("fill", regionFill);
		// Only new data triggers the flash, which fades the regions from 0.3 opacity up to full.
		if (_flash && _newData)
			paths.style("fill-opacity", 0.3).transition("flash").duration(_flashDuration).style("fill-opacity", 1.0);

		// Bubbles and labels of the regions that have a row.
		Selector regionGroups = g.selectAll("g.region").data(matched.toArray(), (c, d, i, j) -> self.featureId(((Region) d).feature));
		// A region whose row is gone loses its bubble and label together.
		regionGroups.exit().remove();
		Selector entered = regionGroups.enter().append("g").attr("class", "region");
		// New bubbles start at radius zero, so an animated radius grows from nothing.
		entered.append("circle").attr("class", "element-shape-path bubble").attr("r", 0);
		entered.append("text").attr("class", "element-label").style("text-anchor", "middle");
		Selector bubbles = regionGroups.select("circle.bubble");
		// With neither a size accessor nor a colour accessor the bubbles are hidden, while their
		// groups stay in place for the labels.
		if (_bubbleSize == null && _bubbleColor == null) {
			bubbles.style("display", "none");
		} else {
			// Setting display to null clears a "none" left by an earlier draw.
			bubbles.style("display", null).attr("cx", (c, d, i, j) -> ((Region) d).centroid[0]).attr("cy", (c, d, i, j) -> ((Region) d).centroid[1]);
			updateBorder(bubbles, _bubbleBorderWidth, _bubbleBorderColor);
			animate(bubbles, _bubbleAnimation, _bubbleDuration).attr("r", (c, d, i, j) -> self.radius(((Region) d).row))
					.style("fill", (c, d, i, j) -> fill(self._bubblePalette, ((Region) d).row));
		}
		Selector labels = regionGroups.select("text.element-label");
		// Labels need both the show flag and a label accessor; the dropper is sized to the map
		// bounds and given the drop flag.
		if (_showLabels && _featureLabel != null) {
			labels.style("display", null).attr("x", (c, d, i, j) -> ((Region) d).centroid[0]).attr("y", (c, d, i, j) -> ((Region) d).centroid[1])
					.attr("dy", "0.35em").text((c, d, i, j) -> self.label(((Region) d).row));
			BundleLabelDropper dropper = new BundleLabelDropper();
			dropper.configureForDataLabels(_bounds);
			dropper.drop(labels, _dropLabels);
		} else {
			labels.style("display", "none");
		}
		// Clearing both flags means a redraw without new data does not flash and brings
		// transitions back.
		_newData = false;
		_interactive = false;
	}

	private List<?> features() {
		if (_geoJSON == null)
			return null;
		Object list = _geoJSON.get("features");
		// A lone Feature is wrapped as a one-item list; any other object yields null, and execute
		// then clears the map.
		return list instanceof JSONArray ? (JSONArray) list : "Feature".equals(_geoJSON.get("type")) ? new ArrayEx<Object>(_geoJSON) : null;
	}

	/** The feature's id property (idLookup), else its id. */
	private String featureId(JSONObject feature) {
		Object props = feature.get("properties");
		// The lookup property is used only when the feature has a properties object; otherwise the
		// feature's own id is used.
		Object id = _idLookup != null && props instanceof JSONObject ? ((JSONObject) props).get(_idLookup) : feature.get("id");
		return ObjectConverter.toString(id);
	}

	private Projection projection() {
		// A null or unrecognised type falls through to mercator.
		String type = _projectionType == null ? "" : _projectionType;
		Projection p;
		switch (type) {
			case "albers": p = Rave.geo.albers(); break;
			// This projection is returned before the rotation step, so a set rotation never
			// reaches it.
			case "albersUsa": return Rave.geo.albersUsa();
			case "transverseMercator": p = Rave.geo.transverseMercator.create(); break;
			case "equirectangular": p = Rave.geo.equirectangular.create(); break;
			case "orthographic": p = Rave.geo.orthographic.create(); break;
			case "stereographic": p = Rave.geo.stereographic.create(); break;
			case "gnomonic": p = Rave.geo.gnomonic.create(); break;
			case "azimuthalEqualArea": p = Rave.geo.azimuthalEqualArea.create(); break;
			case "azimuthalEquidistant": p = Rave.geo.azimuthalEquidistant.create(); break;
			case "conicEqualArea": p = Rave.geo.conicEqualArea.create(); break;
			case "conicConformal": p = Rave.geo.conicConformal.create(); break;
			case "conicEquidistant": p = Rave.geo.conicEquidistant.create(); break;
			case "winkel3": p = Rave.geo.winkel3.create(); break;
			default: p = Rave.geo.mercator.create();
		}
		// Only a set rotation replaces the projection's own (albers centres on the USA by rotation).
		return _rotateLon == 0 && _rotateLat == 0 ? p : p.rotate(new ArrayEx<Double>(_rotateLon, _rotateLat));
	}

	private Selection<?> animate(Selector s, boolean enabled, double duration) {
		// A transition is used only when it is enabled, its duration is positive and the draw is
		// not following a pan or zoom.
		return enabled && duration > 0 && !_interactive ? s.transition().duration(duration) : s;
	}

	private Object fill(Palette palette, Object row) {
		// When there is no palette or no matched row, the null colour is used.
		return palette == null || row == null ? _nullColor : palette.getValue(null, row, 0, 0);
	}

	private double radius(Object row) {
		Object v = _bubbleSize == null ? null : _bubbleSize.getValue(row);
		// The default size applies when there is no size accessor, the value is null or no bubble
		// scale is set; otherwise the scale's output, as a number, is the radius.
		return v == null || _bubbleScale == null ? _defaultBubbleSize : ObjectConverter.toDouble(_bubbleScale.getValue(null, v, 0, 0));
	}

	private String label(Object row) {
		Object v = _featureLabel.getValue(row);
		// A null value gives no text; otherwise the formatter is used when set, and plain text
		// when not.
		return v == null ? null : _labelFormatter != null ? _labelFormatter.getValue(null, v, 0, 0) : ObjectConverter.toString(v);
	}

	/** Moves the map by the drag delta. */
	public MapComponentImpl panMap(double dx, double dy) {
		// Offsets accumulate in pixels and take effect on the next execute.
		_panX += dx;
		_panY += dy;
		_interactive = true;
		return this;
	}

	/** Zooms to the projection scale, within the zoom extent, keeping the centre of the bounds. */
	public MapComponentImpl zoomMap(double scale) {
		// The zoom is a factor on the fitted scale. With a fit of 190, a scale of 950 gives 5, and
		// 19000 gives 100, which is clamped to the default maximum of 15.
		double zoom = Math.max(_minZoom, Math.min(_maxZoom, scale / _fitScale));
		// The pan is scaled by the change in zoom so that the point at the centre of the bounds
		// stays there, because a screen offset from that centre is s times the projected offset
		// plus the pan.
		_panX *= zoom / _zoom;
		_panY *= zoom / _zoom;
		_zoom = zoom;
		_interactive = true;
		return this;
	}

	/** The current projection scale: the fitted (or base) scale times the zoom. */
	public double scaleProjection() {
		// This uses the fit from the last execute, so before the first draw it is just the zoom
		// factor.
		return _fitScale * _zoom;
	}

	public MapComponentImpl setZoomExtent(double minFactor, double maxFactor) {
		_minZoom = minFactor;
		_maxZoom = maxFactor;
		return this;
	}

	/** New bounds fit the map again, dropping any pan and zoom. */
	public MapComponentImpl bounds(RectStruct bounds) {
		// Pan and zoom are relative to the old fit, so both are reset; the next execute fits the
		// map to the new bounds.
		_bounds = bounds;
		_panX = _panY = 0;
		_zoom = 1.0;
		return this;
	}

	public MapComponentImpl geoJSONObject(JSONObject geoJSON) {
		_geoJSON = geoJSON;
		return this;
	}

	public MapComponentImpl geoJSONfeatureIdLookup(String idLookup) {
		// Null or empty means matching on the feature's own id.
		_idLookup = idLookup == null || idLookup.isEmpty() ? null : idLookup;
		return this;
	}

	public MapComponentImpl regionsAndBubblesData(Object[] data) {
		_data = data;
		_newData = true;
		return this;
	}

	public MapComponentImpl featureId(SingleValueFunction<Object, Object> accessor) {
		_featureId = accessor;
		return this;
	}

	public MapComponentImpl bubbleColor(SingleValueFunction<Object, Object> accessor) {
		_bubbleColor = accessor;
		return this;
	}

	public MapComponentImpl bubbleSize(SingleValueFunction<Object, Object> accessor) {
		_bubbleSize = accessor;
		return this;
	}

	public MapComponentImpl featureLbl(SingleValueFunction<Object, Object> accessor) {
		_featureLabel = accessor;
		return this;
	}

	public MapComponentImpl labelFormatter(ValueFunction<Object, String> formatter) {
		_labelFormatter = formatter;
		return this;
	}

	public MapComponentImpl borderWidth(String width) {
		_borderWidth = width;
		return this;
	}

	public MapComponentImpl borderColor(String color) {
		_borderColor = color;
		return this;
	}

	public MapComponentImpl bubbleBorderWidth(String width) {
		_bubbleBorderWidth = width;
		return this;
	}

	public MapComponentImpl bubbleBorderColor(String color) {
		_bubbleBorderColor = color;
		return this;
	}

	public MapComponentImpl bubblePalette(Palette palette) {
		_bubblePalette = palette;
		return this;
	}

	public MapComponentImpl regionPalette(Palette palette) {
		_regionPalette = palette;
		return this;
	}

	public MapComponentImpl nullColor(String color) {
		_nullColor = color;
		return this;
	}

	public MapComponentImpl bubbleScale(AbstractScale<?, ?> scale) {
		_bubbleScale = scale;
		return this;
	}

	public MapComponentImpl defaultBubbleSize(double size) {
		_defaultBubbleSize = size;
		return this;
	}

	public MapComponentImpl featureLabel(boolean show) {
		_showLabels = show;
		return this;
	}

	public MapComponentImpl dropLabels(boolean drop) {
		_dropLabels = drop;
		return this;
	}

	public MapComponentImpl projectionType(String type) {
		_projectionType = type;
		return this;
	}

	public MapComponentImpl rotation(double longitude, double latitude) {
		_rotateLon = longitude;
		_rotateLat = latitude;
		return this;
	}

	public MapComponentImpl baseScale(double scale) {
		// Zero, a negative value or NaN keeps the fitted scale.
		_baseScale = scale;
		return this;
	}

	public MapComponentImpl regionAnimationDuration(double duration) {
		_regionDuration = duration;
		return this;
	}

	public MapComponentImpl regionAnimation(boolean enabled) {
		_regionAnimation = enabled;
		return this;
	}

	public MapComponentImpl bubbleAnimationDuration(double duration) {
		_bubbleDuration = duration;
		return this;
	}

	public MapComponentImpl bubbleAnimation(boolean enabled) {
		_bubbleAnimation = enabled;
		return this;
	}

	public MapComponentImpl flashDuration(double duration) {
		_flashDuration = duration;
		return this;
	}

	public MapComponentImpl flash(boolean enabled) {
		_flash = enabled;
		return this;
	}
}
