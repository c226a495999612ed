package com.ibm.rave.library.palette.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.palette.Palette;

/**
 * The palette definitions of all bundles ("colorpalettes"), keyed by id. A later definition with
 * the same id replaces the earlier one.
 */
public class PaletteRegistry {

	private static final String[] DEFAULT_FILLS = { "#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd",
			"#8c564b", "#e377c2", "#7f7f7f", "#bcbd22", "#17becf" };

	private final OMap<String, JSONObject> _palettes = new OMap<String, JSONObject>();

	@SuppressWarnings("unchecked")
	public void addPalettes(JSONArray palettes) {
		for (Object o : palettes) {
			JSONObject palette = (JSONObject) o;
			String id = ObjectConverter.asString(palette.get("id"));
			if (id != null) {
				_palettes.put(id, palette);
			}
		}
	}

	/**
	 * The definition as given, or null when the id is unknown.
	 */
	public JSONObject getJSONPalette(String id) {
		return _palettes.get(id);
	}

	/**
	 * A new palette per call, since views change the palette they get. The fillType chooses the
	 * class: "continuous", "conditional", anything else is categorical. Null for an unknown id.
	 */
	public Palette getPalette(String id) {
		JSONObject def = getJSONPalette(id);
		if (def == null) {
			return null;
		}
		String fillType = ObjectConverter.asString(def.get("fillType"));
		if ("continuous".equals(fillType)) {
			return new ContinuousPalette(def);
		}
		return "conditional".equals(fillType) ? new ConditionalPalette(def) : new CategoricalPalette(def);
	}

	/**
	 * A new categorical palette of ten colours.
	 */
	@SuppressWarnings("unchecked")
	public Palette getDefaultPalette() {
		JSONObject def = new JSONObject();
		JSONArray fills = new JSONArray();
		for (String fill : DEFAULT_FILLS) {
			fills.add(fill);
		}
		def.put("id", "default");
		def.put("fillType", "categorical");
		def.put("fills", fills);
		return new CategoricalPalette(def);
	}
}
