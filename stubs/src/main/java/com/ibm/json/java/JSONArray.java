/* Stand-in for an outside JSON package that cannot be had: a JSON array as a raw list; Gson does the parsing and writing. */
package com.ibm.json.java;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList implements JSONArtifact {

	public JSONArray() {
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	public static JSONArray parse(String text) throws IOException {
		Object value = JSON.read(new StringReader(text));
		if (!(value instanceof JSONArray)) {
			throw new IOException("JSON text is not an array");
		}
		return (JSONArray) value;
	}

	@Override
	public String serialize() throws IOException {
		return JSON.write(this);
	}

	@Override
	public String toString() {
		try {
			return serialize();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
