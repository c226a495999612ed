/*
 * Checks the outline polygons the image map builds from each kind of SVG shape after transforms,
 * flattening, expansion and banding, using map and text from ImageMapTest. Items come back in
 * reverse document order, so the index passed to points counts from the last appended node.
 */
package com.ibm.rave.library.ext.imagemap.internal.geom;

import static com.ibm.rave.library.ext.imagemap.ImageMapTest.map;
import static com.ibm.rave.library.ext.imagemap.ImageMapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.library.ext.imagemap.ImageMapResult;

import java.util.List;

import org.junit.Test;

public class ImageMapNodeGeometryTest {

	/**
	 * Fails unless the result's error code is 0, then returns the points of the chosen item.
	 */
	private static List<PointStruct> points(ImageMapResult r, int item) {
		assertEquals(0, r.errorCode());
		return r.sceneItems().get(item).points();
	}

	@Test
	public void closedShapesGrowOutwardWhicheverWayTheyWind() {
		// Outline 5 leaves these closed shapes alone; only expand 1 moves every edge out by one
		// pixel.
		ImageMapResult r = map(4, 5, 1, root -> {
			// rotate(90) maps (x,y) to (-y,x) and the translation then adds (100,50), so corner
			// (10,0) goes to (100,60) and (30,10) to (90,80): x spans 90 to 100 and y spans 60 to
			// 80 before the 1-pixel growth.
			root.append("g").attr("transform", "translate(100,50) rotate(90)").append("rect").attr("class", "axis-title")
					.attr("x", 10).attr("y", 0).attr("width", 20).attr("height", 10);
			root.append("polygon").attr("class", "axis-title").attr("points", "0,0 10,0 10,10 0,10");
			// The same square wound the other way, with its first point repeated, still grows
			// outward and comes back as four corners starting from (0,10).
			root.append("polygon").attr("class", "axis-title").attr("points", "0,10 10,10 10,0 0,0 0,10");
		}, "axis-title");
		assertEquals("-1,11 11,11 11,-1 -1,-1", text(points(r, 0)));
		assertEquals("-1,-1 11,-1 11,11 -1,11", text(points(r, 1)));
		assertEquals("101,59 101,81 89,81 89,59", text(points(r, 2)));
	}

	@Test
	public void circlesFlattenWithinTheGivenPixels() {
		ImageMapResult r = map(1, 0, 0, root -> root.append("g").attr("transform", "translate(50,60) scale(2,1)")
				.append("circle").attr("class", "axis-title").attr("cx", 10).attr("r", 20), "axis-title");
		List<PointStruct> p = points(r, 0);
		// a radius of 40 on screen and at most 1 pixel off the curve: pi / acos(1 - 1/40) sides, rounded up
		assertEquals(15, p.size());
		for (PointStruct q : p) {
			// scale(2,1) turns the circle into an ellipse centred at (70,60) with radii 40 and 20,
			// and every point must lie on it.
			double dx = (q.x - 70) / 40, dy = (q.y - 60) / 20;
			assertEquals(1, dx * dx + dy * dy, 1e-9);
		}
		assertEquals("110,60", text(p.subList(0, 1)));
		// With a tolerance far larger than the radius, the result is four points at quarter turns,
		// starting on the positive x axis.
		r = map(100, 0, 0, root -> root.append("circle").attr("class", "axis-title").attr("r", 20), "axis-title");
		assertEquals("20,0 0,20 -20,0 0,-20", text(points(r, 0)));
	}

	@Test
	public void openAndFlatShapesBecomeBandsOutlinePlusExpandWide() {
		ImageMapResult r = map(4, 1, 1, root -> {
			root.append("line").attr("class", "axis-tick").attr("x1", 0).attr("y1", 0).attr("x2", 10).attr("y2", 0);
			root.append("polyline").attr("class", "axis-tick").attr("points", "0,0 10,0 10,10");
			// The zero-width rect becomes a band around its vertical segment from (5,5) to (5,15):
			// x 3 to 7 and y 3 to 17, which is item 0.
			root.append("rect").attr("class", "axis-tick").attr("x", 5).attr("y", 5).attr("width", 0).attr("height", 10);
		}, "axis-tick");
		// Each band reaches outline + expand = 1 + 1 = 2 pixels beyond its segment on every side,
		// ends included.
		assertEquals("7,3 7,17 3,17 3,3", text(points(r, 0)));
		// The bent polyline keeps a square outer corner at (12,-2) and an inner corner at (8,2).
		assertEquals("-2,-2 12,-2 12,12 8,12 8,2 -2,2", text(points(r, 1)));
		assertEquals("-2,-2 12,-2 12,2 -2,2", text(points(r, 2)));
	}

	@Test
	public void aPolylineBackToItsStartKeepsItsLastSegment() {
		ImageMapResult r = map(4, 1, 1, root -> {
			root.append("polyline").attr("class", "axis-tick").attr("points", "0,0 10,0 10,10 0,0");
			root.append("polygon").attr("class", "axis-tick").attr("points", "0,0 10,0 0,0");
		}, "axis-tick");
		// The segment from (10,10) back to (0,0) is kept as a diagonal band; 2.828 is 2·√2, the
		// 2-pixel offset of a 45-degree edge measured along an axis.
		assertEquals("-2,-2 12,-2 12,14.828 -2.828,0 0,-2.828 8,5.172 8,2 -2,2", text(points(r, 1)));
		// The polygon that doubles back on itself gives the band of a single segment, the same as
		// a line from (0,0) to (10,0).
		assertEquals("-2,-2 12,-2 12,2 -2,2", text(points(r, 0)));
	}

	@Test
	public void pathsFollowTheirFlattenedOutline() {
		ImageMapResult r = map(1, 0, 1, root -> {
			// Scale 2 and the translation make the square span 100 to 120 by 50 to 70; expand 1
			// gives 99 to 121 by 49 to 71, which is item 1.
			root.append("g").attr("transform", "translate(100,50) scale(2)").append("path").attr("class", "axis-title").attr("d", "M0,0H10V10H0Z");
			root.append("path").attr("class", "axis-title").attr("d", "M0,0L10,0A10,10 0 0,1 0,10Z");
		}, "axis-title");
		assertEquals("99,49 121,49 121,71 99,71", text(points(r, 1)));
		// a quarter of a disc: the centre, then points along the arc, 1 pixel out
		List<PointStruct> slice = points(r, 0);
		assertTrue(slice.size() > 8);
		// The first two points and the last are not checked; the rest must lie 10 + 1 = 11 from
		// the centre, within 0.05.
		for (PointStruct q : slice.subList(2, slice.size() - 1)) {
			assertEquals(11, Math.hypot(q.x, q.y), 0.05);
		}
	}
}
