/*
 * Static helpers wrapping the com.ibm.json.java JSONObject, JSONArray and JSON classes, so callers
 * can build, read, change, copy and parse JSON through one set of methods. The helpers that take a
 * plain Object cast it to JSONObject internally. deepClone and getArrayItemByKey are built from
 * the smaller helpers here (keySet, getItem, put, size, add) rather than calling the library
 * directly.
 */
package com.ibm.rave.openpages.model.nativeImpl;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Set;

public class JSONUtility {
	
	public static void addAll(JSONArray jsonArray, JSONArray array) {
		jsonArray.addAll(array);		
	}
	
	public static void add(JSONArray jsonArray, Object object) {
		jsonArray.add(object);
		
	}
	
	public static void addAt(JSONArray array, Object item, int index) {
		array.add(index,item);
	}
	
	public static void setAt(JSONArray array, Object item, int index) {
		array.set(index,item);
	}
	
	public static Object clone(JSONObject jsonObject) {
		return jsonObject.clone();
	}
	
	public static JSONArray createJSONArray() {
		return new JSONArray();
	}
	
	public static void clearJSONArray(JSONArray array) {
		array.clear();		
	}
	
	public static JSONObject createJSONObject() {
		return new JSONObject();
	}
	
	public static JSONArray createSizedJSONArray(int size) {
		return new JSONArray(size);
	}
	
	/**
	 * Copies containers recursively: every JSONObject and JSONArray becomes a new instance, while
	 * any other value (string, number, boolean, null) is returned as is and shared. For
	 * {"a":[1,{"b":2}]} three new containers are built and the value 1 is reused.
	 */
	public static Object deepClone(Object object) {
		
		if (object instanceof JSONObject) {
			JSONObject base = (JSONObject) object;
			JSONObject result = createJSONObject();
			
			for (String key : keySet(base)) {
				put(result, key, deepClone(getItem(base, key)));
			}
			
			return result;
		}
		else if (object instanceof JSONArray) {
			JSONArray base = (JSONArray) object;
			JSONArray jsonArray = createSizedJSONArray(size(base));
			
			for (Object item : base) {
				add(jsonArray, deepClone(item));
			}
			
			
			return jsonArray;
		}
		else {
			return object;
		}
	}
	
	public static Object getArrayItem(JSONArray jsonArray,int i) {
		return jsonArray.get(i);
	}
	
	/**
	 * Returns the first entry whose field under key equals value. It returns null when the array
	 * is null or empty or has no match. Null entries are skipped, and each other entry must be a
	 * JSONObject whose field under key is a String or null.
	 */
	public static Object getArrayItemByKey(JSONArray jsonArray, String key, String value) {
		Object desiredObject = null;
		
		if (jsonArray != null && size(jsonArray) != 0) {
			int size = size(jsonArray);
			for (int i = 0; i < size; i++) {
				JSONObject obj = (JSONObject) getArrayItem(jsonArray,i);
				if(obj != null) {
					String id = (String) getItem(obj, key);
					if (id != null && id.equals(value)) {
						desiredObject = obj;
						break;
					}
				}
			}
		}
		
		return desiredObject;
	}
	
	public static Object getItem(Object jsonObject,String key) {
		return ((JSONObject) jsonObject).get(key);
	}
	
	public static String serialize(JSONObject object) throws IOException {
		return object.serialize();
	}
	
	/**
	 * Returns null, not an empty array, when the argument is not a JSONObject.
	 */
	public static String[] keySet(Object object) {
		if (object instanceof JSONObject) {
			Set obj = ((JSONObject) object).keySet();
			return (String[]) obj.toArray(new String[obj.size()]);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns null for input that is not an InputStream, Reader or String, so callers must check
	 * the result.
	 */
	public static JSONObject parse(Object stream) throws IOException {
		
		if (stream instanceof InputStream) {
			return JSONObject.parse((InputStream) stream);
		}
		else if (stream instanceof Reader) {
			return JSONObject.parse((Reader) stream);
		}
		else if (stream instanceof String) {
			return JSONObject.parse((String) stream);
		}
		
		return null;
	}
	
	public static JSONArtifact parseObjectOrArray(Object stream) throws IOException {
		
		if (stream instanceof InputStream) {
			return JSON.parse((InputStream) stream);
		}
		else if (stream instanceof Reader) {
			return JSON.parse((Reader) stream);
		}
		else if (stream instanceof String) {
			return JSON.parse((String) stream);
		}
		
		return null;
	}
	
	public static void put(Object jsonObject,String key, Object value) {
		((JSONObject) jsonObject).put(key, value);
	}
	
	public static void remove(Object jsonObject, String key) {
		((JSONObject) jsonObject).remove(key);
	}
	
	public static void removeAt(JSONArray array,int index) {
		array.remove(index);
	}
	
	/**
	 * The parameter is typed Object, so an Integer argument removes the first equal element, not
	 * the element at that index; removeAt handles positions.
	 */
	public static void removeFromArray(JSONArray array,Object o) {
		array.remove(o);
	}
	
	public static int indexOfInArray(JSONArray array,Object o) {
		return array.indexOf(o);
	}
	
	public static int size(JSONArray jsonArray) {
		return jsonArray.size();
	}
	
	public static JSONObject[] toArray(ArrayList<JSONObject> results) {
		return (JSONObject[]) results.toArray(new JSONObject[results.size()]);
	}
	
	/**
	 * A value whose text is "true" in any letter case gives true, and anything else gives false; a
	 * null value fails on toString.
	 */
	public static boolean parseBoolean(Object value) {
		return Boolean.parseBoolean(value.toString());
	}
	
	public static int getJSONArraySize(JSONArray array) {
		return array.size();
	}
}
