/*
 * Walks a GeoJSON object recursively and calls the StreamListener in a fixed order. Each position
 * gives point. Each line or ring is wrapped in lineStart/lineEnd, and each polygon's rings in
 * polygonStart/polygonEnd. The Sphere type gives sphere. Features and collections recurse into
 * their geometries.
 */
package com.ibm.rave.core.internal.geo;

import java.util.List;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;

/**
 * Walks a GeoJSON object and reports its geometry to a stream listener. Polygon rings are reported
 * without their closing point; a missing third coordinate is reported as NaN.
 */
public final class Stream {

	/**
	 * The class keeps no state, so one shared instance serves every caller.
	 */
	public static final Stream INSTANCE = new Stream();

	private Stream() {
	}

	public void stream(JSONObject o, StreamListener l) {
		// A null object, such as a feature without geometry, is skipped.
		if (o == null) {
			return;
		}
		Object type = o.get("type");
		if ("Feature".equals(type)) {
			stream((JSONObject) o.get("geometry"), l);
		} else if ("FeatureCollection".equals(type)) {
			for (Object f : (List<?>) o.get("features")) {
				stream((JSONObject) ((JSONObject) f).get("geometry"), l);
			}
		} else if ("GeometryCollection".equals(type)) {
			for (Object g : (List<?>) o.get("geometries")) {
				stream((JSONObject) g, l);
			}
		} else if ("Sphere".equals(type)) {
			l.sphere();
		} else {
			// Any other type reads its coordinates but reports nothing.
			List<?> c = (List<?>) o.get("coordinates");
			if ("Point".equals(type)) {
				point(c, l);
			} else if ("MultiPoint".equals(type)) {
				for (Object p : c) {
					point((List<?>) p, l);
				}
			} else if ("LineString".equals(type)) {
				line(c, l, 0);
			} else if ("MultiLineString".equals(type)) {
				for (Object line : c) {
					line((List<?>) line, l, 0);
				}
			} else if ("Polygon".equals(type)) {
				polygon(c, l);
			} else if ("MultiPolygon".equals(type)) {
				for (Object p : c) {
					polygon((List<?>) p, l);
				}
			}
		}
	}

	private static void point(List<?> p, StreamListener l) {
		l.point(((Number) p.get(0)).doubleValue(), ((Number) p.get(1)).doubleValue(),
				p.size() > 2 ? ((Number) p.get(2)).doubleValue() : Double.NaN);
	}

	private static void line(List<?> c, StreamListener l, int closed) {
		l.lineStart();
		// closed = 1 drops a ring's last position, which in GeoJSON repeats the first.
		for (int i = 0, n = c.size() - closed; i < n; i++) {
			point((List<?>) c.get(i), l);
		}
		l.lineEnd();
	}

	private static void polygon(List<?> rings, StreamListener l) {
		l.polygonStart();
		for (Object ring : rings) {
			line((List<?>) ring, l, 1);
		}
		l.polygonEnd();
	}
}
