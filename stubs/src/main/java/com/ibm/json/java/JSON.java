/*
 * Stand-in for an outside JSON package that cannot be had. Parsing and writing are handed to Gson;
 * this class only turns Gson's tree into JSONObject / JSONArray (integers as Long, other numbers as
 * Double, JSON null as null) and writes maps, lists and plain values back out.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

public final class JSON {

	private JSON() {
	}

	public static JSONArtifact parse(String text) throws IOException {
		return parse(new StringReader(text));
	}

	public static JSONArtifact parse(InputStream in) throws IOException {
		return parse(reader(in));
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		Object value = read(reader);
		if (!(value instanceof JSONArtifact)) {
			throw new IOException("JSON text is neither an object nor an array");
		}
		return (JSONArtifact) value;
	}

	static Reader reader(InputStream in) {
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	static Object read(Reader reader) throws IOException {
		try {
			return convert(JsonParser.parseReader(reader));
		} catch (JsonParseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object convert(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			JSONObject result = new JSONObject();
			for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
				result.put(e.getKey(), convert(e.getValue()));
			}
			return result;
		}
		if (element.isJsonArray()) {
			JSONArray result = new JSONArray();
			for (JsonElement e : (JsonArray) element) {
				result.add(convert(e));
			}
			return result;
		}
		JsonPrimitive p = (JsonPrimitive) element;
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			BigDecimal d = p.getAsBigDecimal();
			String text = p.getAsString();
			if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
				try {
					return d.longValueExact();
				} catch (ArithmeticException tooLarge) {
					// falls through to a double
				}
			}
			return d.doubleValue();
		}
		return p.getAsString();
	}

	static String write(Object value) throws IOException {
		StringWriter out = new StringWriter();
		JsonWriter writer = new JsonWriter(out);
		writer.setSerializeNulls(true);
		write(writer, value);
		writer.flush();
		return out.toString();
	}

	private static void write(JsonWriter writer, Object value) throws IOException {
		if (value == null) {
			writer.nullValue();
		} else if (value instanceof Map) {
			writer.beginObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				writer.name(String.valueOf(e.getKey()));
				write(writer, e.getValue());
			}
			writer.endObject();
		} else if (value instanceof List) {
			writer.beginArray();
			for (Object item : (List<?>) value) {
				write(writer, item);
			}
			writer.endArray();
		} else if (value instanceof Boolean) {
			writer.value((Boolean) value);
		} else if (value instanceof Number) {
			writer.value((Number) value);
		} else {
			writer.value(value.toString());
		}
	}
}
