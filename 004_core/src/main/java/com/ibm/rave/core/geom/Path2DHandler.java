/*
 * Callbacks for building a 2D path: start and close it, move, draw lines, quadratic and cubic
 * curves, and elliptical arcs with large-arc and sweep flags. fail reports a failure with an
 * integer index.
 */
package com.ibm.rave.core.geom;

public interface Path2DHandler {
	public void fail(int idx);
	public void startPath();
	public void closePath();
	public void moveTo(double xLoc, double yLoc);
	public void lineTo(double xLoc, double yLoc);
	public void bezierCurveTo(double cp1x, double cp1y, double cp2x, double cp2y, double xLoc, double yLoc);
	public void quadraticCurveTo(double cp1x, double cp1y, double xLoc, double yLoc);
	public void arcTo(double xStart, double yStart, double rx, double ry, double xAxisRotation, boolean largeArcFlag, boolean sweepFlag, double xLoc, double yLoc);
}
