/*
 * Packs the child circles of a PackNode so that each new circle touches two circles already placed
 * and overlaps none of the others. pack orders the children by radius and sets the first three so
 * they touch each other around the origin. It then passes each remaining circle to placeOnEdge,
 * which walks the edges list (kept sorted by addEdge) and takes the first spot that passes a
 * collision test, either against a quadtree of placed bounding squares or against a list of
 * circles around an enclosed gap. radii and locations are indexed by placement order; pack maps
 * them back to the children, recenters them and sets the root radius.
 */
package com.ibm.rave.ext.internal.layout.bubble;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.layout.PackNode;
import com.ibm.rave.core.layout.XYMin_Max;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.ext.internal.layout.utils.DoubleUtils;
import com.ibm.rave.ext.internal.layout.utils.QTreeNode;
import com.ibm.rave.ext.internal.layout.utils.Qtree;

import java.util.ArrayList;

public class CirclePackMethod extends BubblePackLayoutMethod {
	protected double[] radii;		// radii of all children
	protected Dim extent;			// bounds of all children

	/**
	 * Directed pairs of touching placed circles, kept ascending by touchPointDistance; a new
	 * circle is tried on the side with positive y when e1 sits at the origin and e2 on the
	 * positive x axis.
	 */
	protected ArrayList<BubbleEdgeData> edges;
	/**
	 * Centers in placement order; an entry is null until its circle is placed.
	 */
	protected Point[] locations;

	/**
	 * Bounding squares of placed circles, with placement indices as items; its bounds come from
	 * the root circle at pack time.
	 */
	protected Qtree<Integer> tree;
	/**
	 * Scratch rectangle rewritten by each intersectsExisting query.
	 */
	private QTreeNode<Integer> collision_test;

	// data describing orbit around three bubbles
	protected final class BubbleEdgeData {
		final int e1;			// first edge bubble
		final int e2;			// second edge bubble
		/**
		 * Most recent circle placed against this edge; -1 until one is.
		 */
		int e3 = -1;			// bubble in orbit
		/**
		 * -1 means nothing has been placed on this edge's side yet; afterwards it holds the gap
		 * radius among that circle, e1 and e2, so only circles no larger than it are tried here
		 * again.
		 */
		double cr = -1; 		// largest radius that fits in the gap
		/**
		 * Cached getTouchPointDistance value, the sort key of edges.
		 */
		double touchPointDistance;
		/**
		 * Circles around the enclosed gap this edge faces; null means the whole tree is searched.
		 * The edges of one gap share one list object, so adding to it updates all of them.
		 */
		ArrayList<Integer> nearShapes = null;
		BubbleEdgeData(int e1, int e2) { this.e1 = e1; this.e2 = e2; }
	};

