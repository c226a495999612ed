package com.ibm.rave.core.geom;

import java.util.List;

/**
 * A point quadtree: each node covers a square cell split into four equal quadrants. A point added
 * where a leaf already holds one pushes both into child cells; points closer than 0.01 (Manhattan)
 * to a stored point nest below it.
 *
 * @param <T> the type of the data points
 */
public class QuadTree<T> {

	/**
	 * Reads a coordinate of a data point.
	 */
	public interface ValueFunction<T> {
		double getValue(T d, int i);
	}

	/**
	 * Called for each node in pre-order with the node's cell; returning true skips its children.
	 */
	public interface Visitor<T> {
		boolean visit(QTNode<T> node, double x1, double y1, double x2, double y2);
	}

	/**
	 * A cell. {@code point} is the datum stored here, or null; x and y are its coordinates, or NaN.
	 * {@code nodes} holds the four quadrants (top-left, top-right, bottom-left, bottom-right), null
	 * where empty.
	 */
	public static class QTNode<T> {
		public boolean leaf = true;
		@SuppressWarnings("unchecked")
		public QTNode<T>[] nodes = new QTNode[4];
		public double x = Double.NaN;
		public double y = Double.NaN;
		public T point;
	}

	/**
	 * The root node, which knows the tree's accessors and bounds.
	 */
	public static class RootQTNode<T> extends QTNode<T> {
		private final ValueFunction<T> fx, fy;
		private final double x1, y1, x2, y2;
		private int count = -1;

		RootQTNode(ValueFunction<T> fx, ValueFunction<T> fy, double x1, double y1, double x2, double y2) {
			this.fx = fx;
			this.fy = fy;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		/**
		 * Adds a point; points with a NaN coordinate are skipped.
		 */
		public void add(T d) {
			count++;
			insert(this, d, fx.getValue(d, count), fy.getValue(d, count), x1, y1, x2, y2);
		}

		/**
		 * Visits the nodes in pre-order.
		 */
		public void visit(Visitor<T> f) {
			visit(f, this, x1, y1, x2, y2);
		}

		private static <T> void visit(Visitor<T> f, QTNode<T> n, double x1, double y1, double x2, double y2) {
			if (!f.visit(n, x1, y1, x2, y2)) {
				double sx = (x1 + x2) * .5, sy = (y1 + y2) * .5;
				for (int i = 0; i < 4; i++) {
					if (n.nodes[i] != null) {
						visit(f, n.nodes[i], (i & 1) == 0 ? x1 : sx, i < 2 ? y1 : sy, (i & 1) == 0 ? sx : x2, i < 2 ? sy : y2);
					}
				}
			}
		}

		private static <T> void insert(QTNode<T> n, T d, double x, double y, double x1, double y1, double x2, double y2) {
			if (Double.isNaN(x) || Double.isNaN(y)) {
				return;
			}
			if (n.leaf && Double.isNaN(n.x)) {
				n.x = x;
				n.y = y;
				n.point = d;
			} else if (n.leaf && Math.abs(n.x - x) + Math.abs(n.y - y) >= .01) {
				T p = n.point;
				double px = n.x, py = n.y;
				n.x = n.y = Double.NaN;
				n.point = null;
				insertChild(n, p, px, py, x1, y1, x2, y2);
				insertChild(n, d, x, y, x1, y1, x2, y2);
			} else {
				insertChild(n, d, x, y, x1, y1, x2, y2);
			}
		}

		private static <T> void insertChild(QTNode<T> n, T d, double x, double y, double x1, double y1, double x2, double y2) {
			double xm = (x1 + x2) * .5, ym = (y1 + y2) * .5;
			boolean right = x >= xm, below = y >= ym;
			int i = (below ? 2 : 0) | (right ? 1 : 0);
			n.leaf = false;
			if (n.nodes[i] == null) {
				n.nodes[i] = new QTNode<T>();
			}
			insert(n.nodes[i], d, x, y, right ? xm : x1, below ? ym : y1, right ? x2 : xm, below ? y2 : ym);
		}
	}

	/**
	 * Reads x from a PointStruct, a Point, or element 0 of a List of numbers.
	 */
	private final ValueFunction<T> defaultX = new ValueFunction<T>() {
		@Override
		public double getValue(T d, int i) {
			return coordinate(d, 0);
		}
	};

	private final ValueFunction<T> defaultY = new ValueFunction<T>() {
		@Override
		public double getValue(T d, int i) {
			return coordinate(d, 1);
		}
	};

	private ValueFunction<T> fx = defaultX, fy = defaultY;
	private Point[] extent;

	public static <T> QuadTree<T> createQuadTree() {
		return new QuadTree<T>();
	}

	/**
	 * Bounds from the data, squared.
	 */
	public static <T extends PointStruct> RootQTNode<T> createQuadTree(List<T> data) {
		return new QuadTree<T>().quadtree(data);
	}

	/**
	 * Bounds 0,0 to width,height.
	 */
	public static <T extends PointStruct> RootQTNode<T> createQuadTree(List<T> data, double width, double height) {
		return createQuadTree(data, 0, 0, width, height);
	}

	public static <T extends PointStruct> RootQTNode<T> createQuadTree(List<T> data, double x1, double y1, double x2, double y2) {
		return new QuadTree<T>().extent(new Point[] { new Point(x1, y1), new Point(x2, y2) }).quadtree(data);
	}

	public QuadTree<T> x(ValueFunction<T> fx) {
		this.fx = fx;
		return this;
	}

	public QuadTree<T> y(ValueFunction<T> fy) {
		this.fy = fy;
		return this;
	}

	/**
	 * @param corners top-left and bottom-right, or null to take the bounds from the data
	 */
	public QuadTree<T> extent(Point[] corners) {
		this.extent = corners;
		return this;
	}

	public Point[] extent() {
		return extent;
	}

	/**
	 * Builds a tree of the data within the extent, or else within the data's bounds grown to a
	 * square.
	 */
	public RootQTNode<T> quadtree(List<T> data) {
		double x1 = Double.POSITIVE_INFINITY, y1 = x1, x2 = Double.NEGATIVE_INFINITY, y2 = x2;
		if (extent != null) {
			x1 = extent[0].getX();
			y1 = extent[0].getY();
			x2 = extent[1].getX();
			y2 = extent[1].getY();
		} else {
			for (int i = 0; i < data.size(); i++) {
				double x = fx.getValue(data.get(i), i), y = fy.getValue(data.get(i), i);
				// Comparisons skip NaN coordinates.
				x1 = x < x1 ? x : x1;
				y1 = y < y1 ? y : y1;
				x2 = x > x2 ? x : x2;
				y2 = y > y2 ? y : y2;
			}
		}
		double dx = x2 - x1, dy = y2 - y1;
		if (dx > dy) {
			y2 = y1 + dx;
		} else {
			x2 = x1 + dy;
		}
		RootQTNode<T> root = new RootQTNode<T>(fx, fy, x1, y1, x2, y2);
		for (T d : data) {
			root.add(d);
		}
		return root;
	}

	static double coordinate(Object d, int i) {
		if (d instanceof PointStruct) {
			return i == 0 ? ((PointStruct) d).x : ((PointStruct) d).y;
		}
		if (d instanceof Point) {
			return i == 0 ? ((Point) d).getX() : ((Point) d).getY();
		}
		return ((Number) ((List<?>) d).get(i)).doubleValue();
	}
}
