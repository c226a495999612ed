/*
 * Records the output of a geo path in a PathActionDrawingContext, then replays it through
 * PathActionPathGenerator onto a Path2DHandler proxy that logs each method name with its
 * arguments. With a null projection, coordinates pass straight through, so both the polygon ring
 * and the point's circle appear in input units.
 */
package com.ibm.rave.core.internal.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.Geo;
import com.ibm.rave.core.geo.GeoPathGenerator;
import com.ibm.rave.core.geom.Path2DHandler;

/** A geo path drawn into a recording context, replayed as a node's path geometry. */
public class PathActionPathGeneratorTest {

	@Test
	public void replaysRecordedGeoPathOntoPathHandler() throws Exception {
		PathActionDrawingContext recorder = new PathActionDrawingContext();
		GeoPathGenerator path = Geo.INSTANCE.path().projection(null).context(recorder);
		// Drawing done before beginPath must not be replayed; the expected log starts with the
		// polygon.
		recorder.moveTo(99, 99);
		recorder.beginPath();
		// Once a context is set, getValue draws into that context and returns null instead of a
		// path string.
		assertNull(path.getValue(null, JSONObject.parse("{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[0,10],[10,10],[0,0]]]}"), 0, 0));
		path.getValue(null, JSONObject.parse("{\"type\":\"Point\",\"coordinates\":[5,6]}"), 0, 0);

		final List<String> calls = new ArrayList<String>();
		Path2DHandler handler = (Path2DHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Path2DHandler.class }, (proxy, m, args) -> calls.add(m.getName() + (args == null ? "" : Arrays.toString(args))));
		PathActionPathGenerator generator = new PathActionPathGenerator().context(recorder);
		generator.draw(handler);
		// The ring's repeated first vertex becomes closePath, and the point is drawn as a move to
		// (9.5, 6), 4.5 to the right of (5, 6), followed by one arcTo with radii 4.5.
		assertEquals("[moveTo[0.0, 0.0], lineTo[0.0, 10.0], lineTo[10.0, 10.0], closePath, moveTo[9.5, 6.0], "
				+ "arcTo[0.0, 0.0, 4.5, 4.5, 0.0, false, false, 5.0, 6.0]]", calls.toString());
		// The replaying generator's getValue returns null as well.
		assertNull(generator.getValue(null, null, 0, 0));
	}
}
