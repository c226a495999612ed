package com.ibm.rave.core.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value state of one Rave context. The default context is shared by the UI and timer threads,
 * so the store is synchronized; null values are allowed.
 */
public class RaveContext {
	private final Map<String, Object> data = Collections.synchronizedMap(new HashMap<String, Object>());

	public Object getData(String key) {
		return data.get(key);
	}

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	public Object removeData(String key) {
		return data.remove(key);
	}
}
