/*
 * Checks map projections and their inverses, clipping, adaptive resampling, and the SVG path text
 * made by the geo path generator, all against fixed expected values. Static helpers build GeoJSON
 * objects, coordinate arrays and extents. Another helper rounds every number in path text, so the
 * expected strings stay short and stable. GeoSphericalTest reuses json and FC, and each test
 * builds its own projections from the shared Geo.INSTANCE factory.
 */
package com.ibm.rave.core.geo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.geo.DelegatingStreamListener;

/** Projections, clipping, resampling and the geo path, against D3 v3 results. */
public class GeoProjectionTest {

	private static final Geo geo = Geo.INSTANCE;
	/**
	 * One point, one two-point line and one square ring. The ring repeats its first position to
	 * close, as GeoJSON requires.
	 */
	static final String FC = "{\"type\":\"FeatureCollection\",\"features\":["
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[-100,40]}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[-120,30],[-80,45]]}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[-110,35],[-110,45],[-100,45],[-100,35],[-110,35]]]}}]}";

	static JSONObject json(String s) throws Exception {
		return JSONObject.parse(s);
	}

	/**
	 * Boxes each double into an ArrayEx, the coordinate type that projections take.
	 */
	static ArrayEx<Double> a(double... v) {
		ArrayEx<Double> r = new ArrayEx<Double>();
		for (double d : v) {
			r.add(d);
		}
		return r;
	}

	/**
	 * An extent is two corners, [x0, y0] then [x1, y1].
	 */
	private static ArrayEx<ArrayEx<Double>> extent(double x0, double y0, double x1, double y1) {
		ArrayEx<ArrayEx<Double>> e = new ArrayEx<ArrayEx<Double>>();
		e.add(a(x0, y0));
		e.add(a(x1, y1));
		return e;
	}

	// Path text with every number rounded to 3 decimals.
	static String round(Object path) {
		// The pattern also takes an exponent, so a tiny value such as 1.2E-14 rounds to 0 as well.
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?(E-?\\d+)?").matcher(String.valueOf(path));
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			// Each number is scaled by 1000, rounded and scaled back, then a trailing ".0" is cut:
			// -102.10612 gives -102.106, and 250.0 gives 250.
			m.appendReplacement(b, String.valueOf(Math.round(Double.parseDouble(m.group()) * 1000) / 1000.0).replaceAll("\\.0$", ""));
		}
		return m.appendTail(b).toString();
	}

	private static Object path(Projection p, String geojson) throws Exception {
		// The GeoJSON is passed as the datum. The path text comes back as an Object, or null when
		// nothing is drawn.
		return geo.path().projection(p).getValue(null, json(geojson), 0, 0);
	}

	private static void assertPoint(double x, double y, ArrayEx<Double> p) {
		assertEquals(x, p.get(0), 1e-6);
		assertEquals(y, p.get(1), 1e-6);
	}

	@Test
	public void projectsAndInvertsWithStandardProjections() {
		ArrayEx<Double> p = a(-100, 40);
		assertPoint(218.20061220085057, 135.56355219000838, geo.mercator.create().project(p));
		assertPoint(218.20061220085057, 145.28024488034023, geo.equirectangular.create().project(p));
		assertPoint(366.83902398967666, 153.58185854701912, geo.orthographic.create().project(p));
		assertPoint(431.9724414175537, 224.32635740613182, geo.albers().project(p));
		// For a point in the lower 48 states albersUsa matches plain albers. A point in Hawaii
		// lands in an inset, and a point in Europe gives null.
		assertPoint(431.9724414175537, 224.32635740613182, geo.albersUsa().project(p));
		assertPoint(298.4785715711044, 450.98746080412104, geo.albersUsa().project(a(-157.8583, 21.3069)));
		assertNull(geo.albersUsa().project(a(2, 48)));
		assertPoint(328.4042233986006, 80.77245043118833, geo.conicConformal.create().project(p));

		assertPoint(-106.95212175775367, 49.60493742085468, geo.mercator.create().invert(a(200, 100)));
		assertPoint(-157.7716320949864, 21.360410895218788, geo.albersUsa().invert(a(300, 450)));
		// With parallels set, inverting the projected point gives back (-100, 40).
		InvertibleProjection conic = geo.conicEqualArea.create().parallels(a(20, 50));
		assertPoint(-100, 40, conic.invert(conic.project(p)));
	}

	@Test
	public void pathRendersFeatureCollectionAndMeasuresFeature() throws Exception {
		// Scale 180/π with no translate makes the output numbers read as degrees, with latitude
		// flipped for screen y: (-100, 40) draws at -100,-40.
		Projection degrees = geo.equirectangular.create().scale(180 / Math.PI).translate(a(0, 0));
		// The point is drawn as a circle of radius 4.5. The line gains a midpoint at
		// -102.106,-39.215 because it follows the great circle, not the straight segment. The ring
		// closes with Z.
		assertEquals("M-100,-40m0,4.5a4.5,4.5 0 1,1 0,-9a4.5,4.5 0 1,1 0,9z"
				+ "M-120,-30L-102.106,-39.215L-80,-45M-110,-35L-110,-45L-100,-45L-100,-35Z", round(path(degrees, FC)));

		GeoPathGenerator usa = geo.path();
		JSONObject polygon = json("{\"type\":\"Polygon\",\"coordinates\":[[[-110,35],[-110,45],[-100,45],[-100,35],[-110,35]]]}");
		assertEquals("M277.076,304.169L304.698,118.009L435.925,130.473L428.007,318.504Z", round(usa.getValue(null, polygon, 0, 0)));
		// Area, centroid and bounds are in projected pixels, for the same shape as the path above.
		assertEquals(26633.197616580517, usa.area(polygon), 1e-6);
		assertArrayEquals(new double[] { 361.21961975654636, 219.96597780695268 }, usa.centroid(polygon), 1e-6);
		assertArrayEquals(new double[] { 277.0764765733503, 118.00905154148518 }, usa.bounds(polygon)[0], 1e-6);
		assertArrayEquals(new double[] { 435.9246995393797, 318.50355568226905 }, usa.bounds(polygon)[1], 1e-6);

		// With no projection, coordinates are drawn as given.
		GeoPathGenerator plain = geo.path().projection(null).pointRadius(2);
		// A point circle moves down by the radius, then draws two half arcs up and back.
		assertEquals("M3,4m0,2a2,2 0 1,1 0,-4a2,2 0 1,1 0,4z", plain.getValue(null, json("{\"type\":\"Point\",\"coordinates\":[3,4]}"), 0, 0));
	}

	@Test
	public void clipsToSphereEdgeAndExtent() throws Exception {
		// The line runs behind the globe; it is cut where it meets the horizon at x = 630.
		assertEquals("M480,250L537.403,250L586.066,250L618.582,250L630,250",
				round(path(geo.orthographic.create().clipAngle(90), "{\"type\":\"LineString\",\"coordinates\":[[0,0],[170,0]]}")));
		// A polygon crossing the horizon is closed along the horizon circle.
		assertEquals("M97.99,19.951L85.287,17.365L85.287,17.365L85.287,-17.365L97.99,-19.951L97.99,-19.951L99.538,-9.599L99.996,0.858L99.359,11.306Z",
				round(path(geo.orthographic.create().scale(100).translate(a(0, 0)).precision(0d).clipAngle(90),
						"{\"type\":\"Polygon\",\"coordinates\":[[[60,-10],[60,10],[120,10],[120,-10],[60,-10]]]}")));

		// The box spans x 400..500 and y 200..300. The square's east side falls past x = 500, so
		// the ring runs along that edge instead.
		Projection boxed = geo.mercator.create().clipExtent(extent(400, 200, 500, 300));
		assertEquals("M500,276.314L453.82,276.314L453.82,276.314L453.82,223.686L500,223.686L500,276.314Z",
				round(path(boxed, "{\"type\":\"Polygon\",\"coordinates\":[[[-10,-10],[-10,10],[10,10],[10,-10],[-10,-10]]]}")));
		// A polygon enclosing the whole box yields the box.
		assertEquals("M400,200L500,200L500,300L400,300Z",
				path(boxed, "{\"type\":\"Polygon\",\"coordinates\":[[[-60,-60],[-60,60],[60,60],[60,-60],[-60,-60]]]}"));

		// The plain clip transform and a user transform, chained on a recording listener.
		final List<String> out = new ArrayList<String>();
		// The handler map lets the transform act at each line end; here it records "end", so the
		// order of events can be checked.
		OMap<String, DelegatingStreamListener.BaseStreamStateHandler> handlers = new OMap<String, DelegatingStreamListener.BaseStreamStateHandler>();
		handlers.put(StreamListener.lineEndHandler, (DelegatingStreamListener.StreamStateHandler) () -> out.add("end"));
		DelegatingStreamListener recorder = new DelegatingStreamListener();
		recorder.setPointDelegate((x, y, z) -> out.add(Math.round(x) + "," + Math.round(y)));
		// Points flow from the clip extent to the transform and on to the recorder. The extent is
		// 0..100 on both axes.
		TransformStreamListener clip = geo.clipExtent().extent(extent(0, 0, 100, 100)).stream(geo.transform(handlers).stream(recorder));
		geo.stream(json("{\"type\":\"LineString\",\"coordinates\":[[-10,50],[50,50],[110,50]]}"), clip);
		// The line from x = -10 to 110 is cut at 0 and at 100, its inner vertex stays, and the
		// line end comes last.
		assertEquals("[0,50, 50,50, 100,50, end]", out.toString());
	}

	@Test
	public void resamplesLongLinesAdaptively() throws Exception {
		String line = "{\"type\":\"LineString\",\"coordinates\":[[-120,30],[-80,45]]}";
		// Default precision inserts intermediate points along the curved Mercator image of the
		// great circle.
		assertEquals("M165.841,167.604L187.951,152.282L212.688,138.231L240.286,126.357L270.56,117.794",
				round(path(geo.mercator.create(), line)));
		// Precision 0 turns resampling off, leaving just the two endpoints.
		assertEquals("M165.841,167.604L270.56,117.794", round(path(geo.mercator.create().precision(0d), line)));
	}

	@Test
	public void cutsAtAntimeridianAndWrapsPoles() throws Exception {
		Projection degrees = geo.equirectangular.create().scale(180 / Math.PI).translate(a(0, 0)).precision(0d);
		// Crossing the antimeridian, the ring is cut into a west piece at -180 and an east piece
		// at 180. The cut sits at latitude 10.151, not 10, because each edge follows a great
		// circle.
		assertEquals("M-180,-10.151L-170,-10L-170,10L-180,10.151L-180,-10.151ZM180,10.151L170,10L170,10L170,-10L180,-10.151L180,10.151Z",
				round(path(degrees, "{\"type\":\"Polygon\",\"coordinates\":[[[170,-10],[170,10],[-170,10],[-170,-10],[170,-10]]]}")));
		// This ring runs eastward around the north pole, so the polygon is all but the polar cap.
		assertEquals("M-180,-84.962L-120,-80L0,-80L0,-80L120,-80L180,-84.962L180,90L0,90L-180,90Z",
				round(path(degrees, "{\"type\":\"Polygon\",\"coordinates\":[[[0,80],[120,80],[-120,80],[0,80]]]}")));
	}

	@Test
	public void emptyGeometryDrawsNothing() throws Exception {
		GeoPathGenerator path = geo.path();
		JSONObject empty = json("{\"type\":\"FeatureCollection\",\"features\":[]}");
		// An empty collection draws nothing, so the text is null rather than an empty string. Its
		// area is 0 and its centroid NaN.
		assertNull(path.getValue(null, empty, 0, 0));
		assertEquals(0, path.area(empty), 0);
		assertTrue(Double.isNaN(path.centroid(empty)[0]));
		assertNull(path.getValue(null, json("{\"type\":\"MultiPolygon\",\"coordinates\":[]}"), 0, 0));
	}
}
