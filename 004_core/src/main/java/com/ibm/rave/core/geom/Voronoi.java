package com.ibm.rave.core.geom;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geom.voronoi.VoronoiPolygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Voronoi cells and the Delaunay triangulation of a set of sites. Sites are read as PointStruct,
 * Point or [x, y] lists. Each cell is the clip extent cut by the perpendicular bisector of every
 * other site. A site at the same place as an earlier one, or with a NaN coordinate, is left out:
 * it gets an empty cell and is in no link or triangle.
 */
public class Voronoi {

	private static final double EPSILON = 1e-6;
	private static final Point[] DEFAULT_EXTENT = { new Point(-1e6, -1e6), new Point(1e6, 1e6) };

	private Point[] extent = DEFAULT_EXTENT;

	/**
	 * @param corners top-left and bottom-right of the box that the cells are clipped to; null for
	 *            the default of plus or minus one million
	 */
	public Voronoi clipExtent(Point[] corners) {
		extent = corners == null ? DEFAULT_EXTENT : corners;
		return this;
	}

	/**
	 * @return one cell per site, in input order, clipped to the extent
	 */
	public <T> ArrayEx<VoronoiPolygon<T>> voronoi(ArrayEx<T> data) {
		List<Cell> cells = cells(data, extent);
		ArrayEx<VoronoiPolygon<T>> polygons = new ArrayEx<VoronoiPolygon<T>>();
		for (int i = 0; i < data.size(); i++) {
			VoronoiPolygon<T> polygon = new VoronoiPolygon<T>();
			for (double[] v : cells.get(i).vertices) {
				polygon.add(new ArrayEx<Double>(new Double[] { v[0], v[1] }));
			}
			polygon.point = data.get(i);
			polygons.add(polygon);
		}
		return polygons;
	}

	/**
	 * @return the Delaunay triangles as triples of sites, ignoring the clip extent
	 */
	public <T> ArrayEx<ArrayEx<T>> triangles(ArrayEx<T> data) {
		List<Cell> cells = cells(data, DEFAULT_EXTENT);
		ArrayEx<ArrayEx<T>> triangles = new ArrayEx<ArrayEx<T>>();
		for (int i = 0; i < cells.size(); i++) {
			List<Integer> n = cells.get(i).neighbours;
			for (int k = 0, m = n.size(); k < m; k++) {
				// Two bisector edges meeting at a vertex: the three sites share a circumcircle.
				int s0 = n.get((k + m - 1) % m), s1 = n.get(k);
				if (i < s0 && i < s1) {
					triangles.add(new ArrayEx<T>(data.get(i), data.get(s0), data.get(s1)));
				}
			}
		}
		return triangles;
	}

	/**
	 * @return the Delaunay edges as [source, target] pairs of sites, ignoring the clip extent
	 */
	public <T> ArrayEx<ArrayEx<T>> links(ArrayEx<T> data) {
		List<Cell> cells = cells(data, DEFAULT_EXTENT);
		ArrayEx<ArrayEx<T>> links = new ArrayEx<ArrayEx<T>>();
		for (int i = 0; i < cells.size(); i++) {
			for (int j : cells.get(i).neighbours) {
				if (i < j) {
					links.add(new ArrayEx<T>(data.get(i), data.get(j)));
				}
			}
		}
		return links;
	}

	/**
	 * A convex cell; the edge from vertex k to vertex k+1 borders the site neighbours[k], or -1 on
	 * the extent.
	 */
	private static class Cell {
		List<double[]> vertices = new ArrayList<double[]>();
		List<Integer> neighbours = new ArrayList<Integer>();
	}

	private static List<Cell> cells(List<?> data, Point[] extent) {
		int n = data.size();
		double[][] sites = new double[n][];
		boolean[] dead = new boolean[n];
		for (int i = 0; i < n; i++) {
			sites[i] = new double[] { QuadTree.coordinate(data.get(i), 0), QuadTree.coordinate(data.get(i), 1) };
			dead[i] = Double.isNaN(sites[i][0] + sites[i][1]);
			for (int j = 0; j < i && !dead[i]; j++) {
				dead[i] = sites[i][0] == sites[j][0] && sites[i][1] == sites[j][1];
			}
		}
		double x0 = extent[0].getX(), y0 = extent[0].getY(), x1 = extent[1].getX(), y1 = extent[1].getY();
		List<Cell> cells = new ArrayList<Cell>();
		for (int i = 0; i < n; i++) {
			Cell cell = new Cell();
			if (!dead[i]) {
				for (double[] v : new double[][] { { x0, y0 }, { x1, y0 }, { x1, y1 }, { x0, y1 } }) {
					cell.vertices.add(v);
					cell.neighbours.add(-1);
				}
			}
			for (int j = 0; j < n && !cell.vertices.isEmpty(); j++) {
				if (j != i && !dead[j]) {
					cell = clip(cell, sites[i], sites[j], j);
				}
			}
			cells.add(cell);
		}
		return cells;
	}

	/**
	 * Cuts the cell by the bisector of sites a and b, keeping a's side (Sutherland-Hodgman), then
	 * drops edges shorter than EPSILON.
	 */
	private static Cell clip(Cell cell, double[] a, double[] b, int j) {
		double dx = b[0] - a[0], dy = b[1] - a[1], mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2;
		Cell out = new Cell();
		int m = cell.vertices.size();
		for (int k = 0; k < m; k++) {
			double[] c = cell.vertices.get(k), d = cell.vertices.get((k + 1) % m);
			double fc = (c[0] - mx) * dx + (c[1] - my) * dy, fd = (d[0] - mx) * dx + (d[1] - my) * dy;
			int edge = cell.neighbours.get(k);
			if (fc <= 0) {
				out.vertices.add(c);
				out.neighbours.add(edge);
			}
			if ((fc <= 0) != (fd <= 0)) {
				double t = fc / (fc - fd);
				out.vertices.add(new double[] { c[0] + t * (d[0] - c[0]), c[1] + t * (d[1] - c[1]) });
				out.neighbours.add(fc <= 0 ? j : edge);
			}
		}
		for (int k = out.vertices.size() - 1; k >= 0 && out.vertices.size() > 1; k--) {
			double[] c = out.vertices.get(k), d = out.vertices.get((k + 1) % out.vertices.size());
			if (Math.abs(c[0] - d[0]) + Math.abs(c[1] - d[1]) < EPSILON) {
				out.vertices.remove(k);
				out.neighbours.remove(k);
			}
		}
		if (out.vertices.size() < 3) {
			out.vertices.clear();
			out.neighbours.clear();
		}
		return out;
	}
}
