/*
 * Checks the planar geometry helpers: convex hull; polygon area, centroid and clipping; the
 * quadtree and its visitor; and Voronoi cells, Delaunay triangles and links. Degenerate input is
 * covered too. Points are passed either as Point objects or as [x, y] number lists built by
 * coords, and each test builds its own data.
 */
package com.ibm.rave.core.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geom.voronoi.VoronoiPolygon;

public class GeomTest {

	/**
	 * Pairs consecutive values into [x, y] lists: (0, 0, 4, 0) gives [[0, 0], [4, 0]].
	 */
	private static List<List<? extends Number>> coords(double... xy) {
		List<List<? extends Number>> list = new ArrayList<List<? extends Number>>();
		for (int i = 0; i < xy.length; i += 2) {
			list.add(Arrays.asList(xy[i], xy[i + 1]));
		}
		return list;
	}

	@Test
	public void hull() {
		Point a = new Point(0, 0), b = new Point(4, 0), c = new Point(4, 4), d = new Point(0, 4);
		// The interior points (2, 2) and (1, 3) are dropped. Order is not checked, so the set
		// compares members and the size rules out repeats.
		List<Point> hull = Rave.geom.hull(Arrays.asList(a, new Point(2, 2), b, c, new Point(1, 3), d));
		assertEquals(new HashSet<Point>(Arrays.asList(a, b, c, d)), new HashSet<Point>(hull));
		assertEquals(4, hull.size());
	}

	@Test
	public void polygonAreaCentroidAndClip() {
		Polygon square = Rave.geom.polygon(coords(0, 0, 4, 0, 4, 4, 0, 4));
		// Listed as (0,0), (4,0), (4,4), (0,4), this square has negative signed area.
		assertEquals(-16, square.area(), 1e-9);
		assertEquals(Arrays.asList(2.0, 2.0), square.centroid());

		// The clip polygon has positive area; a triangle reaching past its right side is cut at x = 4.
		Polygon clip = Rave.geom.polygon(coords(0, 0, 0, 4, 4, 4, 4, 0));
		// The triangle edge from (6, 1) to (2, 3) crosses x = 4 at y = 2, which gives the
		// four-point result.
		List<List<? extends Number>> clipped = clip.clip(coords(2, 1, 6, 1, 2, 3));
		assertEquals(coords(2, 1, 4, 1, 4, 2, 2, 3), clipped);
		// The same clip by the negatively oriented square gives nothing.
		assertEquals(0, square.clip(coords(2, 1, 6, 1, 2, 3)).size());
	}

	@Test
	public void degeneratePolygons() {
		Polygon line = Rave.geom.polygon(coords(0, 0, 1, 1, 2, 2));
		assertEquals(0, line.area(), 0);
		// With zero area the centroid is NaN.
		assertTrue(Double.isNaN(line.centroid().get(0)));
		// Nothing lies strictly inside a zero-area clip polygon, nor inside one far away.
		assertEquals(0, line.clip(coords(0, 0, 1, 0, 1, 1)).size());
		Polygon far = Rave.geom.polygon(coords(10, 10, 11, 10, 11, 11));
		assertEquals(0, far.clip(coords(0, 0, 1, 0, 1, 1, 0, 0)).size());
	}

	@Test
	public void quadtreeFindsPointsInRectangle() {
		List<PointStruct> points = new ArrayList<PointStruct>();
		for (int i = 0; i < 100; i++) {
			// A 10 by 10 grid with x = i % 10 and y = i / 10, so coordinates run 0..9.
			points.add(new PointStruct(i % 10, i / 10));
		}
		PointStruct twin = new PointStruct(3, 3);
		points.add(twin);
		QuadTree.RootQTNode<PointStruct> root = Rave.geom.quadtree(points);
		// The duplicate at (3, 3) is kept as its own point, so all 101 are found.
		assertEquals(101, inRect(root, -1, -1, 10, 10).size());
		// The half-open box [2.5, 4.5) × [2.5, 3.5) holds (3, 3), its twin and (4, 3).
		List<PointStruct> found = inRect(root, 2.5, 2.5, 4.5, 3.5);
		assertEquals(3, found.size());
		assertTrue(found.contains(twin));

		// An empty tree with a fixed extent, filled one point at a time through accessors.
		QuadTree.ValueFunction<double[]> fx = new QuadTree.ValueFunction<double[]>() {
			@Override
			public double getValue(double[] d, int i) {
				return d[0];
			}
		};
		QuadTree.ValueFunction<double[]> fy = new QuadTree.ValueFunction<double[]>() {
			@Override
			public double getValue(double[] d, int i) {
				return d[1];
			}
		};
		// The given extent is 100 by 50, yet (70, 80) is still placed.
		QuadTree<double[]> tree = new QuadTree<double[]>().x(fx).y(fy).extent(new Point[] { new Point(0, 0), new Point(100, 50) });
		QuadTree.RootQTNode<double[]> r = tree.quadtree(new ArrayEx<double[]>());
		double[] p = { 70, 80 };
		r.add(p);
		r.add(new double[] { 10, 10 });
		// A point with a NaN coordinate is not stored: three adds, two points found.
		r.add(new double[] { Double.NaN, 1 });
		final double[][] cell = new double[1][];
		final List<double[]> all = new ArrayList<double[]>();
		r.visit(new QuadTree.Visitor<double[]>() {
			@Override
			public boolean visit(QuadTree.QTNode<double[]> node, double x1, double y1, double x2, double y2) {
				if (node.point != null) {
					all.add(node.point);
				}
				if (node.point != null && node.point[0] == 70) {
					cell[0] = new double[] { x1, y1, x2, y2 };
				}
				// Returning false descends into every child, so the visit sees every stored point.
				return false;
			}
		});
		assertEquals(2, all.size());
		// The extent is squared to 100 x 100; the point sits in its bottom-right quadrant.
		assertEquals(Arrays.toString(new double[] { 50, 50, 100, 100 }), Arrays.toString(cell[0]));
	}

