/*
 * Checks measures on the unit sphere (area in steradians, length and distance in radians, bounds
 * and centroids in degrees), great-circle interpolation and rotation, and generated circles,
 * graticules and great arcs. It shares the json helper and the FC collection with
 * GeoProjectionTest.
 */
package com.ibm.rave.core.geo;

import static com.ibm.rave.core.geo.GeoProjectionTest.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.ibm.json.java.JSONObject;

/** Spherical measures, interpolation, rotation and generated shapes, against D3 v3 results. */
public class GeoSphericalTest {

	private static final Geo geo = Geo.INSTANCE;
	private static final String POLYGON = "{\"type\":\"Polygon\",\"coordinates\":[[[-110,35],[-110,45],[-100,45],[-100,35],[-110,35]]]}";

	/**
	 * Reads the first two entries of a coordinate list as doubles, for array comparison.
	 */
	private static double[] xy(Object point) {
		List<?> p = (List<?>) point;
		return new double[] { ((Number) p.get(0)).doubleValue(), ((Number) p.get(1)).doubleValue() };
	}

	@Test
	public void measuresOnTheSphere() throws Exception {
		JSONObject polygon = json(POLYGON), fc = json(GeoProjectionTest.FC);
		assertEquals(0.02329142029580822, geo.area(polygon), 1e-12);
		// The whole sphere is 4π steradians.
		assertEquals(4 * Math.PI, geo.area(json("{\"type\":\"Sphere\"}")), 1e-12);
		double[][] bounds = geo.bounds(fc);
		// The northern edge of the polygon bulges above 45° along its great circle.
		assertArrayEquals(new double[] { -120, 30 }, bounds[0], 1e-9);
		assertArrayEquals(new double[] { -80, 45.10922154799247 }, bounds[1], 1e-9);
		assertArrayEquals(new double[] { -105, 39.98390065338378 }, geo.centroid(polygon), 1e-9);
		// The centroid of an equatorial line is its midpoint.
		assertArrayEquals(new double[] { 5, 0 }, geo.centroid(json("{\"type\":\"LineString\",\"coordinates\":[[0,0],[10,0]]}")), 1e-9);
		assertEquals(1.0771268675686425, geo.length(fc), 1e-12);
		// Angular distance, in radians, between (-100, 40) and (2, 48).
		assertEquals(1.1905899406046667, geo.distance(new double[] { -100, 40 }, new double[] { 2, 48 }), 1e-12);
	}

	@Test
	public void interpolatesAndRotatesAlongGreatCircles() {
		// Halfway along the great circle from (0, 0) to (90, 45) is (35.26, 30), not the linear
		// midpoint (45, 22.5).
		assertArrayEquals(new double[] { 35.26438968275466, 30 }, geo.interpolate(new double[] { 0, 0 }, new double[] { 90, 45 }).interpolate(.5), 1e-9);
		// The rotation angles are in degrees, and invert undoes rotate.
		SphericalRotator r = geo.rotation(new double[] { 90, 30, 10 });
		assertArrayEquals(new double[] { 109.66250219658431, 21.84189613674296 }, r.rotate(new double[] { 10, 20 }), 1e-9);
		assertArrayEquals(new double[] { 10, 20 }, r.invert(r.rotate(new double[] { 10, 20 })), 1e-9);
	}

	@Test
	public void generatesCircleGraticuleAndGreatArc() {
		// Origin (20, 30), radius 10 degrees, one vertex per 45 degrees: 360 / 45 = 8 steps, plus
		// a closing copy of the first, gives 9.
		List<?> ring = (List<?>) ((List<?>) geo.circle().origin(new double[] { 20, 30 }).angle(10).precision(45).generate().get("coordinates")).get(0);
		assertEquals(9, ring.size());
		assertArrayEquals(new double[] { 8.853860743828136, 27.79374161507983 }, xy(ring.get(0)), 1e-9);
		assertArrayEquals(new double[] { 9.955606957275545, 35.35638033852118 }, xy(ring.get(1)), 1e-9);
		assertArrayEquals(xy(ring.get(0)), xy(ring.get(8)), 1e-9);

		// The default graticule generates 53 line coordinate lists.
		assertEquals(53, ((List<?>) geo.graticule().generate().get("coordinates")).size());
		List<?> meridian = (List<?>) geo.graticule().lines().get(1).get("coordinates");
		assertEquals(3, meridian.size());
		// The meridian's points stay 1e-6 away from the equator and from the pole.
		assertArrayEquals(new double[] { -90, 1e-6 }, xy(meridian.get(1)), 1e-9);
		assertArrayEquals(new double[] { -90, 89.999999 }, xy(meridian.get(2)), 1e-9);
		// A quarter of the equator spans π/2 radians.
		assertEquals(Math.PI / 2, geo.greatArc().source(new double[] { 0, 0 }).target(new double[] { 90, 0 }).distance(), 1e-12);
	}

	@Test
	public void handlesAntimeridianPolesAndEmptyInput() throws Exception {
		JSONObject across = json("{\"type\":\"Polygon\",\"coordinates\":[[[170,-10],[170,10],[-170,10],[-170,-10],[170,-10]]]}");
		// West lies east of east when the box crosses the antimeridian.
		assertArrayEquals(new double[] { 170, -10.151081711048134 }, geo.bounds(across)[0], 1e-9);
		assertArrayEquals(new double[] { -170, 10.151081711048134 }, geo.bounds(across)[1], 1e-9);
		assertEquals(0.12243718284297211, geo.area(across), 1e-12);

		JSONObject aroundPole = json("{\"type\":\"Polygon\",\"coordinates\":[[[0,80],[120,80],[-120,80],[0,80]]]}");
		// The area is close to 4π ≈ 12.566, as the ring encloses all but the region near the pole.
		assertEquals(12.526445669201554, geo.area(aroundPole), 1e-9);
		// The bounds span all longitudes and reach down to the south pole.
		assertArrayEquals(new double[] { -180, -90 }, geo.bounds(aroundPole)[0], 0);
		assertArrayEquals(new double[] { 180, 84.96163122670252 }, geo.bounds(aroundPole)[1], 1e-9);

		JSONObject empty = json("{\"type\":\"GeometryCollection\",\"geometries\":[]}");
		assertEquals(0, geo.area(empty), 0);
		assertEquals(0, geo.length(empty), 0);
		// Empty input gives zero area and length but NaN bounds and centroid.
		assertTrue(Double.isNaN(geo.bounds(empty)[0][0]));
		assertTrue(Double.isNaN(geo.centroid(empty)[1]));
	}
}
