/* Stand-in for an outside chart-engine helper that cannot be had: static access to JSON objects and arrays. */
package com.ibm.vis.engine.internal.nativeImpl;

import java.util.Set;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public final class BasicFactory {

	private BasicFactory() {
	}

	public static Object getItem(Object obj, String key) {
		return ((JSONObject) obj).get(key);
	}

	public static Object getArrayItem(JSONArray array, int index) {
		return array.get(index);
	}

	public static int size(JSONArray array) {
		return array.size();
	}

	public static boolean isArray(Object value) {
		return value instanceof JSONArray;
	}

	public static boolean isObject(Object value) {
		return value instanceof JSONObject;
	}

	public static JSONArray createJSONArray() {
		return new JSONArray();
	}

	@SuppressWarnings("unchecked")
	public static void add(JSONArray array, Object item) {
		array.add(item);
	}

	@SuppressWarnings("unchecked")
	public static void put(Object obj, String key, Object value) {
		((JSONObject) obj).put(key, value);
	}

	/** A snapshot of the keys, or null for anything that is not a JSON object. */
	public static String[] keySet(Object obj) {
		if (!(obj instanceof JSONObject)) {
			return null;
		}
		Set<?> keys = ((JSONObject) obj).keySet();
		return keys.toArray(new String[keys.size()]);
	}

	public static void remove(Object obj, String key) {
		((JSONObject) obj).remove(key);
	}

	public static void removeAt(JSONArray array, int index) {
		array.remove(index);
	}
}