	/**
	 * Returns the indices 0..size-1 ordered by node radius through DoubleUtils.compare; pack reads
	 * the result from its end.
	 */
	protected static ArrayEx<Integer> makeSortOrder(final ArrayEx<PackNode> nodes) {
		final int size = nodes.size();
		ArrayEx<Integer> result = new ArrayEx<Integer>(size);
		for (int i=0; i<size; ++i) result.set(i,i);
		result.sort(new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int ai = ObjectConverter.toInt(a), bi = ObjectConverter.toInt(b);
				double ar = nodes.get(ai).r;
				double br = nodes.get(bi).r;
				return DoubleUtils.compare(ar, br);
			}
		});
		return result;
	}

	public CirclePackMethod(Dim extent) {
		this.extent = extent;
	}

	// Location of center with nodes "a" and "b" on left and "c" on top
	private Point getLocationForCanonicalCircles(double ra, double rb, double rc, Point point) {
		// With the rb circle at the origin and the rc circle touching it on the positive x axis,
		// finds the center of a circle of radius ra touching both, using triangle sides rb+rc,
		// ra+rb and ra+rc and the law of cosines; y takes the positive root. Example: all radii 1
		// give ab=ao=bo=2, c_x=(4+4-4)/4=1, c_y=√3≈1.732.
		double ab = (rb + rc), ao = (ra + rb), bo = (ra + rc);
		double c_x = (ab * ab + ao * ao - bo * bo) / 2 / ab;
		double c_y = Math.sqrt(ao * ao - c_x * c_x);

		// Writing into the caller's point lets placeTouching reuse its scratch point.
		if (point == null) return new Point(c_x, c_y);
		point.setX(c_x);
		point.setY(c_y);
		return point;
	}

	// Bubble size that will fit in space between 3 existing bubbles
	protected static double getLargestInsideCircleRadius(double r1, double r2, double r3) {
		// Inner circle by Descartes' circle theorem: the new curvature is the sum of the three
		// curvatures plus twice the root of their pairwise products. Example: radii 1,1,1 give
		// 3+2·√3≈6.464, a radius of about 0.155.
		double rf1 = 1.0 / r1;
		double rf2 = 1.0 / r2;
		double rf3 = 1.0 / r3;
		double largest_circle_in_gap = 1 / (
				rf1 + rf2 + rf3 + 2 * Math.sqrt(rf1 * rf2 + rf2 * rf3 + rf3 * rf1));
		return largest_circle_in_gap;
	}

	protected QTreeNode<Integer> _createRootNode(PackNode rootNode) {
		QTreeNode<Integer> ret = new QTreeNode<Integer>();
		ret.item = null;
		this._updateRectangle(ret, new Point(rootNode.x, rootNode.y), rootNode.r);
		return ret;
	}

	/**
	 * Requires locations[index] to be set already.
	 */
	protected QTreeNode<Integer> _createQTNode(int index) {
		QTreeNode<Integer> ret = new QTreeNode<Integer>();
		ret.item = index;
		this._updateRectangle(ret, this.locations[index], this.radii[index]);
		return ret;
	}

	/**
	 * Example: p=(5,5) and r=2 give x=3, y=3, width=height=4.
	 */
	protected void _updateRectangle(QTreeNode<Integer> node, Point p, double r) {
		double w = r * 2;
		node.x = p.getX() - r;
		node.y = p.getY() - r;
		node.width = w;
		node.height = w;
	}

	@Override
	public void pack(PackNode root) {
	    final ArrayEx<PackNode> nodes = root.children;

		// With no children nothing moves and root.r keeps its old value.
		if (nodes == null || nodes.length() == 0) return;
		int n = nodes.length();

		radii = new double[n];
		// Maps a child's index in nodes to its placement index.
		int[] reverseOrder = new int[n];
		edges = new ArrayList<CirclePackMethod.BubbleEdgeData>();

		ArrayEx<Integer> o = makeSortOrder(nodes);
		for (int i=0; i<n; ++i) {
			// Placement index i takes entry n-1-i of the sort order.
			int idx = o.get(n - i - 1);
			reverseOrder[idx] = i;
			PackNode child = nodes.get(idx);
			radii[i] = child.r;
		}

		locations = new Point[n];

		// radii and locations must be assigned before any _createQTNode call.
		tree = new Qtree<Integer>(0, this._createRootNode(root));
		collision_test = Qtree.newQTreeNode(0, 0, 0, 0, null);

		// Create first two bubbles
		locations[0] = new Point(0, 0);
		if (n > 1) {
			double width = radii[0] + radii[1];
			locations[1] = new Point(width, 0);
		}

		// Create first three bubbles
		if (n > 2) {
			double a = radii[0];
			double b = radii[1];
			double c = radii[2];
			// This argument order keeps circle 0 at the origin and circle 1 on the x axis, so
			// circle 2 touches both above them.
			Point p = getLocationForCanonicalCircles(c, a, b, null);
			locations[2] = p;

			double c_x = 0;
			double c_y = 0;
			// The shift is the centroid weighted by r², with circle 0 at x=0, circle 1 at x=a+b
			// and circle 2 at p; it runs before the edges are added, since addEdge measures touch
			// points from the origin.
			double _d = a*a + b*b + c*c;
			c_x = (b * b * (b + a) + c * c * p.getX());
			c_y = (c * c * p.getY());

			for (int i = 0; i < 3; ++i) {
				// move origin to the weighted center of the first three bubbles
				locations[i].setX(locations[i].getX() - c_x / _d);
				locations[i].setY(locations[i].getY() - c_y / _d);
			}
			// Both directions are added because placeTouching places on only one side of an edge.
			addEdge(new BubbleEdgeData(0, 1));
			addEdge(new BubbleEdgeData(1, 0));
			addEdge(new BubbleEdgeData(0, 2));
			addEdge(new BubbleEdgeData(2, 0));
			addEdge(new BubbleEdgeData(1, 2));
			addEdge(new BubbleEdgeData(2, 1));
		}

		// Circles after the first three are inserted by placeOnEdge.
		int p = (int)Math.min(3, n);
		for (int i = 0; i < p; ++i) {
			tree.insert(_createQTNode(i));
		}

		// Place all remaining nodes
		if (n > 3) {
			for (int k = 3; k < n; ++k) {
				placeOnEdge(k);
			}
		}

		// Sort result back into position and re-center
		XYMin_Max minMax = new XYMin_Max();
		for (int i = 0; i < n; ++i) {
			Point location = locations[reverseOrder[i]];
			PackNode node = nodes.get(i);
			node.x = location.getX();
			node.y = location.getY();
			minMax.bound(node);
		}

		// The midpoint of the XYMin_Max bounds becomes the new origin.
		double cx = (minMax.xMin + minMax.xMax)/2;
		double cy = (minMax.yMin + minMax.yMax)/2;
		double cr = 0;

		for (int i = 0; i < n; ++i) {
			PackNode node = nodes.get(i);
			node.x -= cx;
			node.y -= cy;
			// Enclosing radius: the largest center distance plus that circle's radius.
			cr = Math.max(cr, node.r + Math.sqrt(node.x*node.x + node.y*node.y));
		}
		root.r = cr;
	}

	private void placeOnEdge(int k) {
		final double r = radii[k];
		Point q = new Point(0, 0);

		// Check for a solution on every edge until one is found
		for (int i = 0; i < edges.size(); ++i) {
			BubbleEdgeData edge = edges.get(i);

			final double cr = edge.cr;
			final boolean isCrSet = cr != -1;
			// Once cr is set, the only room left on this side is the enclosed gap, which can hold
			// r only if r <= cr.
			if (isCrSet && r > cr) continue;

			// Find a point in contact with the nearest like-size nodes
			final int e1 = edge.e1;
			final int e2 = edge.e2;
			final double r1 = radii[e1];
			final double r2 = radii[e2];
			final Point l1 = locations[e1];
			final Point l2 = locations[e2];

			placeTouching(l1, r1, l2, r2, r, q);

			// Check for collisions with existing shapes
			// This determines if we will suppress this valid location
			// and if we can insert it
			boolean intersects;
			// A circle no larger than cr is accepted in the gap closed by e1, e2 and e3 without a
			// test.
			if (isCrSet) {
				intersects = false;
			} else if (edge.nearShapes != null) {
				intersects = intersectsNearShapes(q, r, edge);
			} else {
				// Search tree for collisions
				intersects = intersectsExisting(q, r, k);
			}

			// Place the shape if it does not intersect any existing shapes
			if (intersects)
				continue;
			locations[k] = q;
			tree.insert(_createQTNode(k));

			// This side is now covered by k; what remains is the gap among k, e1 and e2.
			edge.cr = CirclePackMethod.getLargestInsideCircleRadius(r, r1, r2);
			// The new edges run k→e2 and e1→k, keeping the original side's orientation.
			BubbleEdgeData bed1 = new BubbleEdgeData(k, e2);
			BubbleEdgeData bed2 = new BubbleEdgeData(e1, k);
			addEdge(bed1);
			addEdge(bed2);

			// Inside a gap the new edges share the gap's list, and k joins it for later tests.
			if (edge.nearShapes != null) {
				bed1.nearShapes = edge.nearShapes;
				bed2.nearShapes = edge.nearShapes;
				edge.nearShapes.add(k);
			} else if (edge.nearShapes == null && isCrSet) {
				bed1.nearShapes = new ArrayList<Integer>();
				bed1.nearShapes.add(k);
				bed1.nearShapes.add(e1);
				bed1.nearShapes.add(e2);
				bed1.nearShapes.add(edge.e3);
				bed2.nearShapes = bed1.nearShapes;
			}

			edge.e3 = k;
			return;
		}
	}

	/**
	 * The tree reaches entries whose cells overlap the candidate's bounding square, and the tester
	 * then checks true circle overlap; overlaps under 0.01 are ignored so that touching circles do
	 * not count. Circle k is not yet in the tree, so it never tests itself.
	 */
	protected boolean intersectsExisting(final Point p, final double r, int n) {
		// Update our scratch pad rectangle and execute the test
		final CirclePackMethod method = this;
		this._updateRectangle(collision_test, p, r);
		SingleValueFunction<Boolean, QTreeNode<Integer>> tester =
				new SingleValueFunction<Boolean, QTreeNode<Integer>>() {
			public Boolean getValue(QTreeNode<Integer> node) {
		        final double rt = r + method.radii[node.item] - 0.01;
		        final Point p2 = method.locations[node.item];
		        boolean result = BubblePackLayoutMethod.distance(p, p2) < rt;
				return result;
			}
		};

		return tree.collide(tester, collision_test);
	}

	/**
	 * Computes the center in the canonical frame and rotates it by the c0→c1 direction, then adds
	 * c0. Oc and Os are that direction's cosine and sine when c0 and c1 lie r0+r1 apart, as
	 * touching edge circles do. Example: c0=(0,0), c1=(0,2), radii 1 give Oc=0, Os=1, and (1,
	 * 1.732) becomes (-1.732, 1).
	 */
	protected Point placeTouching(final Point c0, final double r0,
			final Point c1, final double r1, final double r, Point point) {
		double xc = c1.getX() - c0.getX();
		double yc = c1.getY() - c0.getY();
		double ab = r0 + r1;

		double Oc = xc / ab;
		double Os = yc / ab;

		Point p = point;
		p = CirclePackMethod.this.getLocationForCanonicalCircles(r, r0, r1, p);

		double x2 = p.getX();
		double y2 = p.getY();
		double xr = x2 * Oc - y2 * Os + c0.getX();
		double yr = x2 * Os + y2 * Oc + c0.getY();

		p.setX(xr);
		p.setY(yr);

		return p;
	}

	/**
	 * Tests only the circles listed for the gap, skipping e1 and e2, which the candidate touches
	 * by construction; it uses the same 0.01 tolerance as intersectsExisting.
	 */
	protected boolean intersectsNearShapes(final Point p, final double r, BubbleEdgeData edgeData) {
		 ArrayList<Integer> nearShapes = edgeData.nearShapes;
		 int adjacent1 = edgeData.e1;
		 int adjacent2 = edgeData.e2;

        int len = nearShapes.size();
        for (int j = 0; j < len; ++j) {
           int i = nearShapes.get(j);
           if (i == adjacent1 || i == adjacent2) continue;

           final double rt = r + radii[i] - 0.01;
           final Point p2 = locations[i];
           if (BubblePackLayoutMethod.distance(p, p2) < rt) return true;
        }

		return false;
	}

	// Add an edge, ordering from smallest to largest distance from the center
	protected void addEdge(BubbleEdgeData e) {
		// A binary search keeps the invariant edges[a] <= dp < edges[b], so a tie goes after
		// existing equal entries. Example: keys [1,4,9] with dp=4 end at a=1, b=2, giving
		// [1,4,4,9].
		final double dp = getTouchPointDistance(e);
		e.touchPointDistance = dp;
		int size = edges.size();

		if (size == 0) {
			edges.add(e);
			return;
		}

		int a = 0;
		if (dp < edges.get(a).touchPointDistance) {
			edges.add(0, e);
			return;
		}

		int b = size - 1;
		if (dp >= edges.get(b).touchPointDistance) {
			edges.add(e);
			return;
		}

		while (b > a + 1) {
			int c = (int) Math.floor((a + b) / 2);
			final double dc = edges.get(c).touchPointDistance;

			if (dp < dc) b = c;
			else a = c;
		}

		edges.add(b, e);
	}

	// Squared distance from the origin to the touch point of the edge's two bubbles
	protected double getTouchPointDistance(BubbleEdgeData e) {
		Point a = locations[e.e1];
		Point b = locations[e.e2];
		final double ra = radii[e.e1];
		final double rb = radii[e.e2];
		// The touch point lies ra along the segment from a toward b. Example: a=(0,0), ra=1,
		// b=(3,0), rb=2 give (1,0) and a result of 1. Leaving out the square root keeps the same
		// order.
		double x = (a.getX() * rb + b.getX() * ra) / (ra + rb);
		double y = (a.getY() * rb + b.getY() * ra) / (ra + rb);
		return x*x + y*y;
	}
}