	/**
	 * Collects the points in the half-open rectangle [x0, x3) × [y0, y3).
	 */
	private static List<PointStruct> inRect(QuadTree.RootQTNode<PointStruct> root, final double x0, final double y0,
			final double x3, final double y3) {
		final List<PointStruct> found = new ArrayList<PointStruct>();
		root.visit(new QuadTree.Visitor<PointStruct>() {
			@Override
			public boolean visit(QuadTree.QTNode<PointStruct> node, double x1, double y1, double x2, double y2) {
				PointStruct p = node.point;
				if (p != null && p.x >= x0 && p.x < x3 && p.y >= y0 && p.y < y3) {
					found.add(p);
				}
				// Returning true skips a node's children when its box lies wholly outside the
				// rectangle.
				return x1 >= x3 || y1 >= y3 || x2 < x0 || y2 < y0;
			}
		});
		return found;
	}

	@Test
	public void voronoiAndDelaunay() {
		Point a = new Point(0, 0), b = new Point(10, 0), c = new Point(0, 10), d = new Point(10, 10), e = new Point(4, 6);
		ArrayEx<Point> sites = new ArrayEx<Point>(a, b, c, d, e);
		// The clip extent runs from -10 to 20 on both axes, an area of 30 × 30 = 900, which the
		// cells partition.
		Voronoi voronoi = Rave.geom.voronoi().clipExtent(new Point[] { new Point(-10, -10), new Point(20, 20) });
		ArrayEx<VoronoiPolygon<Point>> cells = voronoi.voronoi(sites);
		double total = 0;
		for (int i = 0; i < 5; i++) {
			// Cells come back in site order, each holding its own site.
			assertSame(sites.get(i), cells.get(i).point);
			total += Math.abs(new Polygon(cells.get(i)).area());
		}
		assertEquals(900, total, 1e-6);
		// a's cell: the extent's corner and sides, and the bisectors with b, e and c.
		assertEquals(coords(-10, -10, 5, -10, 5, 1, -1, 5, -10, 5), cells.get(0));

		List<ArrayEx<Point>> triangles = Rave.geom.delaunay(sites);
		// e lies inside the square, so all four triangles share it. The links are the four sides
		// plus four spokes to e, giving 8.
		assertEquals(4, triangles.size());
		for (ArrayEx<Point> t : triangles) {
			assertTrue(t.contains(e));
		}
		assertEquals(8, voronoi.links(sites).size());
	}

	@Test
	public void duplicateAndCollinearSites() {
		Point a = new Point(0, 0), b = new Point(10, 0), c = new Point(0, 10);
		ArrayEx<Point> sites = new ArrayEx<Point>(a, b, c, new Point(0, 0));
		ArrayEx<VoronoiPolygon<Point>> cells = new Voronoi().clipExtent(new Point[] { new Point(-10, -10), new Point(20, 20) }).voronoi(sites);
		// The copy of a gets an empty cell and leaves a's cell whole.
		assertEquals(0, cells.get(3).size());
		// a's cell is bounded by x = 5 against b and by y = 5 against c, so it is 15 × 15 = 225.
		assertEquals(225, Math.abs(new Polygon(cells.get(0)).area()), 1e-6);
		// The three distinct sites make one triangle, whose three edges are the links.
		assertEquals(1, new Voronoi().triangles(sites).size());
		assertEquals(3, new Voronoi().links(sites).size());

		ArrayEx<Point> line = new ArrayEx<Point>(a, new Point(5, 0), b);
		// Collinear sites form no triangle, and links join only neighbours, so 0 and 10 are not
		// linked.
		assertEquals(0, new Voronoi().triangles(line).size());
		Set<String> links = new HashSet<String>();
		for (ArrayEx<Point> l : new Voronoi().links(line)) {
			links.add(l.get(0).getX() + "-" + l.get(1).getX());
		}
		assertEquals(new HashSet<String>(Arrays.asList("0.0-5.0", "5.0-10.0")), links);
	}
}
