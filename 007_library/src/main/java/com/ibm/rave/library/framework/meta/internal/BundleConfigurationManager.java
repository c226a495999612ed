package com.ibm.rave.library.framework.meta.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.Bundle;
import com.ibm.rave.library.framework.BundleInfo;
import com.ibm.rave.library.framework.meta.BundleConfiguration;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * The named configurations a bundle exports, read from the "configurations" array of its
 * configuration objects.
 */
public class BundleConfigurationManager {

	private final ArrayEx<BundleConfiguration> _configurations = new ArrayEx<BundleConfiguration>();
	private BundleInfo _info;

	/**
	 * The configurations made later answer info() with this bundle info.
	 */
	public void setBundleInfo(Bundle bundle, BundleInfo info) {
		_info = info;
	}

	public void populate(JSONObject config, MessagesRegistry messages) {
		JSONArray configurations = (JSONArray) config.get("configurations");
		if (configurations != null) {
			for (Object c : configurations) {
				_configurations.add(new BundleConfigurationImpl((JSONObject) c, _info, messages));
			}
		}
	}

	public ArrayEx<BundleConfiguration> configurations() {
		return _configurations;
	}

	/**
	 * The first configuration with that id, or null.
	 */
	public BundleConfiguration configuration(String id) {
		for (BundleConfiguration c : _configurations) {
			if (id.equals(c.id())) {
				return c;
			}
		}
		return null;
	}
}
