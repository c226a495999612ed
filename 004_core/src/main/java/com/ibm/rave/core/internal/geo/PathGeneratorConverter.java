/*
 * Adapts DrawingContext drawing calls onto a Path2DHandler: moveTo, lineTo and closePath pass
 * straight through, beginPath does nothing, and arc is rewritten as a single arcTo call.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.DrawingContext;
import com.ibm.rave.core.geom.Path2DHandler;

public class PathGeneratorConverter implements DrawingContext {

	private final Path2DHandler pathHandler;

	public PathGeneratorConverter(Path2DHandler pathHandler) {
		this.pathHandler = pathHandler;
	}

	public void beginPath() {
	}

	public void moveTo(double x, double y) {
		pathHandler.moveTo(x, y);
	}

	public void lineTo(double x, double y) {
		pathHandler.lineTo(x, y);
	}

	public void arc(double x, double y, double radius, double startAngle, double endAngle) {
		pathHandler.arcTo(0, 0, radius, radius, startAngle, false, false, x, y);
	}

	public void closePath() {
		pathHandler.closePath();
	}

}
