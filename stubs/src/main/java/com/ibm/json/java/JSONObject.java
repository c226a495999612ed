/* Stand-in for an outside JSON package that cannot be had: a JSON object as a raw map that keeps key order; Gson does the parsing and writing. */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;

@SuppressWarnings({ "rawtypes", "serial" })
public class JSONObject extends LinkedHashMap implements JSONArtifact {

	public static JSONObject parse(String text) throws IOException {
		return parse(new StringReader(text));
	}

	public static JSONObject parse(InputStream in) throws IOException {
		return parse(JSON.reader(in));
	}

	public static JSONObject parse(Reader reader) throws IOException {
		Object value = JSON.read(reader);
		if (!(value instanceof JSONObject)) {
			throw new IOException("JSON text is not an object");
		}
		return (JSONObject) value;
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
