/*
 * Feeds path-building callbacks into one java.awt.geom.Path2D supplied by the caller, mapping each
 * segment call onto the matching Path2D method. Exceptions thrown inside closePath, lineTo, the
 * two curve calls and arcTo are caught and dropped, so a rejected segment leaves the path as built
 * so far. fail instead clears the whole path.
 */
package com.ibm.rave.awt.internal;

import com.ibm.rave.core.geom.Path2DHandler;
import com.ibm.rave.render.internal.nodes.path.Path2DUtil;

import java.awt.geom.Path2D;

public class AWTPath2DHandler implements Path2DHandler {
	private final Path2D path;

	public AWTPath2DHandler(Path2D path) {
		this.path = path;
	}

	@Override
	public void fail(int index) {
		// Reset empties the path, so nothing added before the failing index survives.
		path.reset();
	}

	@Override
	public void startPath() {
		//No code
	}

	@Override
	public void closePath() {
		try {
			path.closePath();
		} catch (Exception e) {

		}
	}

	@Override
	public void moveTo(double x, double y) {
		path.moveTo(x, y);
	}

	@Override
	public void lineTo(double x, double y) {
		try {
			path.lineTo(x, y);
		} catch (Exception e) {

		}
	}

	@Override
	public void bezierCurveTo(double cp1x, double cp1y, double cp2x, double cp2y, double x, double y) {
		try {
			path.curveTo(cp1x, cp1y, cp2x, cp2y, x, y);
		} catch (Exception e) {

		}
	}

	@Override
	public void quadraticCurveTo(double cpx, double cpy, double x, double y) {
		try {
			path.quadTo(cpx, cpy, x, y);
		} catch (Exception e) {

		}
	}

	@Override
	public void arcTo(double x0, double y0, double rx, double ry, double xAxisRotation, boolean largeArcFlag,
			boolean sweepFlag, double x, double y) {
		try {
			Path2DUtil.arcToBezier(this, x0, y0, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
		} catch (Exception e) {

		}
	}

}
