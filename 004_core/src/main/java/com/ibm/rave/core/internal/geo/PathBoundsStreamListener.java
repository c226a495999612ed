/*
 * Computes the axis-aligned bounding box of every point streamed through it: the point delegate
 * widens four running minima and maxima, and callers read them back through the getters once
 * streaming ends.
 */
package com.ibm.rave.core.internal.geo;

public class PathBoundsStreamListener extends DelegatingStreamListener {

	private double pathBoundsX0 = Double.POSITIVE_INFINITY,
			pathBoundsY0 = Double.POSITIVE_INFINITY, pathBoundsX1 = Double.POSITIVE_INFINITY,
			pathBoundsY1 = Double.POSITIVE_INFINITY;

	public PathBoundsStreamListener() {
		this.pathBoundsX0 = Double.POSITIVE_INFINITY;
		// Minima start at positive infinity and maxima at negative infinity, so the first point
		// sets all four; with no points, X0 stays above X1.
		this.pathBoundsX1 = this.pathBoundsY1 = -(this.pathBoundsY0 = Double.POSITIVE_INFINITY);
		final PathBoundsStreamListener self = this;
		StreamPointStateHandler point = new StreamPointStateHandler() {
			public void handle(double x, double y, double z) {
				if (x < self.pathBoundsX0) {
					self.pathBoundsX0 = x;
				}
				if (x > self.pathBoundsX1) {
					self.pathBoundsX1 = x;
				}
				if (y < self.pathBoundsY0) {
					self.pathBoundsY0 = y;
				}
				if (y > self.pathBoundsY1) {
					self.pathBoundsY1 = y;
				}
			}
		};
		setPointDelegate(point);
	}

	final double getPathBoundsX1() {
		return pathBoundsX1;
	}

	final double getPathBoundsY1() {
		return pathBoundsY1;
	}

	final double getPathBoundsX0() {
		return pathBoundsX0;
	}

	final double getPathBoundsY0() {
		return pathBoundsY0;
	}
}
