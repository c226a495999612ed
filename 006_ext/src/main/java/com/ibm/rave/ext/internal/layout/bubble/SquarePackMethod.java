/*
 * Runs the circle packing with edges ordered by the larger of |x|/width and |y|/height of each
 * touch point, so candidate spots are tried by distance in a rectangle shaped like extent instead
 * of a circle.
 */
package com.ibm.rave.ext.internal.layout.bubble;

import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.Point;

public class SquarePackMethod extends CirclePackMethod {

	public SquarePackMethod(Dim extent) {
		super(extent);
	}

	@Override
	protected double getTouchPointDistance(CirclePackMethod.BubbleEdgeData e) {
		Point a = locations[e.e1];
		Point b = locations[e.e2];
		final double ra = radii[e.e1];
		final double rb = radii[e.e2];
		double x = (a.getX() * rb + b.getX() * ra) / (ra + rb);
		double y = (a.getY() * rb + b.getY() * ra) / (ra + rb);
		double dx = Math.abs(x) / extent.getWidth();
		double dy = Math.abs(y) / extent.getHeight();
		return Math.max(dx, dy);
	}

}
