package com.ibm.rave.library.framework.meta.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PreviewsMetadata;

/**
 * Reads the "previews" array of a configuration: [{"format": "svg", "tags": [...], "data": "..."}].
 * Each JSON read adds its previews after those already there.
 */
public class PreviewsMetadataImpl implements PreviewsMetadata {

	private final ArrayEx<JSONObject> _previews = new ArrayEx<JSONObject>();

	public void populate(JSONObject json) {
		JSONArray previews = (JSONArray) json.get("previews");
		if (previews != null) {
			for (Object p : previews) {
				_previews.add((JSONObject) p);
			}
		}
	}

	public PreviewsMetadata copy() {
		PreviewsMetadataImpl copy = new PreviewsMetadataImpl();
		copy._previews.addAll(_previews);
		return copy;
	}

	/**
	 * Every tag of every preview, once each.
	 */
	@Override
	public ArrayEx<String> getAllTags() {
		ArrayEx<String> all = new ArrayEx<String>();
		for (JSONObject p : _previews) {
			for (String tag : BundleConfigurationImpl.strings(p.get("tags"))) {
				if (!all.contains(tag)) {
					all.add(tag);
				}
			}
		}
		return all;
	}

	/**
	 * The first preview of the format that carries all of the tags (any, when tags is null), or
	 * null.
	 */
	@Override
	public String getPreview(String format, ArrayEx<String> tags) {
		for (JSONObject p : _previews) {
			if (format.equals(p.get("format"))
					&& (tags == null || BundleConfigurationImpl.strings(p.get("tags")).containsAll(tags))) {
				return ObjectConverter.asString(p.get("data"));
			}
		}
		return null;
	}

	@Override
	public ArrayEx<String> getPreviews(String format) {
		ArrayEx<String> result = new ArrayEx<String>();
		for (JSONObject p : _previews) {
			if (format.equals(p.get("format"))) {
				result.add(ObjectConverter.asString(p.get("data")));
			}
		}
		return result;
	}

	@Override
	public void configure(JSONObject config) {
		populate(config);
	}
}
